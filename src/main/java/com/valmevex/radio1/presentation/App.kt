/*
 * Holds process-wide playback and content state in the companion object and drives one static
 * MediaPlayer through it. onCreate seeds the home menu. It makes the player start itself once
 * asynchronous preparation finishes, watches connectivity to fall back to the low-bitrate stream,
 * and configures JSON parsing and networking. startPlayer, playPause, stopPlayer, playNext and
 * playPrev keep radioPlayer, selectedRadio, mediaPlayerDataSource and isRadioPlaying in step, and
 * emit on isReloadPlayer. Next and previous treat a non-null selectedPodcasts as the active queue,
 * wrapping each episode in a RadiosModel whose two URLs both point at the episode media.
 */
package com.valmevex.radio1.presentation

import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.ConnectivityManager

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.valmevex.radio1.enums.HomeItems
import com.valmevex.radio1.infrastructure.localstorage.SaveToLocalUtil
import com.valmevex.radio1.infrastructure.mapper.GsonFactory
import com.valmevex.radio1.infrastructure.network.RetrofitFactory
import com.valmevex.radio1.infrastructure.service.SdlService
import com.valmevex.radio1.models.PodcastCategoriesModel
import com.valmevex.radio1.models.PodcastsModel
import com.valmevex.radio1.models.RadiosModel
import com.valmevex.radio1.models.TVsModel
import com.valmevex.radio1.models.TopListModelElement
import com.valmevex.radio1.models.newsmodels.NewsModel
import com.valmevex.radio1.utils.RxBus
import com.valmevex.radio1.utils.RxEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.lang.reflect.Type

import kotlin.random.Random

class App : Application() {

    /**
     * Reading a lateinit field here before it is assigned throws
     * UninitializedPropertyAccessException, so radiosResult must be set before playNext or
     * playPrev runs without a podcast queue.
     */
    companion object {
        lateinit var radioPlayer: MediaPlayer
        @JvmStatic
        var mediaPlayerDataSource = ""
        @JvmStatic
        var selectedRadio: RadiosModel? = null
        @JvmStatic
        var isRadioPlaying = false
        lateinit var top40Result: ArrayList<TopListModelElement>
        lateinit var top20Result: ArrayList<TopListModelElement>
        lateinit var radiosResult: Array<RadiosModel>
        lateinit var tvsResult: Array<TVsModel>
        lateinit var newsResult: Array<NewsModel>
        lateinit var podcastCategoriesResult: Array<PodcastCategoriesModel>
        var podcastsModel: Array<PodcastsModel>? = null
        var selectedPodcasts: Array<PodcastsModel>? = null
        lateinit var selectedTV: TVsModel
        var menuList: ArrayList<Int> = arrayListOf()
        var notificationID = ""
        var notificationCount = 0
        var goNotificationsFragment = false
    }

    /**
     * A BehaviorSubject replays the latest SdlService to each new subscriber.
     */
    var sdlService: BehaviorSubject<SdlService> = BehaviorSubject.create()

    // An event, not a state: a screen that subscribes later is not handed an old refresh before its
    // views exist.
    var isReloadPlayer: PublishSubject<Boolean> = PublishSubject.create()

    override fun onCreate() {
        super.onCreate()
        menuList.add(HomeItems.RADIOS.value)
        menuList.add(HomeItems.TVS.value)
        menuList.add(HomeItems.NEWS.value)


        // Created once per process, so every caller in this class shares the same player and its
        // state machine.
        radioPlayer = MediaPlayer().apply { setAudioStreamType(AudioManager.STREAM_MUSIC) }

        // Every prepareAsync call in this class relies on this listener to begin playback, so
        // nothing starts audio until preparation completes. The metadata listener is registered
        // again on each preparation.
        radioPlayer.setOnPreparedListener { player ->

            player.setOnTimedMetaDataAvailableListener { mp, data ->
                RxBus.publish(RxEvent.EventReloadPlayer(data.toString()))
            }

            radioPlayer.start()
        }

        ReactiveNetwork
            .observeNetworkConnectivity(this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Off Wi-Fi in mobile data mode: drop HQ and switch the playing radio to its low-bitrate stream
                if (it.type() != ConnectivityManager.TYPE_WIFI){
                    // The comparison with true treats a missing (null) preference as false.
                    val isMobileDataMode = SaveToLocalUtil.GetBool(this, SaveToLocalUtil.KEY_IS_MOBILE_DATA_MODE)
                    if (isMobileDataMode == true){
                        SaveToLocalUtil.SetBool(this, SaveToLocalUtil.KEY_IS_HQ, false)
                        if (selectedRadio != null && isRadioPlaying){
                            // MediaPlayer accepts setDataSource only in the Idle state, so stop
                            // and reset must come first.
                            radioPlayer.stop()
                            radioPlayer.reset()
                            // Recording the 24k URL here keeps startPlayer's comparison accurate,
                            // so a later startPlayer that picks the same low-bitrate URL does not
                            // restart the stream.
                            mediaPlayerDataSource = selectedRadio!!.url24k!!
                            radioPlayer.setDataSource(selectedRadio!!.url24k)
                            radioPlayer.prepareAsync()
                        }
                    }
                }
            }

        initializeInfrastructureForFirstUsage()
    }


    fun initializeInfrastructureForFirstUsage() {
        // onCreate calls only this variant, so the stage base URL is the one configured at
        // startup.
        GsonFactory.initialize("yyyy-MM-dd'T'HH:mm:ss")

        val gson =
            GsonBuilder().registerTypeAdapter(Any::class.java, JsonDateDeserializer()).create()
        RetrofitFactory.initialize("https://stage.radio.example/", gson)
    }

    fun initializeInfrastructure() {
        GsonFactory.initialize("yyyy-MM-dd'T'HH:mm:ss")

        val gson =
            GsonBuilder().registerTypeAdapter(Any::class.java, JsonDateDeserializer()).create()
        RetrofitFactory.initialize("https://api.radio.example/", gson)
    }

    /**
     * Registered for Any, so only values deserialized as Any pass through here. Each is returned
     * as the raw primitive's string. An object or array makes asJsonPrimitive throw
     * IllegalStateException.
     */
    inner class JsonDateDeserializer : JsonDeserializer<Any> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): Any {
            return json.asJsonPrimitive.asString
        }
    }

    fun get(context: Context): Application {
        return context.applicationContext as Application
    }

    fun startPlayer() {

        val isHigh = SaveToLocalUtil.GetBool(this, SaveToLocalUtil.KEY_IS_HQ)
        // The HQ preference chooses between url and url24k, and a null URL becomes an empty
        // string. selectedRadio must be non-null or the !! throws.
        val url = if (isHigh == true) selectedRadio!!.url ?: "" else selectedRadio!!.url24k ?: ""

        // If the URL equals the current source, the stream keeps playing and only the reload event
        // fires. For example, tapping the already-playing radio with HQ unchanged does not
        // re-buffer.
        if (url != mediaPlayerDataSource) {
            stopPlayer()
            mediaPlayerDataSource = url
            radioPlayer.setDataSource(url)
            radioPlayer.prepareAsync()

            // Set before preparation finishes, so the flag means a stream was requested, not that
            // audio is already audible.
            isRadioPlaying = true
        }
        isReloadPlayer.onNext(true)

    }

    fun playPause() {
        if (isRadioPlaying) {
            radioPlayer.pause()
        } else {
            radioPlayer.start()
        }
        // The toggle assumes isRadioPlaying matches the real player state. If they disagree, pause
        // or start is sent to the wrong state.
        isRadioPlaying = !isRadioPlaying
        isReloadPlayer.onNext(true)
    }

    fun stopPlayer() {
        radioPlayer.stop()
        radioPlayer.reset()
        // The reset player holds no stream, so the next start sets one even for the same URL.
        mediaPlayerDataSource = ""
    }

    /**
     * Stopping first empties mediaPlayerDataSource, so startPlayer always re-prepares, even when
     * the same item is chosen again.
     */
    fun playNext() {
        stopPlayer()

        val isShuffling = SaveToLocalUtil.GetBool(this, SaveToLocalUtil.KEY_IS_SHUFFLING)

        val podcastList = selectedPodcasts

        if (isShuffling == true) {
            if (podcastList != null) {
                // Random.nextInt(0, size) throws IllegalArgumentException for an empty list, and
                // shuffle may pick the current item again.
                val randomIndex = Random.nextInt(0, podcastList.size)
                val selectedItem = podcastList[randomIndex]
                val radioItem = RadiosModel()
                radioItem.logo = selectedItem.featuredImageUrl
                radioItem.name = selectedItem.title
                radioItem.url = selectedItem.media
                radioItem.url24k = selectedItem.media
                selectedRadio = radioItem
            } else {
                val randomIndex = Random.nextInt(0, radiosResult.size)
                selectedRadio = radiosResult[randomIndex]
            }
        } else {

            if (podcastList != null) {

                // The current episode is found by matching its media against selectedRadio.url. If
                // none matches, the index stays -1.
                var selectedIndex = -1

                for (i in podcastList.indices) {
                    if (podcastList[i].media == selectedRadio!!.url) {
                        selectedIndex = i
                        break
                    }
                }

                // Wraps to the first episode. With 3 episodes at index 2, it picks index 0. With
                // no match (-1), it also picks index 0.
                val selected: PodcastsModel =
                    if (selectedIndex < podcastList.size - 1) podcastList[selectedIndex + 1] else podcastList[0]

                val radioItem = RadiosModel()
                radioItem.logo = selected.featuredImageUrl
                radioItem.name = selected.title
                radioItem.url = selected.media
                radioItem.url24k = selected.media
                selectedRadio = radioItem

            } else {
                // indexOf relies on RadiosModel equality. A radio that is not in the list gives
                // -1, which selects radiosResult[0].
                val selectedIndex = radiosResult.indexOf(selectedRadio)
                selectedRadio =
                    if (selectedIndex < radiosResult.size - 1) radiosResult[selectedIndex + 1] else radiosResult[0]
            }
        }
        startPlayer()
    }

    fun playPrev() {
        stopPlayer()

        val isShuffling = SaveToLocalUtil.GetBool(this, SaveToLocalUtil.KEY_IS_SHUFFLING)

        val podcastList = selectedPodcasts

        if (isShuffling == true) {

            if (podcastList != null) {
                val randomIndex = Random.nextInt(0, podcastList.size)
                val selectedItem = podcastList[randomIndex]
                val radioItem = RadiosModel()
                radioItem.logo = selectedItem.featuredImageUrl
                radioItem.name = selectedItem.title
                radioItem.url = selectedItem.media
                radioItem.url24k = selectedItem.media
                selectedRadio = radioItem
            } else {
                val randomIndex = Random.nextInt(0, radiosResult.size)
                selectedRadio = radiosResult[randomIndex]
            }

        } else {

            if (podcastList != null) {

                var selectedIndex = -1

                for (i in podcastList.indices) {
                    if (podcastList[i].media == selectedRadio!!.url) {
                        selectedIndex = i
                        break
                    }
                }

                // Wraps backwards to the last episode. With 4 episodes at index 0, or with no
                // match (-1), it picks index 3.
                val selected: PodcastsModel =
                    if (selectedIndex > 0) podcastList[selectedIndex - 1] else podcastList[podcastList.size - 1]

                val radioItem = RadiosModel()
                radioItem.logo = selected.featuredImageUrl
                radioItem.name = selected.title
                radioItem.url = selected.media
                radioItem.url24k = selected.media
                selectedRadio = radioItem

            } else {
                // With no match (-1) or at index 0, the last radio in radiosResult is chosen.
                val selectedIndex = radiosResult.indexOf(selectedRadio)
                selectedRadio =
                    if (selectedIndex > 0) radiosResult[selectedIndex - 1] else radiosResult[radiosResult.size - 1]
            }


        }

        // startPlayer reads the HQ preference again, so a podcast plays the same media URL
        // whatever the setting.
        startPlayer()
    }
}
