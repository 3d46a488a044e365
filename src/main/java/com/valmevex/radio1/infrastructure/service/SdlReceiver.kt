package com.valmevex.radio1.infrastructure.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import sdl.HeadUnit

/**
 * Told when a head unit is connected; starts SdlService.
 */
class SdlReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        context.startService(Intent(context, SdlService::class.java))
    }

    companion object {
        /**
         * With a head unit connected, this receiver is told and starts SdlService; else nothing
         * happens.
         */
        fun queryForConnectedService(context: Context) {
            if (HeadUnit.isConnected) {
                context.sendBroadcast(Intent(context, SdlReceiver::class.java))
            }
        }
    }
}
