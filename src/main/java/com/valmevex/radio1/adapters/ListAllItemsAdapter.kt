/*
 * Adapter that shows one of several app-wide lists kept on App, with the list chosen by the parent
 * fragment's type. The same type decides the row layout and holder class in onCreateViewHolder and
 * the list size in getItemCount. onBindViewHolder then dispatches on the holder's class. Each
 * holder reads its App list by position on every bind and sends clicks to a navigation method on
 * the fragment. Because count and binding both read the App lists directly, a list's size must
 * still match the count the RecyclerView last received, or indexing by position can go out of
 * range.
 */
package com.valmevex.radio1.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valmevex.radio1.R
import com.valmevex.radio1.enums.HomeItems
import com.valmevex.radio1.presentation.App
import com.valmevex.radio1.ui.fragments.ListAllItemsFragment

/**
 * The parent fragment serves two roles: its type picks the list and layout, and it receives row
 * clicks through its go... methods.
 */
class ListAllItemsAdapter(val parentFragment: ListAllItemsFragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * All holders use a single view type, so the holder class depends only on the fragment's type
     * and not on position. News and the two top lists have their own layouts, and the rest share
     * item_allitems.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (parentFragment.type) {
            HomeItems.RADIOS -> {
                val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_allitems, parent, false)
                RadioAllItemsViewHolder(itemView)
            }
            HomeItems.TVS -> {
                val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_allitems, parent, false)
                TVAllItemsViewHolder(itemView)
            }
            HomeItems.PODCASTS -> {
                val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_allitems, parent, false)
                PodcastAllItemsViewHolder(itemView)
            }
            HomeItems.PODCASTCATEGORIES -> {
                val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_allitems, parent, false)
                PodcastCategoriesAllItemsViewHolder(itemView)
            }
            HomeItems.NEWS -> {
                val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_allitems_news, parent, false)
                NewsAllItemsViewHolder(itemView)
            }
            HomeItems.TOP20 -> {
                val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_allitems_toplist, parent, false)
                Top20AllItemsViewHolder(itemView)
            }
            HomeItems.TOP40 -> {
                val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_allitems_toplist, parent, false)
                Top40AllItemsViewHolder(itemView)
            }
            else -> {
                // Any other type still gets a radio holder so that a holder is returned, but
                // getItemCount gives 0 for such types, so it is never bound.
                val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_allitems, parent, false)
                RadioAllItemsViewHolder(itemView)
            }
        }
    }

    /**
     * Each branch must read the same list that the matching holder indexes into. For example,
     * TOP20 counts top20Result because Top20AllItemsViewHolder reads top20Result[position].
     */
    override fun getItemCount(): Int {
        return when (parentFragment.type) {
            HomeItems.RADIOS -> App.radiosResult.size
            HomeItems.TVS -> App.tvsResult.size
            HomeItems.NEWS -> App.newsResult.size
            HomeItems.PODCASTCATEGORIES -> App.podcastCategoriesResult.size
            HomeItems.TOP20 -> App.top20Result.size
            HomeItems.TOP40 -> App.top40Result.size
            // podcastsModel is the only nullable source, and a null value counts as an empty list,
            // so no podcast rows are bound until it is set.
            HomeItems.PODCASTS -> App.podcastsModel?.size ?: 0
            else -> 0
        }
    }

    /**
     * Holders are told apart by class rather than by view type. Holders for the two top lists take
     * no fragment because their rows set no click listener.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is RadioAllItemsViewHolder -> {
                holder.bindView(position, parentFragment)
            }
            is TVAllItemsViewHolder -> {
                holder.bindView(position, parentFragment)
            }
            is PodcastAllItemsViewHolder -> {
                holder.bindView(position, parentFragment)
            }
            is PodcastCategoriesAllItemsViewHolder -> {
                holder.bindView(position, parentFragment)
            }
            is NewsAllItemsViewHolder -> {
                holder.bindView(position, parentFragment)
            }
            is Top20AllItemsViewHolder -> {
                holder.bindView(position)
            }
            is Top40AllItemsViewHolder -> {
                holder.bindView(position)
            }
        }
    }

    /**
     * Radio rows show name and logo and open the player for the tapped station. Setting the
     * listener on every bind replaces the one left by the row's previous position.
     */
    class RadioAllItemsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(position: Int, parentFragment: ListAllItemsFragment) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = App.radiosResult[position].name
            Glide.with(itemView.context).load(App.radiosResult[position].logo).into(itemView.findViewById<ImageView>(R.id.ivItem))
            itemView.setOnClickListener {
                // Uses the position captured when the row was bound, and reads the list again at
                // the moment of the click.
                parentFragment.goPlayerActivity(App.radiosResult[position])
            }
        }
    }

    class TVAllItemsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(position: Int, parentFragment: ListAllItemsFragment) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = App.tvsResult[position].name
            Glide.with(itemView.context).load(App.tvsResult[position].logo).into(itemView.findViewById<ImageView>(R.id.ivItem))
            itemView.setOnClickListener {
                parentFragment.goVideoPlayerActivity(App.tvsResult[position])
            }
        }
    }

    /**
     * News rows also fill tvDetail with the item's content, and a tap opens the news detail screen
     * for that item.
     */
    class NewsAllItemsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(position: Int, parentFragment: ListAllItemsFragment) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = App.newsResult[position].title
            itemView.findViewById<TextView>(R.id.tvDetail).text = App.newsResult[position].content

            Glide.with(itemView.context).load(App.newsResult[position].featuredImageUrl).into(itemView.findViewById<ImageView>(R.id.ivItem))
            itemView.setOnClickListener {
                parentFragment.goNewsDetailFragment(App.newsResult[position])
            }
        }
    }

    /**
     * Top-20 rows are numbered and have no click action.
     */
    class Top20AllItemsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(position: Int) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = App.top20Result[position].title
            // The shown rank is one-based: position 0 displays "1" and position 19 displays "20".
            itemView.findViewById<TextView>(R.id.tvLine).text = (position + 1).toString()
            // Alternate row backgrounds
            if(position % 2 == 0) {
                // Both branches set a color because recycled rows keep their last background. For
                // example, position 3 (odd) gets color20Black and position 4 gets colorWhite.
                itemView.findViewById<LinearLayout>(R.id.llItemContainer).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorWhite))
            } else {
                itemView.findViewById<LinearLayout>(R.id.llItemContainer).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color20Black))
            }
            Glide.with(itemView.context).load(App.top20Result[position].featuredImageURL).into(itemView.findViewById<ImageView>(R.id.ivItem))
        }
    }

    /**
     * Same as the top-20 holder but reads top40Result, so position 39 displays rank "40".
     */
    class Top40AllItemsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(position: Int) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = App.top40Result[position].title
            itemView.findViewById<TextView>(R.id.tvLine).text = (position + 1).toString()
            // Alternate row backgrounds
            if(position % 2 == 0) {
                itemView.findViewById<LinearLayout>(R.id.llItemContainer).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorWhite))
            } else {
                itemView.findViewById<LinearLayout>(R.id.llItemContainer).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color20Black))
            }
            Glide.with(itemView.context).load(App.top40Result[position].featuredImageURL).into(itemView.findViewById<ImageView>(R.id.ivItem))
        }
    }

    /**
     * Podcast rows open the same player method as radios but pass a podcast item.
     */
    class PodcastAllItemsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(position: Int, parentFragment: ListAllItemsFragment) {
            // The non-null assertion depends on getItemCount having found podcastsModel non-null.
            // If it becomes null after that, this line throws.
            itemView.findViewById<TextView>(R.id.tvTitle).text = App.podcastsModel!![position].title
            Glide.with(itemView.context).load(App.podcastsModel!![position].featuredImageUrl).into(itemView.findViewById<ImageView>(R.id.ivItem))
            itemView.setOnClickListener {
                parentFragment.goPlayerActivity(App.podcastsModel!![position])
            }
        }
    }

    /**
     * Category rows open a podcast list for the category's url instead of a player.
     */
    class PodcastCategoriesAllItemsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(position: Int, parentFragment: ListAllItemsFragment) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = App.podcastCategoriesResult[position].name
            Glide.with(itemView.context).load(App.podcastCategoriesResult[position].logo).into(itemView.findViewById<ImageView>(R.id.ivItem))
            itemView.setOnClickListener {
                // A missing url is passed on as an empty string, so goPodcastList always receives
                // a non-null value.
                parentFragment.goPodcastList(App.podcastCategoriesResult[position].url ?: "")
            }
        }
    }
}
