package com.valmevex.radio1

import android.app.Activity
import android.app.Notification
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.VideoView

import com.valmevex.radio1.presentation.App
import com.valmevex.radio1.ui.activities.MainActivity
import com.valmevex.radio1.ui.activities.SplashActivity

import java.io.File
import java.time.Duration
import java.util.logging.LogManager

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

import sdl.HeadUnit

/**
 * The start command's app (stubs/start): launches the manifest's launcher intent against the API
 * at -Dradio.api.url, follows SplashActivity to MainActivity, then does the comma-separated
 * -Dsteps as a user would, printing each screen and saving its picture to target/. Steps: a view
 * id name (tap it), text:<shown text> (tap the item showing it), back, mobile (leave Wi-Fi),
 * podcast:<category URL> (the podcast list opens on the home tab, as goPodcastList opens it),
 * push:<title>|<body>[|<notificationID>[|<type>[|<image URL>]]] (a push message arrives; data-only
 * when title, body and image are empty),
 * notification (tap the last one), car:<soft button> (a head unit is connected from the start;
 * press that button), launcher (start the app again from the launcher). Not run by `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRun {
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val services = HashMap<Class<*>, ServiceController<*>>()
    private var toastsSeen = 0
    private var screens = 0

    @Test
    fun run() {
        LogManager.getLogManager().reset()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600000, 10) }
        val steps = System.getProperty("steps", "").split(",").map { it.trim() }.filter { it.isNotEmpty() }
        HeadUnit.isConnected = steps.any { it.startsWith("car:") }

        open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        waitFor { if (top() !is SplashActivity || ShadowToast.shownToastCount() > 0) true else { follow(); null } }
        follow()
        show("başlangıç")
        for (step in steps) {
            when {
                step == "back" -> top().onBackPressed()
                step == "mobile" -> leaveWifi(app)
                step == "launcher" -> open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
                step == "notification" -> open(shadowOf(lastNotification()!!.contentIntent).savedIntent)
                step.startsWith("push:") -> push(step.removePrefix("push:").split("|"))
                step.startsWith("car:") -> HeadUnit.press(step.removePrefix("car:"))
                step.startsWith("podcast:") -> openPodcastList(top() as MainActivity, step.removePrefix("podcast:"))
                step.startsWith("text:") -> top().shownText(step.removePrefix("text:")).performClick()
                else -> top().shownView<View>(app.resources.getIdentifier(step, "id", app.packageName)).performClick()
            }
            follow()
            show(step)
        }
    }

    private fun top(): Activity = stack.last().get()

    private fun open(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        stack.lastOrNull()?.pause()?.stop()
        stack.add(Robolectric.buildActivity(type, intent).setup())
    }

    /** Lets the app work for about a second, opening the screens and services it starts. */
    private fun follow() {
        repeat(120) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            val next = shadowOf(app).nextStartedActivity
            if (next != null) {
                if (next.component?.packageName == app.packageName) open(next)
                else println("  -> dış uygulama: ${next.action} ${next.data ?: next.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.extras}")
            }
            val service = shadowOf(app).nextStartedService
            if (service != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(service.component!!.className) as Class<android.app.Service>
                // Android creates a service once; a later start reaches the running one.
                services.getOrPut(type) { Robolectric.buildService(type, service).create() }.startCommand(0, 1)
                println("  -> servis başladı: ${type.simpleName}")
            }
            // The video stream gets ready, as Android's player reports it.
            shown(top().window.decorView).filterIsInstance<VideoView>().filter { shadowOf(it).videoURIString != null && !it.isPlaying }
                .forEach { shadowOf(it).onPreparedListener?.onPrepared(MediaPlayer()) }
            if (stack.size > 1 && top().isFinishing) {
                stack.removeAt(stack.size - 1).pause().stop().destroy()
                // Only the launcher screen, which never shows again, is left below: the app closed.
                if (stack.size == 1) return
                stack.last().restart().resume()
            }
            Thread.sleep(5)
        }
    }

    private fun push(parts: List<String>) {
        val keys = listOf("gcm.n.title", "gcm.n.body", "notificationID", "type", "gcm.n.image")
        deliverPush(*keys.zip(parts).filter { it.second.isNotEmpty() }.toTypedArray())
    }

    private fun show(step: String) {
        if (stack.size == 1 && top() is SplashActivity && step != "başlangıç") return println("== [$step] uygulama kapandı")
        println("== [$step] ${top().javaClass.simpleName}")
        for (view in shown(top().window.decorView)) {
            if (view is WebView) println("  (web) ${shadowOf(view).lastLoadedUrl ?: shadowOf(view).lastLoadDataWithBaseURL?.data}")
            if (view is VideoView) println("  (video) ${shadowOf(view).videoURIString} oynuyor=${view.isPlaying}")
            val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() } ?: continue
            val name = if (view.id > 0) app.resources.getResourceEntryName(view.id) + ": " else ""
            val checked = if (view is CompoundButton) " [${if (view.isChecked) "açık" else "kapalı"}]" else ""
            println("  $name$text$checked")
        }
        if (ShadowToast.shownToastCount() > toastsSeen) println("  (toast) ${ShadowToast.getTextOfLatestToast()}")
        toastsSeen = ShadowToast.shownToastCount()
        println("  (oynatıcı) ${App.selectedRadio?.name ?: "-"} | ${App.mediaPlayerDataSource} | ${shadowOf(App.radioPlayer).state} | rozet=${App.notificationCount}")
        lastNotification()?.let {
            val extras = it.extras
            println("  (bildirim) ${extras.getString(Notification.EXTRA_TITLE)} / ${extras.getString(Notification.EXTRA_TEXT)}" +
                if (extras.containsKey(Notification.EXTRA_PICTURE)) " / büyük resimli" else "")
        }
        if (HeadUnit.isConnected) println("  (araç) ${HeadUnit.textFields} ${HeadUnit.graphic ?: ""} ${HeadUnit.softButtons}")
        val decor = top().window.decorView
        if (decor.width > 0) {
            val picture = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(picture))
            File("target/screen-${screens++}.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
