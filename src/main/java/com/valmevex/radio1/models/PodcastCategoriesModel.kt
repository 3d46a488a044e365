/*
 * Gson-mapped entry with url, name and logo strings, each null when its key is absent; name reads
 * the capitalised JSON key Name.
 */
package com.valmevex.radio1.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PodcastCategoriesModel {

    @SerializedName("url")
    @Expose
    var url: String? = null

    @SerializedName("Name")
    @Expose
    var name: String? = null

    @SerializedName("logo")
    @Expose
    var logo: String? = null

}
