/*
 * Shows a WebView with JavaScript, DOM storage, database and content access turned on, drawn in
 * software. It loads one of two fixed pages, chosen by the boolean "isBuy" intent extra, and the
 * close button ends the screen.
 */
package com.valmevex.radio1.ui.activities

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import com.valmevex.radio1.R
import com.valmevex.radio1.presentation.BaseActivity

class WebActivity : BaseActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onSetupView() {

        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).webChromeClient = WebChromeClient()
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        findViewById<WebView>(R.id.webView).webViewClient = WebViewClient()
        findViewById<WebView>(R.id.webView).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        findViewById<WebView>(R.id.webView).settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.webView).settings.databaseEnabled = true
        findViewById<WebView>(R.id.webView).settings.allowContentAccess = true

        // If the extra or the extras bundle is missing, the result is null and the second page
        // loads. A non-Boolean value would make the cast throw.
        val isBuy = intent.extras?.get("isBuy") as Boolean?

        if(isBuy==true)
            findViewById<WebView>(R.id.webView).loadUrl("https://exchange.example/buy-token")
        else
            findViewById<WebView>(R.id.webView).loadUrl("https://m.radio-app.example/token/")

        // Closing only finishes this activity. No result is returned to the caller.
        findViewById<Button>(R.id.btnClose).setOnClickListener {
            finish()
        }

    }

    override fun getContentView(): Int {
        return R.layout.activity_web
    }

}
