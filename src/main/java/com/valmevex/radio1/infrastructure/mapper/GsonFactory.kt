/*
 * Holds one shared Gson built by initialize with the given date format; instance is null until
 * initialize runs.
 */
package com.valmevex.radio1.infrastructure.mapper

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonFactory {

    var instance: Gson? = null
        private set

    fun initialize(dateFormat: String) {
        instance = GsonBuilder().setDateFormat(dateFormat).create()
    }
}
