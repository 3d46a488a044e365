package com.valmevex.radio1.presentation

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.valmevex.radio1.infrastructure.network.RetrofitFactory
import com.valmevex.radio1.infrastructure.service.NetworkService

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Sets the screen's layout, then builds the API service from the current RetrofitFactory before
 * onSetupView runs.
 */
abstract class BaseActivity : AppCompatActivity() {

    lateinit var networkingService: NetworkService

    abstract fun getContentView(): Int

    abstract fun onSetupView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentView())
        reloadRetroFit()
        onSetupView()
    }

    /**
     * Picks up the base URL set by the latest RetrofitFactory.initialize.
     */
    fun reloadRetroFit() {
        networkingService = RetrofitFactory.create(NetworkService::class.java)
    }

    /**
     * Requests run on the io thread; results arrive on the main thread.
     */
    fun <T> applySchedulers(): ObservableTransformer<T, T> = ObservableTransformer {
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
