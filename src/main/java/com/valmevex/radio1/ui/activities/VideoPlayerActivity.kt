/*
 * Streams the URL of App.selectedTV in the layout's VideoView, with a MediaController attached.
 * The progress overlay stays visible until the stream is prepared; then it is hidden and playback
 * starts. A setup exception and a playback error are handled the same way: hide the overlay, show
 * a toast and finish the screen.
 */
package com.valmevex.radio1.ui.activities

import android.graphics.PixelFormat
import android.net.Uri
import android.view.View
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.Toast
import android.widget.VideoView
import com.valmevex.radio1.R
import com.valmevex.radio1.presentation.App
import com.valmevex.radio1.presentation.BaseActivity

class VideoPlayerActivity:BaseActivity() {

    override fun onSetupView() {
        playVideo()
    }

    fun playVideo(){
        try{

            // Sets a translucent window pixel format before the video surface is used.
            window.setFormat(PixelFormat.TRANSLUCENT)
            val mediaController = MediaController(this)
            mediaController.setAnchorView(findViewById<VideoView>(R.id.videoView))

            // Relies on App.selectedTV being set before this activity opens.
            val url = App.selectedTV.url
            val videoURI = Uri.parse(url)

            findViewById<VideoView>(R.id.videoView).setMediaController(mediaController)
            findViewById<VideoView>(R.id.videoView).setVideoURI(videoURI)
            findViewById<VideoView>(R.id.videoView).requestFocus()

            // Playback starts only after preparation, so the overlay covers the loading time.
            findViewById<VideoView>(R.id.videoView).setOnPreparedListener {

                findViewById<RelativeLayout>(R.id.rlProgress).visibility = View.GONE


                findViewById<VideoView>(R.id.videoView).start()
            }
            // A stream that cannot be played ends the screen as a failure below does.
            findViewById<VideoView>(R.id.videoView).setOnErrorListener { _, _, _ ->
                findViewById<RelativeLayout>(R.id.rlProgress).visibility = View.GONE
                Toast.makeText(this,"Bir hata oluştu.", Toast.LENGTH_LONG).show()
                finish()
                // Returning true marks the error as handled, so VideoView does not report it any
                // further.
                true
            }
        }catch (e: Exception) {
            // Only exceptions thrown while wiring up the view land here. Failures after prepare
            // reach the error listener above.
            findViewById<RelativeLayout>(R.id.rlProgress).visibility = View.GONE
            Toast.makeText(this,"Bir hata oluştu.", Toast.LENGTH_LONG).show()
            finish()
        }
    }


    override fun getContentView(): Int {
        return R.layout.activity_video_player
    }

}
