/*
 * Immutable record for one list entry, filled from JSON by Gson, which by default maps each key to
 * the property of the same name.
 */
package com.valmevex.radio1.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only the image URL reads a different JSON key, featured_image_url, and it may be null.
 */
data class TopListModelElement (
    val id: Long,
    val date: String,
    val guid: GUID,
    val modified: String,
    val slug: String,
    val status: Status,
    val link: String,
    val title: String,
    val content: String,

    @Expose
    @SerializedName("featured_image_url")
    val featuredImageURL: String? = null,

    val links: Links
)
