package com.valmevex.radio1.ui.fragments

import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.valmevex.radio1.R
import com.valmevex.radio1.infrastructure.localstorage.SaveToLocalUtil
import com.valmevex.radio1.presentation.BaseFragment

class SettingsFragment : BaseFragment() {

    override fun getLayout(): Int {
        return R.layout.fragment_settings
    }

    override fun onSetupView(rootView: View) {
        setUI()
    }

    fun setUI() {
        requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvTitle).text = "Ayarlar"

        requireView().findViewById<Switch>(R.id.switchMobileData).isChecked = SaveToLocalUtil.GetBool(requireActivity(),SaveToLocalUtil.KEY_IS_MOBILE_DATA_MODE) ?: false

        requireView().findViewById<Switch>(R.id.switchMobileData).setOnCheckedChangeListener { _, isChecked ->
            SaveToLocalUtil.SetBool(requireContext(),SaveToLocalUtil.KEY_IS_MOBILE_DATA_MODE, isChecked)
        }
    }
}
