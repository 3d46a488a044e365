/*
 * Wraps SettingsFragment in a root fragment: the root layout supplies frameRoot, and its child
 * fragment manager hosts settings there.
 */
package com.valmevex.radio1.ui.fragments.rootfragments

import android.view.View
import com.valmevex.radio1.R
import com.valmevex.radio1.presentation.BaseFragment
import com.valmevex.radio1.ui.fragments.SettingsFragment

class SettingsRootFragment : BaseFragment() {

    override fun getLayout(): Int = R.layout.fragment_settings_root

    override fun onSetupView(rootView: View) {

        // SettingsFragment is added rather than replaced, under the tag settingsFragment, in this
        // fragment's own child manager.
        childFragmentManager.beginTransaction()
            .add(R.id.frameRoot, SettingsFragment(), "settingsFragment")
            .commit()
    }
}
