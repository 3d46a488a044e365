/*
 * Gson-mapped station record made only of nullable strings; any key absent from the JSON leaves
 * its property null.
 */
package com.valmevex.radio1.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RadiosModel {

    @SerializedName("Name")
    @Expose
    var name: String? = null

    @SerializedName("art")
    @Expose
    var art: String? = null

    @SerializedName("logo")
    @Expose
    var logo: String? = null

    /**
     * The snake_case JSON key player_art is mapped onto the camel-case property.
     */
    @SerializedName("player_art")
    @Expose
    var playerArt: String? = null

    @SerializedName("url")
    @Expose
    var url: String? = null

    /**
     * A hyphenated JSON key cannot be a Kotlin name, so the annotation maps url-24k onto url24k.
     */
    @SerializedName("url-24k")
    @Expose
    var url24k: String? = null

    @SerializedName("song")
    @Expose
    var song: String? = null

    @SerializedName("nowplaying")
    @Expose
    var nowplaying: String? = null

    @SerializedName("link")
    @Expose
    var link: String? = null

}
