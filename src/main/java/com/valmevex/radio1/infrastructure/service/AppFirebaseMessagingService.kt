/*
 * Turns each incoming push message into a system notification that opens MainActivity.
 * setUIOfNotification fetches the message's image with Glide when an image URL is present, and
 * only then calls showNotificationAlert with the bitmap or null. showNotificationAlert copies data
 * fields into the launch intent, updates the shared App.notificationCount, announces it on RxBus,
 * saves it locally and posts the notification on the "Default" channel.
 */
package com.valmevex.radio1.infrastructure.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.valmevex.radio1.R
import com.valmevex.radio1.enums.PushNotificationTypes
import com.valmevex.radio1.infrastructure.localstorage.SaveToLocalUtil
import com.valmevex.radio1.presentation.App
import com.valmevex.radio1.ui.activities.MainActivity
import com.valmevex.radio1.utils.RxBus
import com.valmevex.radio1.utils.RxEvent

class AppFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Hands every received message to setUIOfNotification; title and body may be null when the
     * message has no notification payload.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        setUIOfNotification(remoteMessage)

    }

    /**
     * Only logs that a refresh happened; the token itself is neither logged nor stored here.
     */
    override fun onNewToken(token: String) {
        Log.d("AppFirebaseMessaging", "Refreshed token")
    }

    fun setUIOfNotification(remoteMessage: RemoteMessage) {
        // With an image URL, posting waits for Glide's asynchronous callbacks; without one, the
        // text-only notification is shown at once.
        if (remoteMessage.notification?.imageUrl != null) {

            Glide.with(this)
                .asBitmap()
                .load(remoteMessage.notification!!.imageUrl)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                        showNotificationAlert(remoteMessage, null)
                    }

                    // A failed image load still posts the notification, just without the big
                    // picture.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        showNotificationAlert(remoteMessage, null)
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // The loaded bitmap is passed on so the notification can use
                        // BigPictureStyle.
                        showNotificationAlert(remoteMessage, resource)
                    }

                })
        } else {
            showNotificationAlert(remoteMessage, null)
        }
    }

    /**
     * For show alert
     */
    fun showNotificationAlert(remoteMessage: RemoteMessage, bitmap: Bitmap?) {
        // Data fields are copied as extras only when present, so MainActivity must tolerate
        // missing notificationID or type.
        val intent = Intent(this, MainActivity::class.java)

        if (remoteMessage.data.containsKey("notificationID")) {
            intent.putExtra("notificationID", remoteMessage.data["notificationID"])
        }

        // The unread count grows when type is absent or equals PushNotificationTypes.normal; any
        // other type leaves it unchanged. Example: count 3 and a normal message gives 4, published
        // on RxBus and saved as 4.
        if (remoteMessage.data.containsKey("type")) {
            intent.putExtra("type", remoteMessage.data["type"])
            if(remoteMessage.data["type"] == PushNotificationTypes.normal.value) {
                App.notificationCount++
                RxBus.publish(RxEvent.EventReloadNotificationBubble(App.notificationCount))
            }
        }
        else{
            App.notificationCount++
            RxBus.publish(RxEvent.EventReloadNotificationBubble(App.notificationCount))
        }
        // Saved on every message, even when the count did not change.
        SaveToLocalUtil.SaveInteger(this, SaveToLocalUtil.KEY_NOTIFICATION_COUNT, App.notificationCount)

        // Request code 0 with FLAG_ONE_SHOT gives a PendingIntent that can be used only once;
        // FLAG_UPDATE_CURRENT gives it this message's extras, not those of an earlier untapped one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent =
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The channel id "Default" must match the id of the channel created below, or the
        // notification is not shown on Oreo and later.
        val notificationBuilder = NotificationCompat.Builder(this, "Default")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setSound(defaultSoundUri).setVibrate(longArrayOf(500, 500))
            .setContentTitle(remoteMessage.notification?.title)
            .setContentText(remoteMessage.notification?.body)
            .setAutoCancel(true).setContentIntent(pendingIntent)

        // BigPictureStyle is applied only when a bitmap was actually loaded.
        if (bitmap != null) {
            notificationBuilder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not recreate it, so running this for
            // every message is harmless.
            val channel = NotificationChannel(
                "Default",
                "Default channel",
                NotificationManager.IMPORTANCE_DEFAULT
            )

            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build())
    }
}
