package com.valmevex.radio1.models.newsmodels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NewsModel {

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    /**
     * Plain text of the post; the article's markup is in contentHTML.
     */
    @SerializedName("content")
    @Expose
    var content: String? = null

    @SerializedName("content_html")
    @Expose
    var contentHTML: String? = null

    @SerializedName("featured_image_url")
    @Expose
    var featuredImageUrl: String? = null

    /**
     * Not in the JSON: true until prepareNotificationData marks the item unread.
     */
    var isRead = true

}
