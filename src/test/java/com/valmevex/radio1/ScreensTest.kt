/*
 * Walks the app's screens as a user would: home, lists, details, notifications, settings, token
 * popups, favourites editing and back handling. Each test launches through SplashActivity into
 * MainActivity against AppTest's canned API, finds views only while they are on screen, and checks
 * titles, started intents and stored settings. Seven home titles serve throughout as the sign that
 * the home tab is back.
 */
package com.valmevex.radio1

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valmevex.radio1.infrastructure.localstorage.SaveToLocalUtil
import com.valmevex.radio1.presentation.App
import com.valmevex.radio1.ui.activities.EditFavsActivity
import com.valmevex.radio1.ui.activities.MainActivity
import com.valmevex.radio1.ui.activities.PlayerActivity
import com.valmevex.radio1.ui.activities.SplashActivity
import com.valmevex.radio1.ui.activities.VideoPlayerActivity
import com.valmevex.radio1.ui.activities.WebActivity
import com.valmevex.radio1.ui.customviews.NestedRecyclerView
import com.valmevex.radio1.ui.fragments.NotificationsFragment

import io.reactivex.plugins.RxJavaPlugins

import java.util.concurrent.TimeUnit

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest : AppTest() {

    /**
     * Texts of every on-screen view with this id, in drawing order; a view with the id that is not
     * a TextView fails the cast.
     */
    private fun MainActivity.texts(id: Int) = shown(window.decorView).filter { it.id == id }.map { (it as TextView).text.toString() }
    /**
     * Each call removes the start it returns, so two calls read two different intents.
     */
    private fun MainActivity.started() = shadowOf(this).nextStartedActivity

    @Test
    fun homeShowsMenuFavouritesAndEditRow() {
        val main = launchMain().get()
        val list = main.shownView<NestedRecyclerView>(R.id.recyclerView)

        assertEquals(listOf("Tüm Radyolar ›", "Tüm TV Kanalları ›", "Tüm Haberler ›"), main.texts(R.id.btnSeeAll))
        // The three radios, two TV channels and two news items of the canned answers give seven
        // titles; later tests count seven to know the home tab is back.
        assertEquals(listOf("Radyo A", "Radyo B", "Radyo C", "TV A", "TV B", "Haber 1", "Haber 2"), main.texts(R.id.tvTitle))
        // The expanded list asks its parent for its rows' height.
        val lastRow = list.getChildAt(list.childCount - 1)
        // The expanded list's height must reach the last row's bottom plus its bottom margin, so
        // every row is laid out with none scrolled away.
        assertEquals(lastRow.bottom + (lastRow.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin, list.layoutParams.height)
        main.tap(R.id.llPodcasts)
        // The podcasts tile opens an outside store page instead of an in-app list.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.podcast.dinle&hl=en&gl=US"), main.started().data)
        main.tap(R.id.btnEdit)
        assertEquals(EditFavsActivity::class.java.name, main.started().component!!.className)
        main.tap(R.id.nav_settings)
        assertEquals(listOf("Ayarlar"), main.texts(R.id.tvTitle))
        main.tap(R.id.nav_home)
        assertEquals(7, main.texts(R.id.tvTitle).size)
    }

    @Test
    fun listsOpenTheirItemsAndBackReturns() {
        val main = launchMain().get()
        main.tap(R.id.llTop20)
        assertEquals(listOf("Top 20", "Şarkı 1", "Şarkı 2", "Şarkı 3"), main.texts(R.id.tvTitle))
        assertEquals(listOf("1", "2", "3"), main.texts(R.id.tvLine))
        val white = ContextCompat.getColor(main, R.color.colorWhite)
        val grey = ContextCompat.getColor(main, R.color.color20Black)
        // Row backgrounds alternate, starting white: rows 1 and 3 are white, row 2 is grey.
        assertEquals(listOf(white, grey, white), shown(main.window.decorView).filter { it.id == R.id.llItemContainer }.map { (it.background as ColorDrawable).color })
        main.onBackPressed()
        idle()

        main.tap(R.id.llRadios)
        main.shownText("Radyo B").performClick()
        assertEquals(PlayerActivity::class.java.name, main.started().component!!.className)
        assertEquals("Radyo B", App.selectedRadio!!.name)
        main.onBackPressed()
        idle()

        main.tap(R.id.llTvs)
        main.shownText("TV B").performClick()
        assertEquals(VideoPlayerActivity::class.java.name, main.started().component!!.className)
        assertEquals("TV B", App.selectedTV.name)
        main.onBackPressed()
        idle()
        assertEquals(7, main.texts(R.id.tvTitle).size)
    }

    @Test
    fun podcastListLoadsAndPlaysAnEpisode() {
        val main = launchMain().get()
        openPodcastList(main, "https://www.station.example/podcast/sohbet")
        waitFor { App.podcastsModel }

        assertEquals(listOf("Podcast", "Bölüm 1", "Bölüm 2"), main.texts(R.id.tvTitle))
        main.shownText("Bölüm 2").performClick()
        assertEquals(PlayerActivity::class.java.name, main.started().component!!.className)
        // The tapped episode becomes selectedRadio with its media URL as url, and both episodes
        // are kept in selectedPodcasts for next and previous.
        assertEquals("http://p/2", App.selectedRadio!!.url)
        assertEquals(2, App.selectedPodcasts!!.size)
    }

    @Test
    fun screensLeftBeforeTheirAnswerIgnoreIt() {
        val main = launchMain().get()
        // An error that reaches RxJava unhandled would crash the app on a device.
        val crashes = ArrayList<Throwable>()
        RxJavaPlugins.setErrorHandler { crashes.add(it) }
        // The API answers late: the user leaves the podcast list and the notifications first.
        val answer = server.dispatcher
        server.dispatcher = object : Dispatcher() {
            // Wraps the base dispatcher, keeping its bodies, and holds each answer's headers back
            // by 500 ms.
            override fun dispatch(request: RecordedRequest) = answer.dispatch(request).setHeadersDelay(500, TimeUnit.MILLISECONDS)
        }
        openPodcastList(main, "https://www.station.example/podcast/sohbet")
        idle()
        main.onBackPressed()
        idle()
        main.tap(R.id.ivNotifications)
        main.onBackPressed()
        idle()
        // 1500 ms is three times the delay, so both late answers have arrived before this idle
        // delivers them to screens already gone.
        Thread.sleep(1500)
        idle()

        RxJavaPlugins.reset()
        assertEquals(emptyList<Throwable>(), crashes)
        // The late podcast answer left App.podcastsModel unset and the home tab in place.
        assertEquals(null, App.podcastsModel)
        assertEquals(7, main.texts(R.id.tvTitle).size)
    }

    @Test
    fun newsDetailShowsTheTappedArticle() {
        val main = launchMain().get()
        main.tap(R.id.llNews)
        main.shownText("Haber 1").performClick()
        idle()

        assertEquals(listOf("Haber Detayı"), main.texts(R.id.tvTitle))
        assertEquals(listOf("Haber 1"), main.texts(R.id.tvNewsTitle))
        assertEquals(listOf("Metin 1"), main.texts(R.id.tvDetail))
        // The plain content goes to tvDetail and the HTML version to the web view.
        assertEquals("<p>Html 1</p>", shadowOf(main.shownView<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun bellResetsBadgeMarksNewerUnreadAndOpensDetail() {
        val main = launchMain().get()
        // Waits until the launch stores 43, the newest id in the canned list, then rewinds it to
        // 42 so that exactly one item is newer than the last seen.
        waitFor { SaveToLocalUtil.GetInteger(main, SaveToLocalUtil.KEY_LAST_NOTIFICATION_ID).takeIf { it == 43 } }
        SaveToLocalUtil.SaveInteger(main, SaveToLocalUtil.KEY_LAST_NOTIFICATION_ID, 42)
        App.notificationCount = 2

        main.tap(R.id.ivNotifications)
        val list = waitFor { main.supportFragmentManager.findFragmentByTag("homeRootFragment")!!.childFragmentManager.fragments.filterIsInstance<NotificationsFragment>().firstOrNull()?.takeIf { it.isAdded && main.texts(R.id.tvDesc).isNotEmpty() } }

        assertEquals(0, SaveToLocalUtil.GetInteger(main, SaveToLocalUtil.KEY_NOTIFICATION_COUNT))
        // Items come newest first, 43, 42, 41; only 43 is above the stored 42, so only the first
        // is marked unread and the rest keep isRead true.
        assertEquals(listOf(false, true, true), list.notificationResult.map { it.isRead })
        main.shownText("Bildirim 2").performClick()
        idle()
        assertEquals(listOf("Bildirim Detayı"), main.texts(R.id.tvTitle))
    }

    @Test
    fun tappedPushOpensItsDetailOnce() {
        launchMain()
        val intent = Intent(app, MainActivity::class.java).putExtra("notificationID", "42").putExtra("type", "normal")
        val pushed = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

        waitFor { pushed.texts(R.id.tvTitle).takeIf { it == listOf("Bildirim Detayı") } }
        // The pushed id is cleared once its detail opens, so it opens only once.
        assertEquals("", App.notificationID)
        // A pushed id that the list does not hold opens the list alone, with no error, and is cleared.
        val gone = Robolectric.buildActivity(MainActivity::class.java, Intent(intent).putExtra("notificationID", "99")).setup().get()
        waitFor { gone.texts(R.id.tvDesc).takeIf { it.isNotEmpty() } }
        // The list header and the three canned notifications show, and no toast is raised.
        assertEquals(listOf("Bildirimler", "Bildirim 3", "Bildirim 2", "Bildirim 1"), gone.texts(R.id.tvTitle))
        assertEquals("", App.notificationID)
        assertEquals(0, ShadowToast.shownToastCount())
        // A later start in the same process opens the home tab.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // With the id cleared, a plain start lands on the home tab's seven titles.
        assertEquals(7, again.texts(R.id.tvTitle).size)
    }

    @Test
    fun mobileDataSwitchIsStored() {
        val main = launchMain().get()
        main.tap(R.id.nav_settings)
        val switch = main.shownView<Switch>(R.id.switchMobileData)
        assertFalse(switch.isChecked)

        switch.performClick()
        assertEquals(true, SaveToLocalUtil.GetBool(main, SaveToLocalUtil.KEY_IS_MOBILE_DATA_MODE))
    }

    @Test
    fun tokenPopupAndOpeningPopup() {
        val controller = launchMain()
        val main = controller.get()
        val popup = main.findViewById<View>(R.id.rlPopup)
        main.tap(R.id.ivToken)
        assertEquals(View.VISIBLE, popup.visibility)
        main.tap(R.id.ivToken)
        assertEquals(View.GONE, popup.visibility)

        main.tap(R.id.nav_token)
        main.tap(R.id.btnBuy)
        assertEquals(Uri.parse("market://details?id=com.futureworks.nr1token"), main.started().data)
        // Buying opens the store page and hides the token popup.
        assertEquals(View.GONE, popup.visibility)
        main.tap(R.id.btnOpenApp)
        assertEquals(Uri.parse("market://details?id=com.bitcimobile"), main.started().data)
        main.tap(R.id.ivPopupClose)
        assertEquals(View.GONE, main.findViewById<View>(R.id.rlOpeningPopup).visibility)

        // Info from the settings tab: the token page opens, and coming back resumes that tab.
        main.tap(R.id.nav_settings)
        main.tap(R.id.nav_token)
        main.tap(R.id.btnInfo)
        val web = Robolectric.buildActivity(WebActivity::class.java, main.started()).setup().get()
        assertEquals("https://m.radio-app.example/token/", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        web.findViewById<View>(R.id.btnClose).performClick()
        assertTrue(web.isFinishing)
        // Pause then resume stands for returning from the web page; the settings tab must still be
        // shown.
        controller.pause().resume()
        assertEquals(listOf("Ayarlar"), main.texts(R.id.tvTitle))
    }

    @Test
    fun editedFavouritesShowOnReturnAndNextStart() {
        val controller = launchMain()
        val main = controller.get()
        main.tap(R.id.btnEdit)
        // Main is paused and stopped, as when EditFavsActivity covers it, so restart and resume
        // later run the path that rebuilds the home list.
        controller.pause().stop()
        val edit = Robolectric.buildActivity(EditFavsActivity::class.java, main.started()).setup()
        // The three taps leave news followed by radios, with TV dropped, which is stored as the
        // ids 3 and 1.
        for (item in listOf("TV", "Radyolar", "Radyolar")) {
            edit.get().shownText(item).performClick()
            idle()
        }
        edit.get().finish()
        // Pausing runs EditFavsActivity.onPause, which stores the list and sets App.menuList
        // before main resumes.
        edit.pause().stop().destroy()
        controller.restart().resume()
        idle()

        assertEquals(listOf("Tüm Haberler ›", "Tüm Radyolar ›"), main.texts(R.id.btnSeeAll))
        // menuList is emptied first, so the check shows SplashActivity reloading it from storage.
        App.menuList = arrayListOf()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(arrayListOf(3, 1), App.menuList)
    }

    @Test
    fun backPopsInnerScreenThenExitsOnSecondPress() {
        val main = launchMain().get()
        main.tap(R.id.llRadios)
        main.onBackPressed()
        idle()
        assertEquals(7, main.texts(R.id.tvTitle).size)

        main.onBackPressed()
        // At the home root the first back press only warns with a toast.
        assertEquals("Çıkış için tekrar geri butonuna dokunun.", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        // A second press finishes the activity.
        assertTrue(main.isFinishing)
    }
}
