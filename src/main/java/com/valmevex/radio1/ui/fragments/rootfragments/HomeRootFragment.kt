/*
 * Wraps HomeFragment in a root fragment: the root layout supplies the frameRoot container, and its
 * child fragment manager fills it.
 */
package com.valmevex.radio1.ui.fragments.rootfragments

import android.view.View
import com.valmevex.radio1.R
import com.valmevex.radio1.presentation.BaseFragment
import com.valmevex.radio1.ui.fragments.HomeFragment

class HomeRootFragment : BaseFragment() {

    override fun getLayout(): Int = R.layout.fragment_home_root

    override fun onSetupView(rootView: View) {

        // HomeFragment goes into this fragment's own child manager under the tag homeFragment, not
        // into the activity's manager.
        childFragmentManager.beginTransaction()
            .add(R.id.frameRoot, HomeFragment(), "homeFragment")
            .commit()
    }

}
