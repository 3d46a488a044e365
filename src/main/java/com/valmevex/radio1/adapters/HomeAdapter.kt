/*
 * Builds the home screen as a vertical list: a fixed menu row first, one section row for each
 * entry of App.menuList, and an edit row last. getItemViewType maps each position to a HomeItems
 * value, onCreateViewHolder inflates the layout for that value, and onBindViewHolder passes the
 * host fragment to the matching holder's bindView. Section holders attach a horizontal nested list
 * once and reuse it on later binds. Menu tiles and "see all" buttons add a ListAllItemsFragment on
 * frameRoot with a back stack entry, then ask MainActivity to hide the tab's fragments.
 */
package com.valmevex.radio1.adapters

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valmevex.radio1.R
import com.valmevex.radio1.enums.HomeItems
import com.valmevex.radio1.presentation.App
import com.valmevex.radio1.ui.activities.EditFavsActivity
import com.valmevex.radio1.ui.activities.MainActivity
import com.valmevex.radio1.ui.fragments.HomeFragment
import com.valmevex.radio1.ui.fragments.ListAllItemsFragment

/**
 * The host fragment is handed to every holder on each bind and supplies the fragment manager, the
 * hosting MainActivity and the context for launching activities.
 */
class HomeAdapter(val parentFragment: HomeFragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // The view type comes from getItemViewType, so the chain below must cover every value that
        // method can return.
        if (viewType == HomeItems.MENU.value) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_home_menus, parent, false)
            return MenuItemViewHolder(
                view
            )
        } else if (viewType == HomeItems.RADIOS.value) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_home_radios_layout, parent, false)
            return RadiosItemViewHolder(
                view
            )
        } else if (viewType == HomeItems.TVS.value) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_home_tvs_layout, parent, false)
            return TVsItemViewHolder(
                view
            )
        } else if (viewType == HomeItems.NEWS.value) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_home_news_layout, parent, false)
            return NewsItemViewHolder(
                view
            )
        } else if (viewType == HomeItems.EDIT.value) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_home_edit_layout, parent, false)
            return EditItemViewHolder(
                view
            )
        }
        // Any view type not matched above gets an empty placeholder view typed as a menu holder,
        // for example a menuList entry that is not one of the four section values.
        val view = View(parent.context)
        return MenuItemViewHolder(view)

    }

    override fun getItemCount(): Int {
        // Two rows are added to the section count: the menu at position 0 and the edit row at the
        // end. With three entries in menuList the list has five rows, positions 0 to 4.
        return App.menuList.size + 2
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            HomeItems.MENU.value
        } else if (position == App.menuList.size + 1) {
            HomeItems.EDIT.value
        } else {
            App.menuList[position - 1]
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Dispatch is by holder class rather than by position, so a recycled holder is always
        // bound with the logic for its own layout.
        when (holder) {
            is MenuItemViewHolder -> {
                holder.bindView(parentFragment)
            }
            is RadiosItemViewHolder -> {
                holder.bindView(parentFragment)
            }
            is TVsItemViewHolder -> {
                holder.bindView(parentFragment)
            }
            is NewsItemViewHolder -> {
                holder.bindView(parentFragment)
            }
            is EditItemViewHolder -> {
                holder.bindView(parentFragment)
            }
        }
    }


    //VIEW HOLDERS
    class MenuItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(parentFragment: HomeFragment) {

            // The list fragment is added rather than replacing the home fragment, so the home
            // screen stays underneath. The back stack entry lets the back key pop back to it. The
            // !! throws if the fragment is no longer attached to a manager.
            itemView.findViewById<LinearLayout>(R.id.llRadios).setOnClickListener {
                val fragManager = parentFragment.fragmentManager!!
                fragManager.beginTransaction()
                    .add(R.id.frameRoot, ListAllItemsFragment(HomeItems.RADIOS))
                    .addToBackStack("listAllItemsFragment").commit()

                (parentFragment.activity as MainActivity).hideAllFragmentsInTab()
            }
            // The news tile follows the same add, back stack and hide sequence as the radios tile,
            // opening the list for NEWS.
            itemView.findViewById<LinearLayout>(R.id.llNews).setOnClickListener {
                val fragManager = parentFragment.fragmentManager!!
                fragManager.beginTransaction()
                    .add(R.id.frameRoot, ListAllItemsFragment(HomeItems.NEWS))
                    .addToBackStack("listAllItemsFragment").commit()

                (parentFragment.activity as MainActivity).hideAllFragmentsInTab()
            }

            // The podcasts tile leaves the app through an ACTION_VIEW intent on a web store link,
            // so no fragment is added and nothing is hidden.
            itemView.findViewById<LinearLayout>(R.id.llPodcasts).setOnClickListener {
                (parentFragment.activity as MainActivity).startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.podcast.dinle&hl=en&gl=US")
                    )
                )

            }

            // The Top 20 and Top 40 tiles open the list screen directly, even though those types
            // have no section row of their own here.
            itemView.findViewById<LinearLayout>(R.id.llTop20).setOnClickListener {
                val fragManager = parentFragment.fragmentManager!!
                fragManager.beginTransaction()
                    .add(R.id.frameRoot, ListAllItemsFragment(HomeItems.TOP20))
                    .addToBackStack("listAllItemsFragment").commit()
                (parentFragment.activity as MainActivity).hideAllFragmentsInTab()
            }

            itemView.findViewById<LinearLayout>(R.id.llTop40).setOnClickListener {
                val fragManager = parentFragment.fragmentManager!!
                fragManager.beginTransaction()
                    .add(R.id.frameRoot, ListAllItemsFragment(HomeItems.TOP40))
                    .addToBackStack("listAllItemsFragment").commit()
                (parentFragment.activity as MainActivity).hideAllFragmentsInTab()
            }

            itemView.findViewById<LinearLayout>(R.id.llTvs).setOnClickListener {
                val fragManager = parentFragment.fragmentManager!!
                fragManager.beginTransaction()
                    .add(R.id.frameRoot, ListAllItemsFragment(HomeItems.TVS))
                    .addToBackStack("listAllItemsFragment").commit()
                (parentFragment.activity as MainActivity).hideAllFragmentsInTab()
            }
        }
    }

    class RadiosItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(parentFragment: HomeFragment) {
            // Holders are recycled, so the nested adapter and its horizontal layout manager are
            // created only on the first bind. Later binds keep the existing nested list and its
            // scroll position instead of rebuilding it.
            if (itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
                val adapter = HomeRadiosAdapter(parentFragment)

                itemView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                    LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
                itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            }

            // The listener is set again on every bind and replaces the previous one. It opens the
            // full radios list the same way the radios menu tile does.
            itemView.findViewById<Button>(R.id.btnSeeAll).setOnClickListener {
                val fragManager = parentFragment.fragmentManager!!
                fragManager.beginTransaction()
                    .add(R.id.frameRoot, ListAllItemsFragment(HomeItems.RADIOS))
                    .addToBackStack("listAllItemsFragment").commit()
                (parentFragment.activity as MainActivity).hideAllFragmentsInTab()
            }

        }
    }

    /**
     * Mirrors the radios holder, but it uses HomeTVsAdapter for the nested list and its "see all"
     * button opens the TVS list.
     */
    class TVsItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(parentFragment: HomeFragment) {
            if (itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
                val adapter = HomeTVsAdapter(parentFragment)

                itemView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                    LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
                itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            }
            itemView.findViewById<Button>(R.id.btnSeeAll).setOnClickListener {
                val fragManager = parentFragment.fragmentManager!!
                fragManager.beginTransaction()
                    .add(R.id.frameRoot, ListAllItemsFragment(HomeItems.TVS))
                    .addToBackStack("listAllItemsFragment").commit()
                (parentFragment.activity as MainActivity).hideAllFragmentsInTab()
            }
        }
    }

    /**
     * Mirrors the radios holder, but it uses HomeNewsAdapter for the nested list and its "see all"
     * button opens the NEWS list.
     */
    class NewsItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(parentFragment: HomeFragment) {
            if (itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
                val adapter = HomeNewsAdapter(parentFragment)

                itemView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                    LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
                itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            }
            itemView.findViewById<Button>(R.id.btnSeeAll).setOnClickListener {
                val fragManager = parentFragment.fragmentManager!!
                fragManager.beginTransaction()
                    .add(R.id.frameRoot, ListAllItemsFragment(HomeItems.NEWS))
                    .addToBackStack("listAllItemsFragment").commit()
                (parentFragment.activity as MainActivity).hideAllFragmentsInTab()
            }
        }
    }

    class EditItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(parentFragment: HomeFragment) {
            // The edit row starts a separate activity instead of adding a fragment, so the tab's
            // fragments are not hidden here.
            itemView.findViewById<Button>(R.id.btnEdit).setOnClickListener{
                parentFragment.startActivity(Intent(parentFragment.context,EditFavsActivity::class.java))
            }
        }
    }
}
