/*
 * Gson fills each field from the JSON key named in its SerializedName; a key missing from the
 * answer leaves that field null.
 */
package com.valmevex.radio1.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PodcastsModel {

    @SerializedName("title")
    @Expose
    var title: String? = null

    /**
     * The episode's stream URL.
     */
    @SerializedName("media")
    @Expose
    var media: String? = null

    @SerializedName("featured_image_url")
    @Expose
    var featuredImageUrl: String? = null

}
