/*
 * Hosts a bottom-navigation screen with two tab roots (home and settings), a token popup and an
 * opening popup. setUI registers the root tags, adds the home root and wires the navigation
 * listener, which calls setRootFragmentVisibility to show the chosen root and hide the other,
 * adding a root the first time its tab is picked. fragmentTags is shared state: reloadPlayerUI and
 * reloadFavoritesUI take index 0 as the home root and reach its "homeFragment" child. Two Rx
 * subscriptions started at the end of onSetupView are kept in fields and disposed in onDestroy.
 * Back presses pop the visible tab's child stack or, when that stack is empty, need a second press
 * to exit.
 */
package com.valmevex.radio1.ui.activities

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.valmevex.radio1.R
import com.valmevex.radio1.enums.PushNotificationTypes
import com.valmevex.radio1.infrastructure.localstorage.SaveToLocalUtil
import com.valmevex.radio1.infrastructure.service.SdlReceiver
import com.valmevex.radio1.presentation.App
import com.valmevex.radio1.presentation.BaseActivity
import com.valmevex.radio1.ui.customviews.NestedRecyclerView
import com.valmevex.radio1.ui.fragments.HomeFragment
import com.valmevex.radio1.ui.fragments.rootfragments.HomeRootFragment
import com.valmevex.radio1.ui.fragments.rootfragments.SettingsRootFragment

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {
    var disposableSdl: Disposable? = null
    // Kept so onDestroy can stop reloadPlayerUI calls; stays null when the application is not an
    // App or its isReloadPlayer stream is null.
    var disposableReloadPlayer: Disposable? = null

    // Reassigned before every use, since a FragmentTransaction can be committed only once.
    lateinit var fragmentTransaction: FragmentTransaction
    // Time in ms of the last back press that hit an empty child stack. At 0 the first press always
    // shows the toast, because 0 + 2000 is far below currentTimeMillis.
    private var mBackPressed: Long = 0
    // Index into fragmentTags, 0 for home and 1 for settings; the token item never changes it.
    var selectedTab = 0
    private val TIME_INTERVAL = 2000 // # milliseconds, desired time passed between two back presses.

    // Filled by setUI in the order home, settings, so positions must match the selectedTab values.
    internal var fragmentTags: ArrayList<String> = arrayListOf()

    override fun getContentView(): Int {
        return R.layout.activity_main
    }

    override fun onSetupView() {
        SdlReceiver.queryForConnectedService(this)
        setUI()

        // Falls back to 0 when no count has been stored.
        App.notificationCount =
            SaveToLocalUtil.GetInteger(this, SaveToLocalUtil.KEY_NOTIFICATION_COUNT) ?: 0

        // Becomes an empty string when the launch intent has no notificationID extra.
        App.notificationID = intent?.extras?.getString("notificationID") ?: ""

        // Any extras at all count as a notification launch, and a missing "type" defaults to
        // normal, so extras without a type still set goNotificationsFragment.
        if (intent?.extras != null) {
            val type =
                intent?.extras?.getString("type") ?: PushNotificationTypes.normal.value
            if(type == PushNotificationTypes.normal.value)
                App.goNotificationsFragment = true
        }

        // Same show/hide toggle as the nav_token menu item.
        ivToken.setOnClickListener {
            if (rlPopup.visibility == View.GONE) {
                rlPopup.visibility = View.VISIBLE
            } else {
                rlPopup.visibility = View.GONE
            }
        }
        btnInfo.setOnClickListener {
            val i = Intent(this, WebActivity::class.java)
            i.putExtra("isBuy", false)
            startActivity(i)
            rlPopup.visibility = View.GONE
        }
        btnBuy.setOnClickListener {
            // Tries the store app's market: URI first; if no activity handles it,
            // ActivityNotFoundException switches to the web URL.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.futureworks.nr1token")
                    )
                )
            } catch (anfe: android.content.ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.futureworks.nr1token")
                    )
                )
            }
            // The popup closes after either launch path.
            rlPopup.visibility = View.GONE
        }
        // A tap on the popup container itself dismisses it.
        rlPopup.setOnClickListener {
            rlPopup.visibility = View.GONE
        }

        ivPopupClose.setOnClickListener {
            rlOpeningPopup.visibility = View.GONE
        }

        // Same store-then-web fallback as btnBuy, but the opening popup stays visible.
        btnOpenApp.setOnClickListener {
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.bitcimobile")
                    )
                )
            } catch (anfe: android.content.ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.bitcimobile")
                    )
                )
            }
        }

        subscribeSdlService()
        subscribeReloadPlayer()
    }

    override fun onResume() {
        super.onResume()
        // Both calls need the home root and its "homeFragment" child already attached, since their
        // `as` casts and `!!` throw otherwise.
        reloadPlayerUI()
        reloadFavoritesUI()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposes only a subscription that exists and is still live.
        if (disposableSdl != null && !disposableSdl!!.isDisposed) {
            disposableSdl?.dispose()
        }
        if (disposableReloadPlayer != null && !disposableReloadPlayer!!.isDisposed) {
            disposableReloadPlayer?.dispose()
        }
    }

    fun subscribeSdlService() {
        disposableSdl =
            (application as? App)?.sdlService?.subscribe { sdl -> sdl.setHomeScreen() }
    }

    fun subscribeReloadPlayer() {
        // Each emission resets the home player UI, whichever tab is showing.
        disposableReloadPlayer =
            (application as? App)?.isReloadPlayer?.subscribe { reloadPlayerUI() }
    }

    fun reloadFavoritesUI() {
        // The home tab's root (fragmentTags[0]) holds the child tagged "homeFragment", whichever
        // tab is selected.
        val homeRoot = (supportFragmentManager.findFragmentByTag(fragmentTags[0]) as HomeRootFragment)
        val homeFragment = homeRoot.childFragmentManager.findFragmentByTag("homeFragment") as HomeFragment
        // notifyDataSetChanged rebinds every row, so favourite marks changed elsewhere are
        // redrawn.
        val nRecyclerView: NestedRecyclerView = homeFragment.view!!.findViewById(R.id.recyclerView)
        nRecyclerView.adapter!!.notifyDataSetChanged()
    }

    fun reloadPlayerUI() {
        val homeRoot = (supportFragmentManager.findFragmentByTag(fragmentTags[0]) as HomeRootFragment)
        val homeFragment = homeRoot.childFragmentManager.findFragmentByTag("homeFragment") as HomeFragment
        homeFragment.resetPlayerUI()
    }

    fun setUI() {

        // This order fixes the indices: 0 is home, 1 is settings.
        fragmentTags.add("homeRootFragment")
        fragmentTags.add("settingsRootFragment")

        val navView: BottomNavigationView = findViewById(R.id.bottomNavView)
        navView.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> {
                    selectedTab = 0
                    // Visibility runs before any add, so on the first visit to settings only home
                    // is hidden; the new root appears once its add commits.
                    setRootFragmentVisibility()
                    fragmentTransaction = supportFragmentManager.beginTransaction()
                    // A root is added only when no fragment carries its tag, so repeat selections
                    // reuse the same instance.
                    if (supportFragmentManager.findFragmentByTag(fragmentTags[selectedTab]) == null) {
                        fragmentTransaction.add(
                            R.id.main_layout, HomeRootFragment(),
                            fragmentTags[selectedTab]
                        )
                            .commit()
                    }
                }
                R.id.nav_settings -> {
                    selectedTab = 1
                    setRootFragmentVisibility()
                    fragmentTransaction = supportFragmentManager.beginTransaction()
                    if (supportFragmentManager.findFragmentByTag(fragmentTags[selectedTab]) == null) {
                        fragmentTransaction.add(
                            R.id.main_layout, SettingsRootFragment(),
                            fragmentTags[selectedTab]
                        ).commit()
                    }
                }
                R.id.nav_token -> {
                    if (rlPopup.visibility == View.GONE) {
                        rlPopup.visibility = View.VISIBLE
                    } else {
                        rlPopup.visibility = View.GONE
                    }
                    // Returning false keeps the current tab highlighted instead of the token item.
                    return@setOnNavigationItemSelectedListener false
                }

            }
            // true marks the tapped tab as selected.
            return@setOnNavigationItemSelectedListener true
        }

        // The home root is added at startup under the tag at fragmentTags[0], without waiting for
        // a navigation event.
        fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(
            R.id.main_layout, HomeRootFragment(),
            "homeRootFragment"
        ).commit()

    }

    // Hides every child of the current tab root, each in its own transaction; the `!!` throws if
    // that root has not been added.
    fun hideAllFragmentsInTab() {
        val frag = supportFragmentManager.findFragmentByTag(fragmentTags[selectedTab])
        val fragChild = frag!!.childFragmentManager
        val fragments = fragChild.fragments
        for (fragment in fragments) {
            fragChild.beginTransaction().hide(fragment).commit()
        }
    }

    fun setRootFragmentVisibility() {
        // Example: with both roots added and selectedTab 1, i=0 hides home and i=1 shows settings.
        // A root not yet added matches neither branch and is skipped.
        for (i in fragmentTags.indices) {
            fragmentTransaction = supportFragmentManager.beginTransaction()
            if (supportFragmentManager.findFragmentByTag(fragmentTags[i]) != null
                && i != selectedTab
            ) {
                fragmentTransaction.hide(
                    supportFragmentManager.findFragmentByTag(
                        fragmentTags[i]
                    )!!
                )
                    .commit()
            } else if ((supportFragmentManager.findFragmentByTag(fragmentTags[i]) != null
                        && i == selectedTab)
            ) {
                fragmentTransaction.show(
                    supportFragmentManager.findFragmentByTag(
                        fragmentTags[i]
                    )!!
                )
                    .commit()
                val shownRoot =
                    supportFragmentManager.findFragmentByTag(fragmentTags[i])!!
                val shownRootChildManager = shownRoot.childFragmentManager
                // Calls the first child's onHiddenChanged hook directly with true after the root
                // is shown; fragments[0] throws if the root has no children yet.
                shownRootChildManager.fragments[0].onHiddenChanged(true)
            }
        }
    }

    override fun onBackPressed() {
        // Only the first visible root fragment handles the back press
        for (i in 0 until supportFragmentManager.fragments.size) {
            if (!supportFragmentManager.fragments[i].isVisible) {
                continue
            }
            val topFragmentRoot = supportFragmentManager.fragments[i]
            val topFragmentManager = topFragmentRoot.childFragmentManager

            // An empty child stack means the tab is on its root screen, so the double-press exit
            // rule applies.
            if (topFragmentManager.backStackEntryCount == 0) {
                // Example: a press at 10000 stores 10000; a press at 11500 gives 12000 > 11500 and
                // exits, while a press at 12500 shows the toast again and stores 12500.
                if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                    // finishAffinity finishes this activity and the activities below it in the
                    // same task.
                    finishAffinity()
                    return
                } else {
                    Toast.makeText(this, "Çıkış için tekrar geri butonuna dokunun.", Toast.LENGTH_LONG)
                        .show()
                }
                mBackPressed = System.currentTimeMillis()
            } else {
                // The second-to-last child is the screen under the top one. With children [A, B,
                // C], index size-2 = 1 gives B, which is notified and shown before popBackStack
                // removes the top entry.
                topFragmentManager.fragments[topFragmentManager.fragments.size - 2].onHiddenChanged(true)
                topFragmentManager.beginTransaction()
                    .show(topFragmentManager.fragments[topFragmentManager.fragments.size - 2]).commit()
                topFragmentManager.popBackStack()

            }
            // Stops after the first visible root, so one press never affects two tabs.
            break
        }

    }
}
