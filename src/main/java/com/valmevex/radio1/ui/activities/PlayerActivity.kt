/*
 * Runs a full-screen player for the station held in App.selectedRadio. It shows the station's
 * logo, name, quality and shuffle state, and streams through the shared App.radioPlayer. Next and
 * previous move to another radio station or podcast episode, and shuffle makes that move random.
 * Playback state lives in fields reached through App (selectedRadio, mediaPlayerDataSource,
 * isRadioPlaying), so setUI can run many times and startPlayer restarts only when the chosen
 * stream changes. onSetupView must run initUI before setUI, because setUI uses the drawables that
 * initUI loads; onDestroy disposes both Rx subscriptions.
 */
package com.valmevex.radio1.ui.activities

import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.valmevex.radio1.R
import com.valmevex.radio1.infrastructure.localstorage.SaveToLocalUtil
import com.valmevex.radio1.models.PodcastsModel
import com.valmevex.radio1.models.RadiosModel
import com.valmevex.radio1.presentation.App
import com.valmevex.radio1.presentation.BaseActivity
import com.valmevex.radio1.utils.RxBus
import com.valmevex.radio1.utils.RxEvent

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_player.*

import kotlin.random.Random

class PlayerActivity : BaseActivity() {

    /**
     * Loaded in initUI and read by setUI, startPlayer and the play/pause handler, so any of these
     * used before initUI would fail on an uninitialised lateinit.
     */
    lateinit var icPlay: Drawable
    lateinit var icPause: Drawable

    /**
     * Assigned in setEventListeners; onDestroy reads it without a check, so onSetupView must have
     * run before the activity is destroyed.
     */
    lateinit var npDisposable : Disposable
    lateinit var drawableShuffleBg : Drawable
    /**
     * Nullable because the subscription exists only when the application object casts to App and
     * exposes isReloadPlayer.
     */
    var disposableReloadPlayer: Disposable? = null


    /**
     * True selects the url field, false selects url24k; setUI reloads it from local storage on
     * every call.
     */
    var isHQ: Boolean = false
    var isShuffling: Boolean = false

    /**
     * Order matters: initUI fills the drawables and click handlers that setUI then uses, and
     * setEventListeners then starts listening for now-playing text.
     */
    override fun onSetupView() {
        initUI()
        setUI()
        setEventListeners()
    }


    override fun onDestroy() {
        super.onDestroy()

        if(!npDisposable.isDisposed) {
            npDisposable.dispose()
        }

        disposableReloadPlayer?.let{
            if(!it.isDisposed) {
                it.dispose()
            }
        }

    }

    override fun getContentView(): Int {
        return R.layout.activity_player
    }

    fun initUI() {
        //images
        ivClose.setOnClickListener { finish() }

        icPlay = ContextCompat.getDrawable(this, R.drawable.ic_play)!!
        icPause = ContextCompat.getDrawable(this, R.drawable.ic_pause)!!
        drawableShuffleBg = ContextCompat.getDrawable(this, R.drawable.drawable_shuffle_bg)!!

        ivPlayPause.setOnClickListener { ivPlayPause_Tapped() }
        ivNext.setOnClickListener { ivNext_Tapped() }
        ivPrev.setOnClickListener { ivPrev_Tapped() }

        tvQuality.setOnClickListener { tvQuality_Tapped() }

        rlShuffle.setOnClickListener { rlShuffle_Tapped() }


        subscribeReloadPlayer()
    }

    fun setUI() {



        // Comparing with true makes any stored value other than true, including null, count as LQ.
        isHQ = SaveToLocalUtil.GetBool(this, SaveToLocalUtil.KEY_IS_HQ) == true
        if (isHQ) {
            tvQuality.text = "HQ"
        } else {
            tvQuality.text = "LQ"
        }

        isShuffling = SaveToLocalUtil.GetBool(this, SaveToLocalUtil.KEY_IS_SHUFFLING) == true

        // App.selectedRadio must be set before this screen opens; the !! throws otherwise.
        Glide.with(this).load(App.selectedRadio!!.logo).into(ivCover)

        tvStation.text = App.selectedRadio!!.name

        // The icon follows the shared playing flag, though startPlayer below may still switch it
        // to pause when it loads a new stream.
        if (App.isRadioPlaying)
            ivPlayPause.setImageDrawable(icPause)
        else
            ivPlayPause.setImageDrawable(icPlay)


        //event listeners
        // Set on every run, so a station with a link shows the button again after one without.
        ivShare.visibility = if (App.selectedRadio?.link == null) View.GONE else View.VISIBLE

        // The listener is replaced on every setUI call and reads selectedRadio when tapped, so it
        // shares the station shown at that moment.
        ivShare.setOnClickListener {
            val sendIntent: Intent = Intent()
            sendIntent.action = Intent.ACTION_SEND

            val sharedUrl = App.selectedRadio?.link ?: "https://www.station.example"
            sendIntent.putExtra(Intent.EXTRA_TEXT, sharedUrl)
            sendIntent.type = "text/plain"
            startActivity(Intent.createChooser(sendIntent, "Paylaş"))
        }

        setRlShuffleUI()

        // Runs on every setUI call, including reload events and station changes, but startPlayer
        // does nothing unless the stream URL changed.
        startPlayer()


        (application as? App)?.sdlService?.value?.setSDLRadioInfo(App.selectedRadio)
    }

    fun setEventListeners() {

        // Each EventReloadPlayer carries the current song text in its np field, which is copied
        // straight to the label.
        npDisposable = RxBus.listen(RxEvent.EventReloadPlayer::class.java).subscribe { np ->
            tvCurrentSong.text = np.np
        }

    }

    fun subscribeReloadPlayer(){
        // Every emission reruns all of setUI: quality, labels, share button, shuffle look and the
        // startPlayer check.
        disposableReloadPlayer = (application as? App)?.isReloadPlayer?.subscribe { bool ->
            setUI()
        }
    }


    fun stopPlayer() {
        (application as App).stopPlayer()
    }

    fun startPlayer() {

        // A missing URL for the chosen quality becomes an empty string; for example, with isHQ
        // false and url24k null, url is "".
        val url = when {
            isHQ -> {
                App.selectedRadio!!.url ?: ""
            }
            else -> {
                App.selectedRadio!!.url24k ?: ""
            }
        }

        // The guard keeps an already-loaded stream playing when setUI reruns with the same station
        // and quality.
        if(url != App.mediaPlayerDataSource) {

            stopPlayer()

            App.mediaPlayerDataSource = url
            App.radioPlayer.setDataSource(url)
            App.radioPlayer.prepareAsync()
            // The flag becomes true as soon as preparation is requested, before prepareAsync
            // finishes.
            App.isRadioPlaying = true
            ivPlayPause.setImageDrawable(icPause)
        }
    }

    fun ivPlayPause_Tapped() {
        if (App.isRadioPlaying) {
            App.radioPlayer.pause()
            ivPlayPause.setImageDrawable(icPlay)
        } else {
            App.radioPlayer.start()
            ivPlayPause.setImageDrawable(icPause)
        }
        // The flag flips after the branch, so the branch sees the state from before the tap.
        App.isRadioPlaying = !App.isRadioPlaying
    }

    /**
     * When App.selectedPodcasts is non-null, the podcast list is used instead of App.radiosResult.
     * Each episode is wrapped in a RadiosModel with the same media in url and url24k, so the
     * quality toggle does not change its stream.
     */
    fun ivNext_Tapped() {

        stopPlayer()

        if (isShuffling) {

            val selectedPodcasts = App.selectedPodcasts
            if (selectedPodcasts != null) {

                // The upper bound is exclusive, so every index from 0 to size-1 can be picked, the
                // current one included; an empty list makes nextInt throw.
                val randomIndex = Random.nextInt(0, selectedPodcasts.size)

                val selectedPodcast = selectedPodcasts[randomIndex]

                val newRadio = RadiosModel()
                newRadio.logo = selectedPodcast.featuredImageUrl
                newRadio.name = selectedPodcast.title
                newRadio.url = selectedPodcast.media
                newRadio.url24k = selectedPodcast.media

                App.selectedRadio = newRadio

            } else {
                val randomIndex = Random.nextInt(0, App.radiosResult.size)
                App.selectedRadio = App.radiosResult[randomIndex]
            }

            setUI()

        } else {

            val selectedPodcasts = App.selectedPodcasts
            if (selectedPodcasts != null) {

                //find current selected podcast
                var index = -1
                // Episodes are matched by their media against the current url; with no match,
                // index stays -1.
                for (i in selectedPodcasts.indices) {

                    if (selectedPodcasts[i].media == App.selectedRadio!!.url) {
                        index = i
                        break
                    }
                }

                val selectedPodcast: PodcastsModel
                // With 5 episodes, index 4 wraps to episode 0; an unmatched index of -1 gives
                // episode 0.
                if (index < (selectedPodcasts.size - 1)) {
                    selectedPodcast = selectedPodcasts[index + 1]
                } else {
                    selectedPodcast = selectedPodcasts[0]
                }


                val newRadio = RadiosModel()
                newRadio.logo = selectedPodcast.featuredImageUrl
                newRadio.name = selectedPodcast.title
                newRadio.url = selectedPodcast.media
                newRadio.url24k = selectedPodcast.media

                App.selectedRadio = newRadio

            } else {

                // indexOf compares with equals, and a miss returns -1, which again leads to the
                // first station.
                val index = App.radiosResult.indexOf(App.selectedRadio)
                if (index < (App.radiosResult.size - 1)) {
                    App.selectedRadio = App.radiosResult[index + 1]
                } else {
                    App.selectedRadio = App.radiosResult[0]
                }
            }

            setUI()
        }
    }

    fun ivPrev_Tapped() {

        stopPlayer()

        if (isShuffling) {

            val selectedPodcasts = App.selectedPodcasts
            if (selectedPodcasts != null) {

                val randomIndex = Random.nextInt(0, selectedPodcasts.size)

                val selectedPodcast = selectedPodcasts[randomIndex]

                val newRadio = RadiosModel()
                newRadio.logo = selectedPodcast.featuredImageUrl
                newRadio.name = selectedPodcast.title
                newRadio.url = selectedPodcast.media
                newRadio.url24k = selectedPodcast.media

                App.selectedRadio = newRadio

            } else {
                val randomIndex = Random.nextInt(0, App.radiosResult.size)
                App.selectedRadio = App.radiosResult[randomIndex]
            }

            setUI()
        } else {

            val selectedPodcasts = App.selectedPodcasts
            if (selectedPodcasts != null) {

                //find current selected podcast
                var index = -1
                for (i in selectedPodcasts.indices) {

                    if (selectedPodcasts[i].media == App.selectedRadio!!.url) {
                        index = i
                        break
                    }
                }

                val selectedPodcast: PodcastsModel
                // With 5 items, index 0 or an unmatched -1 wraps to item 4; otherwise the previous
                // item is taken.
                if (index > 0) {
                    selectedPodcast = selectedPodcasts[index - 1]
                } else {
                    selectedPodcast = selectedPodcasts[selectedPodcasts.size - 1]
                }


                val newRadio = RadiosModel()
                newRadio.logo = selectedPodcast.featuredImageUrl
                newRadio.name = selectedPodcast.title
                newRadio.url = selectedPodcast.media
                newRadio.url24k = selectedPodcast.media

                App.selectedRadio = newRadio

            } else {

                // An index of -1 or 0 both lead to the last station in the list.
                val index = App.radiosResult.indexOf(App.selectedRadio)
                if (index > 0) {
                    App.selectedRadio = App.radiosResult[index - 1]
                } else {
                    App.selectedRadio = App.radiosResult[App.radiosResult.size - 1]
                }
            }

            setUI()
        }

    }

    /**
     * setUI reads isHQ back from storage, so the value must be saved before setUI is called.
     */
    fun tvQuality_Tapped() {
        isHQ = !isHQ

        SaveToLocalUtil.SetBool(this, SaveToLocalUtil.KEY_IS_HQ, isHQ)
        // Clearing the stored source means startPlayer treats the newly chosen quality's URL as a
        // different stream.
        App.mediaPlayerDataSource = ""

        setUI()

    }

    fun rlShuffle_Tapped(){

        // The shuffle choice is saved at once and only affects later next and previous taps; the
        // current stream keeps playing.
        isShuffling = !isShuffling

        SaveToLocalUtil.SetBool(this, SaveToLocalUtil.KEY_IS_SHUFFLING, isShuffling)

        setRlShuffleUI()

    }

    /**
     * The shuffle look uses only the drawable and colour resources, so it can be redrawn at any
     * time without touching playback.
     */
    fun setRlShuffleUI(){

        if(isShuffling){
            rlShuffle.background = drawableShuffleBg
            ivShuffle.setColorFilter(getColor(R.color.colorWhite))
        }
        else{
            rlShuffle.background = null
            ivShuffle.setColorFilter(getColor(R.color.color50Black))
        }

    }

}
