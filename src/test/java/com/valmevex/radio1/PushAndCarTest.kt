/*
 * Covers the app's two outside entry points. Push messages go to the messaging service and must
 * become notifications with channel, text, picture and a tap intent carrying their id, while the
 * bell count grows according to the push type. A connected head unit must get SdlService started,
 * show the station and drive play, pause and station changes in step with the phone.
 */
package com.valmevex.radio1

import android.app.Notification
import android.widget.TextView

import com.valmevex.radio1.infrastructure.service.SdlService
import com.valmevex.radio1.presentation.App
import com.valmevex.radio1.ui.activities.MainActivity

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer.State

import sdl.HeadUnit

@RunWith(RobolectricTestRunner::class)
class PushAndCarTest : AppTest() {

    /**
     * HeadUnit's fields are static and outlive a test, so a connected unit is cleared here before
     * the next test runs.
     */
    @After
    fun disconnectHeadUnit() {
        HeadUnit.isConnected = false
        HeadUnit.textFields = emptyList()
    }

    @Test
    fun pushBecomesNotificationRaisesBadgeAndCarriesItsId() {
        val main = launchMain().get()

        // The gcm.n. keys give the message a notification part; the image URL points at the mock
        // server so the picture can be fetched.
        val notification = deliverPush("gcm.n.title" to "Canlı yayın", "gcm.n.body" to "Bu akşam", "gcm.n.image" to server.url("/img/news.png").toString(),
            "notificationID" to "42", "type" to "normal")
        idle()

        assertEquals("Default", notification.channelId)
        assertEquals("Canlı yayın", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Bu akşam", notification.extras.getString(Notification.EXTRA_TEXT))
        assertTrue(notification.extras.containsKey(Notification.EXTRA_PICTURE))
        assertEquals("1", main.shownView<TextView>(R.id.tvBubbleCount).text.toString())
        val tapped = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tapped.component!!.className)
        assertEquals("42", tapped.getStringExtra("notificationID"))

        // The newest notification carries its own id, though the first was never tapped.
        val second = deliverPush("gcm.n.title" to "Duyuru", "notificationID" to "43", "type" to "generic")
        assertEquals("43", shadowOf(second.contentIntent).savedIntent.getStringExtra("notificationID"))
        // Still 1: the generic push is posted with its own id but does not raise the count, while
        // the data-only push below does.
        assertEquals(1, App.notificationCount)
        // A data-only message, without a notification part or a type, is posted and counts too.
        deliverPush("notificationID" to "44")
        assertEquals(2, App.notificationCount)
        // The count is stored, so a new start from the launcher still shows it.
        assertEquals("2", launchMain().get().shownView<TextView>(R.id.tvBubbleCount).text.toString())
    }

    @Test
    fun headUnitShowsTheAppAndDrivesThePlayer() {
        HeadUnit.isConnected = true
        val main = launchMain().get()
        // Robolectric only records the service start, so SdlService is built from that intent and
        // run by hand.
        val started = shadowOf(app).nextStartedService
        assertEquals(SdlService::class.java.name, started.component!!.className)
        Robolectric.buildService(SdlService::class.java, started).create().startCommand(0, 1)
        idle()
        // Nothing is selected yet, so radio?.name ?: "" in setSDLRadioInfo leaves the second field
        // empty.
        assertEquals(listOf("Radyo1", ""), HeadUnit.textFields)
        assertEquals(listOf("Önceki", "Oynat/Duraklat", "Sonraki"), HeadUnit.softButtons)

        HeadUnit.press("Sonraki")
        idle()
        // Next from no selection lands on Radyo A; onSoftButtonPressed resends the fields after
        // the player call.
        assertEquals(listOf("Radyo1", "Radyo A"), HeadUnit.textFields)
        assertEquals("Radyo A", main.shownView<TextView>(R.id.tvStation).text.toString())
        waitFor { shadowOf(App.radioPlayer).state.takeIf { it == State.STARTED } }
        HeadUnit.press("Oynat/Duraklat")
        assertEquals(State.PAUSED, shadowOf(App.radioPlayer).state)
        assertFalse(App.isRadioPlaying)
        HeadUnit.press("Önceki")
        // Previous from Radyo A wraps to the last station.
        assertEquals(listOf("Radyo1", "Radyo C"), HeadUnit.textFields)

        // A station chosen on the phone shows on the head unit too.
        main.tap(R.id.ivNext)
        assertEquals(listOf("Radyo1", "Radyo A"), HeadUnit.textFields)

        // A home screen opened later (a tapped push, say) follows the head unit too.
        val later = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        HeadUnit.press("Sonraki")
        // The newer activity follows the head unit too: next from Radyo A shows Radyo B.
        assertEquals("Radyo B", later.shownView<TextView>(R.id.tvStation).text.toString())
    }

    @Test
    fun withoutHeadUnitNothingStarts() {
        launchMain()
        // With no head unit connected, launching records no service start.
        assertNull(shadowOf(app).nextStartedService)
    }
}
