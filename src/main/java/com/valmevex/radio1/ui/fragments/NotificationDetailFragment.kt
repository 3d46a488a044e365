/*
 * Shows the HTML body of a notification, carried as a NewsModel, in a WebView under a back arrow
 * and a fixed header title. Unlike the news detail screen, it fills no image or text fields.
 */
package com.valmevex.radio1.ui.fragments

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebChromeClient

import com.valmevex.radio1.R
import com.valmevex.radio1.models.newsmodels.NewsModel
import com.valmevex.radio1.presentation.BaseFragment

import kotlinx.android.synthetic.main.fragment_notification_detail.*

@SuppressLint("ValidFragment")
class NotificationDetailFragment(val selectedNotification: NewsModel) : BaseFragment() {

    override fun getLayout(): Int {
        return R.layout.fragment_notification_detail
    }

    override fun onSetupView(rootView: View) {
        setUI()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setUI() {
        ivBack.setOnClickListener { activity?.onBackPressed() }

        tvTitle.text = "Bildirim Detayı"
        // JavaScript is turned on and a WebChromeClient is set before the HTML is loaded, so both
        // apply to that content.
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()
        webView.loadDataWithBaseURL("", selectedNotification.contentHTML ?: "", "text/html", "UTF-8", "")
    }
}
