/*
 * Builds one shared Retrofit client in initialize and creates service implementations from it.
 * Requests use read and connect timeouts of 60 seconds each. Responses are tried first with the
 * scalars converter, then as JSON with the given Gson. Calls can return RxJava 2 types.
 */
package com.valmevex.radio1.infrastructure.network

import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object RetrofitFactory {

    var instance: Retrofit? = null
        private set

    fun initialize(baseUrl: String, gson: Gson) {
        val logging = HttpLoggingInterceptor()
        // BODY level logs headers and full request and response bodies for every call.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY)

        val okHttpClient = OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build()

        instance = Retrofit.Builder()
                // The system property radio.api.url, where set, points every run at a local server.
                .baseUrl(System.getProperty("radio.api.url") ?: baseUrl)
                .client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    fun <T> create(service: Class<T>): T {
        // initialize must run first; otherwise instance is null and !! throws.
        return instance!!.create(service)
    }
}
