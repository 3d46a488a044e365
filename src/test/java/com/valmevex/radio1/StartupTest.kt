/*
 * Drives SplashActivity under Robolectric against canned server replies kept in the responses map
 * inherited from AppTest, which each test edits before the splash screen is built. waitFor is
 * given blocks that return null until the awaited value appears. The assertions then read the
 * lists App holds and the flags stored through SaveToLocalUtil. The four cases cover a full load,
 * maintenance mode, a failed category load and a failed maintenance check.
 */
package com.valmevex.radio1

import com.valmevex.radio1.infrastructure.localstorage.SaveToLocalUtil
import com.valmevex.radio1.presentation.App
import com.valmevex.radio1.ui.activities.MainActivity
import com.valmevex.radio1.ui.activities.SplashActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartupTest : AppTest() {

    @Test
    fun loadChainOpensMainAndStoresDefaults() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Robolectric's nextStartedActivity stays null until the splash chain finishes loading and
        // starts the next screen.
        val next = waitFor { shadowOf(splash).nextStartedActivity }

        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(listOf("Radyo A", "Radyo B", "Radyo C"), App.radiosResult.map { it.name })
        assertEquals(listOf("TV A", "TV B"), App.tvsResult.map { it.name })
        assertEquals(listOf("Haber 1", "Haber 2"), App.newsResult.map { it.title })
        assertEquals(3, App.top20Result.size)
        assertEquals(2, App.top40Result.size)
        assertEquals(arrayListOf(1, 2, 3), App.menuList)
        assertEquals(true, SaveToLocalUtil.GetBool(splash, SaveToLocalUtil.KEY_IS_HQ))
        assertEquals(false, SaveToLocalUtil.GetBool(splash, SaveToLocalUtil.KEY_IS_SHUFFLING))
        // The newest notification's id is stored.
        waitFor { SaveToLocalUtil.GetInteger(splash, SaveToLocalUtil.KEY_LAST_NOTIFICATION_ID).takeIf { it == 43 } }
    }

    @Test
    fun maintenanceOnShowsToastAndStays() {
        // The reply is set before the activity is built, so the first maintenance check already
        // sees maintenance mode.
        responses["check_maintenance"] = """{"isInMaintenanceMode":true}"""
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        val toast = waitFor { ShadowToast.getTextOfLatestToast() }

        assertEquals(true, toast.startsWith("Uygulamamız bakım modundadır."))
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun failedLoadShowsErrorAndStops() {
        // Without a reply for this key, the categories=67 request fails.
        responses.remove("categories=67&")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        assertEquals("Bir hata oluştu.", waitFor { ShadowToast.getTextOfLatestToast() })
        // The sleep and idle let late background work post a start before the check; without them,
        // the null check could pass only because loading had not finished yet.
        Thread.sleep(200)
        idle()
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun failedMaintenanceCheckStillLoads() {
        // A missing maintenance reply must not stop loading, so the radios still arrive.
        responses.remove("check_maintenance")
        launchMain()
        assertEquals(3, App.radiosResult.size)
    }
}
