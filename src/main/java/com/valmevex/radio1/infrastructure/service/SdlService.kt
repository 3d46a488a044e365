package com.valmevex.radio1.infrastructure.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.valmevex.radio1.R
import com.valmevex.radio1.models.RadiosModel
import com.valmevex.radio1.presentation.App

import sdl.SdlManager

/**
 * Runs while a head unit is connected: shows the app and its station there, and hands the head
 * unit's soft buttons to App's player calls.
 */
class SdlService : Service() {

    lateinit var sdlManager: SdlManager

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        sdlManager = SdlManager { button -> onSoftButtonPressed(button) }
        sdlManager.start()
        // MainActivity listens here and answers with setHomeScreen.
        (application as App).sdlService.onNext(this)
    }

    override fun onDestroy() {
        sdlManager.dispose()
        super.onDestroy()
    }

    fun setHomeScreen() {
        setSDLRadioInfo(App.selectedRadio)
    }

    fun setSDLRadioInfo(radio: RadiosModel?) {
        sdlManager.show(
            listOf(getString(R.string.app_name), radio?.name ?: ""),
            radio?.logo,
            listOf(BUTTON_PREV, BUTTON_PLAY_PAUSE, BUTTON_NEXT)
        )
    }

    fun onSoftButtonPressed(button: String) {
        val app = application as App
        when (button) {
            BUTTON_PREV -> app.playPrev()
            BUTTON_PLAY_PAUSE -> app.playPause()
            BUTTON_NEXT -> app.playNext()
        }
        setSDLRadioInfo(App.selectedRadio)
    }

    companion object {
        const val BUTTON_PREV = "Önceki"
        const val BUTTON_PLAY_PAUSE = "Oynat/Duraklat"
        const val BUTTON_NEXT = "Sonraki"
    }
}
