/*
 * Drives the radio, podcast and TV players end to end against AppTest's canned answers. Each test
 * taps on-screen views, then checks what the screen shows and what Robolectric's MediaPlayer
 * shadow reports for App.radioPlayer. The radio answer holds three stations, so next and previous
 * wrap modulo three. Tests that tighten the shadow's invalid-state behaviour make illegal player
 * calls fail or count as errors.
 */
package com.valmevex.radio1

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView

import com.valmevex.radio1.infrastructure.localstorage.SaveToLocalUtil
import com.valmevex.radio1.presentation.App
import com.valmevex.radio1.ui.activities.MainActivity
import com.valmevex.radio1.ui.activities.PlayerActivity
import com.valmevex.radio1.ui.activities.VideoPlayerActivity
import com.valmevex.radio1.ui.fragments.HomeFragment
import com.valmevex.radio1.utils.RxBus
import com.valmevex.radio1.utils.RxEvent

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class PlayersTest : AppTest() {

    /**
     * Checks the source first so a wrong URL fails at once, then polls for STARTED, since
     * AppTest's media info gives every stream a 10 ms preparation delay.
     */
    private fun playing(url: String) {
        assertEquals(DataSource.toDataSource(url), shadowOf(App.radioPlayer).dataSource)
        waitFor { shadowOf(App.radioPlayer).state.takeIf { it == State.STARTED } }
    }

    /**
     * Robolectric only records the started intent, so the PlayerActivity is built from it and set
     * up by hand.
     */
    private fun openPlayer(main: MainActivity, item: String): PlayerActivity {
        main.shownText(item).performClick()
        return Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun text(activity: android.app.Activity, id: Int) = activity.shownView<TextView>(id).text.toString()

    @Test
    fun miniPlayerPlaysPausesWalksStationsAndShowsNowPlaying() {
        val main = launchMain().get()
        // The home fragment sits in the child manager of the home tab's root fragment; its cached
        // play and pause icons are compared by identity below.
        val home = main.supportFragmentManager.findFragmentByTag("homeRootFragment")!!.childFragmentManager.findFragmentByTag("homeFragment") as HomeFragment
        val playPause = main.shownView<ImageView>(R.id.ivPlayPause)

        // As on a device, starting a player that is still preparing is an error.
        shadowOf(App.radioPlayer).setInvalidStateBehavior(InvalidStateBehavior.ASSERT)
        playPause.performClick()
        // The launch picks the starting station, so positions below count from its index rather
        // than from zero.
        val first = App.radiosResult.indexOf(App.selectedRadio)
        assertEquals(App.radiosResult[first].name, text(main, R.id.tvStation))
        playing(App.radiosResult[first].url!!)
        assertSame(home.icPause, playPause.drawable)
        playPause.performClick()
        assertEquals(State.PAUSED, shadowOf(App.radioPlayer).state)
        assertSame(home.icPlay, playPause.drawable)
        // SILENT lets the station changes below call the player in any state, so only the start
        // and pause above are checked strictly.
        shadowOf(App.radioPlayer).setInvalidStateBehavior(InvalidStateBehavior.SILENT)

        // Next walks the stations in order and wraps after the last; previous walks back.
        for (step in 1..3) {
            main.tap(R.id.ivNext)
            // With first at 0, the three taps show stations 1, 2 and then 0, so the last tap wraps
            // past the end.
            assertEquals(App.radiosResult[(first + step) % 3].name, text(main, R.id.tvStation))
        }
        main.tap(R.id.ivPrev)
        // Three steps forward bring the index back to first, and one step back gives (first + 2) %
        // 3, the station before it.
        playing(App.radiosResult[(first + 2) % 3].url!!)

        RxBus.publish(RxEvent.EventReloadPlayer("Sanatçı - Şarkı"))
        assertEquals("Sanatçı - Şarkı", text(main, R.id.tvCurrentSong))
        main.tap(R.id.ivPlayer)
        assertEquals(PlayerActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun leavingWifiInMobileDataModeMovesToLowBitrate() {
        val main = launchMain().get()
        // Mobile-data mode is switched on before playing, so the later move off Wi-Fi has a mode
        // to react to.
        main.tap(R.id.nav_settings)
        main.tap(R.id.switchMobileData)
        main.tap(R.id.nav_home)
        main.tap(R.id.ivPlayPause)
        playing(App.selectedRadio!!.url!!)

        // As on a device, a call that the player's state does not allow is reported as an error.
        var errors = 0
        shadowOf(App.radioPlayer).setInvalidStateBehavior(InvalidStateBehavior.EMULATE)
        App.radioPlayer.setOnErrorListener { _, _, _ -> errors++; true }
        leaveWifi(app)

        // The source change follows the connectivity callback asynchronously, so the test polls
        // for the 24k URL.
        waitFor { App.mediaPlayerDataSource.takeIf { it == App.selectedRadio!!.url24k } }
        assertEquals(false, SaveToLocalUtil.GetBool(main, SaveToLocalUtil.KEY_IS_HQ))
        playing(App.selectedRadio!!.url24k!!)
        // Zero errors means every player call made during the switch was legal for the player's
        // state at that moment.
        assertEquals(0, errors)
    }

    @Test
    fun fullPlayerControlsStationQualityShuffleAndShare() {
        val main = launchMain().get()
        val player = openPlayer(main, "Radyo A")
        assertEquals("Radyo A", text(player, R.id.tvStation))
        assertEquals("HQ", text(player, R.id.tvQuality))
        playing("http://s/a")
        player.tap(R.id.ivPlayPause)
        assertEquals(State.PAUSED, shadowOf(App.radioPlayer).state)
        assertFalse(App.isRadioPlaying)

        player.tap(R.id.ivPrev)
        // Previous from Radyo A, the first of three, wraps to Radyo C; Radyo C has no link in the
        // JSON, so sharing is hidden.
        assertEquals("Radyo C", text(player, R.id.tvStation))
        assertEquals(View.GONE, player.findViewById<View>(R.id.ivShare).visibility)
        player.tap(R.id.ivNext)
        // Next wraps back to Radyo A, and playback starts again although it was paused.
        playing("http://s/a")

        player.tap(R.id.ivShare)
        val chooser = shadowOf(player).nextStartedActivity
        assertEquals("http://l/a", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        // The quality label toggles to LQ, the choice is stored, and the same station restarts on
        // its url-24k stream.
        player.tap(R.id.tvQuality)
        assertEquals("LQ", text(player, R.id.tvQuality))
        assertEquals(false, SaveToLocalUtil.GetBool(player, SaveToLocalUtil.KEY_IS_HQ))
        playing("http://s/a24")

        player.tap(R.id.rlShuffle)
        assertEquals(true, SaveToLocalUtil.GetBool(player, SaveToLocalUtil.KEY_IS_SHUFFLING))
        assertNotNull(player.findViewById<View>(R.id.rlShuffle).background)

        RxBus.publish(RxEvent.EventReloadPlayer("Şimdi çalan"))
        assertEquals("Şimdi çalan", text(player, R.id.tvCurrentSong))
        player.tap(R.id.ivClose)
        assertTrue(player.isFinishing)
    }

    @Test
    fun shuffledNextOntoTheSameStationKeepsPlaying() {
        // A single station, so a shuffled pick for next can only land on the one already playing.
        responses["fetch_radios"] = """[{"Name":"Radyo A","url":"http://s/a","url-24k":"http://s/a24"}]"""
        val main = launchMain().get()
        val player = openPlayer(main, "Radyo A")
        player.tap(R.id.rlShuffle)

        player.tap(R.id.ivNext)
        playing("http://s/a")
    }

    @Test
    fun fullPlayerWalksThePodcastEpisodesItWasOpenedWith() {
        val main = launchMain().get()
        openPodcastList(main, "https://www.station.example/podcast/sohbet")
        waitFor { App.podcastsModel }
        val player = openPlayer(main, "Bölüm 2")

        // Next from Bölüm 2, the last of two episodes, wraps to Bölüm 1, so the player walks the
        // episode list it was opened with, not the stations.
        player.tap(R.id.ivNext)
        assertEquals("Bölüm 1", text(player, R.id.tvStation))
        playing("http://p/1")
        player.tap(R.id.ivPrev)
        assertEquals("Bölüm 2", text(player, R.id.tvStation))
    }

    @Test
    fun tvChannelPausesRadioAndPlaysItsStream() {
        val main = launchMain().get()
        main.tap(R.id.ivPlayPause)
        waitFor { shadowOf(App.radioPlayer).state.takeIf { it == State.STARTED } }

        main.shownText("TV B").performClick()
        assertFalse(App.isRadioPlaying)
        assertEquals(State.PAUSED, shadowOf(App.radioPlayer).state)
        val tv = Robolectric.buildActivity(VideoPlayerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val video = tv.findViewById<VideoView>(R.id.videoView)
        assertEquals("http://tv/b", shadowOf(video).videoURIString)
        assertEquals(View.VISIBLE, tv.findViewById<View>(R.id.rlProgress).visibility)

        // Robolectric's VideoView never prepares by itself, so the listener is fired by hand, with
        // the app's player passed as the MediaPlayer argument the callback requires.
        shadowOf(video).onPreparedListener.onPrepared(App.radioPlayer)
        assertEquals(View.GONE, tv.findViewById<View>(R.id.rlProgress).visibility)
        assertTrue(video.isPlaying)
    }
}
