/*
 * Subclasses supply a layout and a setup step. The layout is inflated unattached into rootView,
 * and onSetupView receives it only once onViewCreated runs.
 */
package com.valmevex.radio1.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

/**
 * Inflates getLayout() and calls onSetupView once the view exists.
 */
abstract class BaseFragment : Fragment() {

    lateinit var rootView: View

    abstract fun getLayout(): Int

    abstract fun onSetupView(rootView: View)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(getLayout(), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onSetupView(view)
    }

    /**
     * Truncates toward zero: 10 dp at density 2.75 gives 27 px, not 28.
     */
    fun getPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()
}
