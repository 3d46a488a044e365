/*
 * Drives the home screen of a radio app: a mini player bar, a list filled by HomeAdapter, and a
 * notification badge, with taps that open news, notification, player and video screens. Playback
 * state lives in App, not in the fragment: selectedRadio, selectedPodcasts, isRadioPlaying and
 * radioPlayer are read and written here and by other screens. Play/pause, next and previous pick
 * an item from selectedPodcasts when it is set, or from radiosResult otherwise, then call
 * setPlayerUI and startPlayer, which prepares the stream asynchronously. RxBus subscriptions made
 * in setEventListeners keep the now-playing text and the badge current and are disposed in
 * onDestroy.
 */
package com.valmevex.radio1.ui.fragments

import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.valmevex.radio1.R
import com.valmevex.radio1.adapters.HomeAdapter
import com.valmevex.radio1.infrastructure.localstorage.SaveToLocalUtil
import com.valmevex.radio1.models.PodcastsModel
import com.valmevex.radio1.models.RadiosModel
import com.valmevex.radio1.models.TVsModel
import com.valmevex.radio1.models.newsmodels.NewsModel
import com.valmevex.radio1.presentation.App
import com.valmevex.radio1.presentation.BaseFragment
import com.valmevex.radio1.ui.activities.MainActivity
import com.valmevex.radio1.ui.activities.PlayerActivity
import com.valmevex.radio1.ui.activities.VideoPlayerActivity
import com.valmevex.radio1.utils.RxBus
import com.valmevex.radio1.utils.RxEvent

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_home.view.*

import kotlin.random.Random

class HomeFragment : BaseFragment() {
    lateinit var icPlay: Drawable
    lateinit var icPause: Drawable
    lateinit var npDisposable: Disposable
    lateinit var bubbleDisposable: Disposable

    /**
     * setUI must run first because it loads icPlay and icPause, which the tap handlers and
     * startPlayer use. setEventListeners creates both disposables that onDestroy reads.
     */
    override fun onSetupView(rootView: View) {
        setUI()
        setEventListeners()
        checkIfNotificationAvailable()
    }

    fun checkIfNotificationAvailable() {
        // The flag is cleared once acted on, so later setups do not open the screen again.
        if (App.goNotificationsFragment) {
            App.goNotificationsFragment = false
            val currentTransaction = fragmentManager!!.beginTransaction()

            currentTransaction.add(
                R.id.frameRoot,
                NotificationsFragment()
            )
                .addToBackStack("notificationsFragment")
                .commit()

            (activity as MainActivity).hideAllFragmentsInTab()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both lateinit disposables must have been set by setEventListeners before this runs, or
        // reading them throws.
        if (!npDisposable.isDisposed) npDisposable.dispose()
        if (!bubbleDisposable.isDisposed) bubbleDisposable.dispose()
    }

    override fun getLayout(): Int = R.layout.fragment_home

    fun setUI() {
        icPlay = ContextCompat.getDrawable(context!!, R.drawable.ic_play)!!
        icPause = ContextCompat.getDrawable(context!!, R.drawable.ic_pause)!!
        // Each view setup resets the scroll position to the top.
        rootView.scrollView.smoothScrollTo(0, 0)

        rootView.ivPlayPause.setOnClickListener {
            ivPlayPause_Tapped()
        }
        rootView.ivNext.setOnClickListener {
            ivNext_Tapped()
        }
        rootView.ivPrev.setOnClickListener {
            ivPrev_Tapped()
        }
        rootView.ivPlayer.setOnClickListener {
            ivPlayer_Tapped()
        }
        rootView.ivNotifications.setOnClickListener {
            goNotificationsFragment()
        }

        // Touches near the top of the scroll view are forwarded to the top container
        rootView.scrollView.setOnTouchListener(View.OnTouchListener { v, motion ->
            return@OnTouchListener if (motion.y < getPx(250)) {
                rootView.llTopContainer.dispatchTouchEvent(motion)
            } else {
                // Returning false leaves the touch to the scroll view. Above the threshold, the
                // result of the container's own dispatch decides whether the event is consumed.
                false
            }
        })

        rootView.recyclerView.isExpanded = true
        rootView.recyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rootView.recyclerView.adapter = HomeAdapter(this)

        // The badge shows only for a positive count, and the text is cleared when it hides. The
        // same rule is repeated in the bubble listener.
        if (App.notificationCount > 0) {
            rootView.rlBubbleCount.visibility = View.VISIBLE
            rootView.tvBubbleCount.text = App.notificationCount.toString()
        } else {
            rootView.rlBubbleCount.visibility = View.GONE
            rootView.tvBubbleCount.text = ""
        }
    }

    fun goPlayerActivity(selectedRadio: RadiosModel) {
        // Clearing selectedPodcasts makes later next and previous taps step through radiosResult
        // instead of a podcast list.
        App.selectedPodcasts = null

        App.selectedRadio = selectedRadio
        startActivity(Intent(activity, PlayerActivity::class.java))
    }

    /**
     * The screen is added rather than replaced, so the home fragment stays underneath, and the
     * back-stack entry lets Back remove it.
     */
    fun goNewsDetailFragment(selectedNews: NewsModel) {
        val currentTransaction = fragmentManager!!.beginTransaction()

        currentTransaction.add(
            R.id.frameRoot,
            NewsDetailFragment(selectedNews)
        )
            .addToBackStack("newsDetailFragment")
            .commit()

        (activity as MainActivity).hideAllFragmentsInTab()
    }

    fun goNotificationsFragment() {
        val currentTransaction = fragmentManager!!.beginTransaction()

        currentTransaction.add(
            R.id.frameRoot,
            NotificationsFragment()
        )
            .addToBackStack("notificationsFragment")
            .commit()

        (activity as MainActivity).hideAllFragmentsInTab()
    }

    fun goVideoPlayerActivity(selectedTV: TVsModel) {
        // Pausing goes through the tap handler so the play/pause icon and isRadioPlaying change
        // together with the player.
        if (App.isRadioPlaying) {
            ivPlayPause_Tapped()
        }

        App.selectedTV = selectedTV
        startActivity(Intent(activity, VideoPlayerActivity::class.java))
    }

    /**
     * Resuming calls start() on the existing player only when a station is already selected. With
     * none selected, a random station is chosen and prepared from scratch. For example, with 10
     * radios nextInt returns 0..9, and an empty radiosResult makes nextInt throw.
     */
    fun ivPlayPause_Tapped() {
        if (App.isRadioPlaying) {
            rootView.ivPlayPause.setImageDrawable(icPlay)
            App.radioPlayer.pause()
            App.isRadioPlaying = false
        } else {
            rootView.ivPlayPause.setImageDrawable(icPause)
            if (App.selectedRadio != null) {
                App.radioPlayer.start()
            } else {
                val nextInt = Random.nextInt(0, App.radiosResult.size)
                App.selectedRadio = App.radiosResult[nextInt]

                startPlayer()
                setPlayerUI()
            }

            // This is set again here because the start() branch does not pass through startPlayer.
            App.isRadioPlaying = true
        }
    }

    fun setEventListeners() {
        // Each EventReloadPlayer replaces the song line with the event's np text.
        npDisposable = RxBus.listen(RxEvent.EventReloadPlayer::class.java).subscribe {
            rootView.tvCurrentSong.text = it.np
        }
        bubbleDisposable =
            RxBus.listen(RxEvent.EventReloadNotificationBubble::class.java).subscribe {
                activity!!.runOnUiThread {
                    if (App.notificationCount > 0) {
                        rootView.rlBubbleCount.visibility = View.VISIBLE
                        rootView.tvBubbleCount.text = App.notificationCount.toString()
                    } else {
                        rootView.rlBubbleCount.visibility = View.GONE
                        rootView.tvBubbleCount.text = ""
                    }
                }
            }
    }

    /**
     * The song line is blanked until the next EventReloadPlayer fills it. The player button is
     * revealed the first time any station is shown.
     */
    fun setPlayerUI() {
        rootView.tvStation.text = App.selectedRadio!!.name
        rootView.tvCurrentSong.text = ""

        if (rootView.ivPlayer.visibility == View.GONE)
            rootView.ivPlayer.visibility = View.VISIBLE
    }

    fun stopPlayer() {
        (activity!!.application as App).stopPlayer()
    }

    fun ivNext_Tapped() {
        // The current stream is stopped before a new item is chosen and startPlayer sets a new
        // data source.
        stopPlayer()
        // Comparing with true makes a missing setting count as shuffle off.
        if (SaveToLocalUtil.GetBool(activity!!, SaveToLocalUtil.KEY_IS_SHUFFLING) == true) {
            if (App.selectedPodcasts != null) {
                val nextInt = Random.nextInt(0, App.selectedPodcasts!!.size)
                val selectedNextPodcast = App.selectedPodcasts!![nextInt]

                // The podcast is wrapped as a RadiosModel so the station path can play it. Both
                // url fields get the same media, so the HQ setting picks the same stream.
                val podcast = RadiosModel()
                podcast.logo = selectedNextPodcast.featuredImageUrl
                podcast.name = selectedNextPodcast.title
                podcast.url = selectedNextPodcast.media
                podcast.url24k = selectedNextPodcast.media
                App.selectedRadio = podcast
            } else {
                val nextInt = Random.nextInt(0, App.radiosResult.size)
                App.selectedRadio = App.radiosResult[nextInt]
            }

            setPlayerUI()
            startPlayer()
        } else {
            if (App.selectedPodcasts != null) {
                // A fresh wrapper is built on each step, so the current podcast is found by
                // matching its media against selectedRadio.url rather than by identity.
                var currentPodcastIndex = -1
                for (podcastItem in App.selectedPodcasts!!) {
                    if (podcastItem.media == App.selectedRadio!!.url) {
                        currentPodcastIndex = App.selectedPodcasts!!.indexOf(podcastItem)
                        break
                    }
                }

                val selectedNextPodcast: PodcastsModel
                // currentPodcastIndex stays -1 when no podcast's media equals the current url, so
                // this falls back to index 0. With 5 podcasts, index 4 wraps to 0.
                if (currentPodcastIndex < App.selectedPodcasts!!.size - 1) {
                    selectedNextPodcast = App.selectedPodcasts!![currentPodcastIndex + 1]
                } else {
                    selectedNextPodcast = App.selectedPodcasts!![0]
                }

                val podcast = RadiosModel()
                podcast.logo = selectedNextPodcast.featuredImageUrl
                podcast.name = selectedNextPodcast.title
                podcast.url = selectedNextPodcast.media
                podcast.url24k = selectedNextPodcast.media
                App.selectedRadio = podcast
            } else {
                // indexOf gives -1 when selectedRadio is not in the list, so the next station is
                // index 0. With 3 radios, index 2 wraps to 0.
                val currentRadioIndex = App.radiosResult.indexOf(App.selectedRadio)
                if (currentRadioIndex < App.radiosResult.size - 1) {
                    App.selectedRadio = App.radiosResult[currentRadioIndex + 1]
                } else {
                    App.selectedRadio = App.radiosResult[0]
                }
            }

            setPlayerUI()
            startPlayer()
        }

        (activity?.application as? App)?.sdlService?.value?.setSDLRadioInfo(App.selectedRadio)
    }

    fun ivPrev_Tapped() {
        stopPlayer()
        if (SaveToLocalUtil.GetBool(activity!!, SaveToLocalUtil.KEY_IS_SHUFFLING) == true) {
            if (App.selectedPodcasts != null) {
                val nextInt = Random.nextInt(0, App.selectedPodcasts!!.size)
                val selectedPrevPodcast = App.selectedPodcasts!![nextInt]

                val podcast = RadiosModel()
                podcast.logo = selectedPrevPodcast.featuredImageUrl
                podcast.name = selectedPrevPodcast.title
                podcast.url = selectedPrevPodcast.media
                podcast.url24k = selectedPrevPodcast.media
                App.selectedRadio = podcast
            } else {
                val nextInt = Random.nextInt(0, App.radiosResult.size)
                App.selectedRadio = App.radiosResult[nextInt]
            }

            setPlayerUI()
            startPlayer()
        } else {
            if (App.selectedPodcasts != null) {
                var currentPodcastIndex = -1
                for (podcastItem in App.selectedPodcasts!!) {
                    if (podcastItem.media == App.selectedRadio!!.url) {
                        currentPodcastIndex = App.selectedPodcasts!!.indexOf(podcastItem)
                        break
                    }
                }

                val selectedPrevPodcast: PodcastsModel
                // An index of 0, or -1 when no match was found, wraps to the last podcast. With 5
                // podcasts, index 0 goes to index 4.
                if (currentPodcastIndex > 0) {
                    selectedPrevPodcast = App.selectedPodcasts!![currentPodcastIndex - 1]
                } else {
                    selectedPrevPodcast =
                        App.selectedPodcasts!![App.selectedPodcasts!!.size - 1]
                }

                val podcast = RadiosModel()
                podcast.logo = selectedPrevPodcast.featuredImageUrl
                podcast.name = selectedPrevPodcast.title
                podcast.url = selectedPrevPodcast.media
                podcast.url24k = selectedPrevPodcast.media
                App.selectedRadio = podcast
            } else {
                // A -1 or 0 index both select the last station. With 4 radios, index 0 goes to
                // index 3.
                val currentRadioIndex = App.radiosResult.indexOf(App.selectedRadio)
                if (currentRadioIndex > 0) {
                    App.selectedRadio = App.radiosResult[currentRadioIndex - 1]
                } else {
                    App.selectedRadio = App.radiosResult[App.radiosResult.size - 1]
                }
            }

            setPlayerUI()
            startPlayer()
        }

        (activity?.application as? App)?.sdlService?.value?.setSDLRadioInfo(App.selectedRadio)
    }

    /**
     * Unlike goPlayerActivity, this keeps the current selection and podcast list as they are.
     */
    fun ivPlayer_Tapped() {
        startActivity(Intent(activity, PlayerActivity::class.java))
    }

    /**
     * The HQ setting chooses url, and otherwise url24k is used. A null selectedRadio or a null
     * chosen URL throws here.
     */
    fun startPlayer() {
        val dataSource =
            if (SaveToLocalUtil.GetBool(
                    activity!!,
                    SaveToLocalUtil.KEY_IS_HQ
                ) == true
            ) {
                App.selectedRadio!!.url!!
            } else {
                App.selectedRadio!!.url24k!!
            }
        App.mediaPlayerDataSource = dataSource
        App.radioPlayer.setDataSource(dataSource)
        // Playback begins in App's prepared listener, once the stream is ready.
        App.radioPlayer.prepareAsync()
        // The flag and the pause icon change before the stream is prepared, so the UI shows
        // playing while buffering.
        App.isRadioPlaying = true
        rootView.ivPlayPause.setImageDrawable(icPause)
    }

    /**
     * Rebuilds the player bar from App state alone. With no selection, a prompt replaces the song
     * line and the station name is cleared.
     */
    fun resetPlayerUI() {
        if (App.selectedRadio != null) {
            setPlayerUI()
        } else {
            rootView.tvCurrentSong.text = "Rastgele dinlemek için dokunun"
            rootView.tvStation.text = ""
        }

        if (App.isRadioPlaying) {
            rootView.ivPlayPause.setImageDrawable(icPause)
        } else {
            rootView.ivPlayPause.setImageDrawable(icPlay)
        }
    }
}
