/*
 * Shows one news item passed in through the constructor: a back arrow, a fixed header title, a
 * cover image loaded by Glide, the title and plain content text, and the HTML body rendered in a
 * WebView. All views are filled once, in setUI, which onSetupView calls.
 */
package com.valmevex.radio1.ui.fragments

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebChromeClient

import com.bumptech.glide.Glide
import com.valmevex.radio1.R
import com.valmevex.radio1.models.newsmodels.NewsModel
import com.valmevex.radio1.presentation.BaseFragment

import kotlinx.android.synthetic.main.fragment_news_detail.*

@SuppressLint("ValidFragment")
class NewsDetailFragment(val selectedNews: NewsModel) : BaseFragment() {

    override fun getLayout(): Int {
        return R.layout.fragment_news_detail
    }

    override fun onSetupView(rootView: View) {
        setUI()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setUI() {
        ivBack.setOnClickListener { activity?.onBackPressed() }

        tvTitle.text = "Haber Detayı"
        Glide.with(this).load(selectedNews.featuredImageUrl).into(ivCover)
        tvNewsTitle.text = selectedNews.title
        tvDetail.text = selectedNews.content
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()
        // contentHTML is loaded as inline data, and a null body is replaced by an empty one.
        webView.loadDataWithBaseURL("", selectedNews.contentHTML ?: "", "text/html", "UTF-8", "")
    }
}
