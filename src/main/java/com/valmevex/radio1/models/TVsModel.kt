/*
 * Gson-mapped channel record with a name, a logo and two stream URL strings, each null until set.
 */
package com.valmevex.radio1.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TVsModel {

    @SerializedName("Name")
    @Expose
    var name: String? = null

    @SerializedName("url")
    @Expose
    var url: String? = null

    /**
     * The hyphenated key url-high maps onto urlHigh.
     */
    @SerializedName("url-high")
    @Expose
    var urlHigh: String? = null

    @SerializedName("logo")
    @Expose
    var logo: String? = null

}
