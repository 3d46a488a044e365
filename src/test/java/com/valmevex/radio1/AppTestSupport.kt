package com.valmevex.radio1

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.firebase.messaging.RemoteMessage
import com.valmevex.radio1.enums.HomeItems
import com.valmevex.radio1.infrastructure.service.AppFirebaseMessagingService
import com.valmevex.radio1.presentation.App
import com.valmevex.radio1.ui.activities.MainActivity
import com.valmevex.radio1.ui.activities.SplashActivity
import com.valmevex.radio1.ui.fragments.ListAllItemsFragment

import java.io.File
import java.time.Duration

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo

/** Idles the main looper until [what] gives a value; the app's requests answer on io threads. */
fun <T> waitFor(what: () -> T?): T {
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        what()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Launches the app as the launcher does and follows SplashActivity's load chain to MainActivity. */
fun launchMain(): ActivityController<MainActivity> {
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    val next = waitFor { shadowOf(splash).nextStartedActivity }
    return Robolectric.buildActivity(MainActivity::class.java, next).setup().also { idle() }
}

/** Opens a podcast category's episode list on the home tab, as ListAllItemsFragment.goPodcastList does. */
fun openPodcastList(main: MainActivity, url: String) {
    main.supportFragmentManager.findFragmentByTag("homeRootFragment")!!.childFragmentManager.beginTransaction()
        .add(R.id.frameRoot, ListAllItemsFragment(HomeItems.PODCASTS, url)).addToBackStack("listAllItemsFragment2").commit()
    main.hideAllFragmentsInTab()
}

/** The phone leaves Wi-Fi for mobile data; ReactiveNetwork's callbacks hear of it. */
fun leaveWifi(context: Context) {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    shadowOf(manager).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)
    )
    shadowOf(manager).networkCallbacks.forEach { it.onAvailable(manager.activeNetwork!!) }
}

fun lastNotification(): Notification? = shadowOf(
    RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
).allNotifications.lastOrNull()

/** Hands a push message to the messaging service, created as Android creates it; waits for its notification. */
fun deliverPush(vararg entries: Pair<String, String>): Notification {
    val before = lastNotification()
    val bundle = Bundle()
    // A message with a title, body or image has a notification part; one without is data-only.
    if (entries.any { it.first.startsWith("gcm.n.") }) bundle.putString("gcm.n.e", "1")
    entries.forEach { bundle.putString(it.first, it.second) }
    Robolectric.buildService(AppFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(bundle))
    return waitFor { lastNotification().takeIf { it !== before } }
}

/** The views on screen under [root], in drawing order. */
fun shown(root: View): List<View> =
    if (!root.isShown) emptyList()
    else listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it)) } } ?: emptyList())

/** The first view with [id] that is on screen, as a user would see and tap it. */
@Suppress("UNCHECKED_CAST")
fun <T : View> Activity.shownView(id: Int): T =
    (shown(window.decorView).firstOrNull { it.id == id } ?: throw AssertionError("not on screen: $id")) as T

/** Taps the on-screen view with [id] and lets the app handle it. */
fun Activity.tap(id: Int) = shownView<View>(id).performClick().also { idle() }

/** The first on-screen view showing [text], or the clickable item that holds it. */
fun Activity.shownText(text: String): View {
    var view: View = shown(window.decorView).firstOrNull { it is TextView && it.text.toString() == text }
        ?: throw AssertionError("not on screen: $text")
    while (!view.hasOnClickListeners()) view = view.parent as View
    return view
}

/**
 * Base of the screen tests: a MockWebServer in place of the web API (through the radio.api.url
 * setting), media info for every stream, and App's process-wide state reset after each test.
 */
abstract class AppTest {
    lateinit var server: MockWebServer
    val app get() = RuntimeEnvironment.getApplication() as App

    /** Answers by the first key that the request's path contains. */
    val responses = linkedMapOf(
        "check_maintenance" to """{"isInMaintenanceMode":false}""",
        "fetch_radios" to """[{"Name":"Radyo A","url":"http://s/a","url-24k":"http://s/a24","link":"http://l/a"},
            {"Name":"Radyo B","url":"http://s/b","url-24k":"http://s/b24"},{"Name":"Radyo C","url":"http://s/c","url-24k":"http://s/c24"}]""",
        "fetch_tvs" to """[{"Name":"TV A","url":"http://tv/a"},{"Name":"TV B","url":"http://tv/b"}]""",
        "categories=67&" to """[{"id":11,"title":"Haber 1","content":"Metin 1","content_html":"<p>Html 1</p>"},{"id":12,"title":"Haber 2","content":"Metin 2"}]""",
        "categories=14147&" to """[{"id":21,"title":"Şarkı 1"},{"id":22,"title":"Şarkı 2"},{"id":23,"title":"Şarkı 3"}]""",
        "categories=281&" to """[{"id":31,"title":"Parça 1"},{"id":32,"title":"Parça 2"}]""",
        "categories=15322&" to """[{"id":43,"title":"Bildirim 3","content":"Yeni"},{"id":42,"title":"Bildirim 2"},{"id":41,"title":"Bildirim 1"}]""",
        "podcast/" to """[{"title":"Bölüm 1","media":"http://p/1"},{"title":"Bölüm 2","media":"http://p/2"}]"""
    )

    @Before
    fun startApi() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 10) }
        server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Pictures are the API stand-in's own.
                if (request.path!!.startsWith("/img/")) return MockResponse().setBody(Buffer().write(File("stubs/api" + request.path).readBytes()))
                val body = responses.entries.firstOrNull { request.path!!.contains(it.key) }?.value
                return if (body == null) MockResponse().setResponseCode(500) else MockResponse().setBody(body)
            }
        }
        server.start()
        System.setProperty("radio.api.url", server.url("/").toString())
        app.initializeInfrastructureForFirstUsage()
    }

    @After
    fun resetApp() {
        server.shutdown()
        System.clearProperty("radio.api.url")
        App.menuList = arrayListOf()
        App.selectedRadio = null
        App.selectedPodcasts = null
        App.isRadioPlaying = false
        App.mediaPlayerDataSource = ""
        App.notificationID = ""
        App.notificationCount = 0
        App.goNotificationsFragment = false
    }
}
