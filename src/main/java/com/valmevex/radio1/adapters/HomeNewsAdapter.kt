/*
 * Shows at most the first ten entries of the shared App.newsResult list as image cards with
 * titles, reading that list directly for both count and binding instead of keeping a copy. Each
 * card's image is loaded with Glide and, on API 21 and above, clipped to an outline rounded only
 * at the top. A tap hands the bound article to HomeFragment.goNewsDetailFragment.
 */
package com.valmevex.radio1.adapters

import android.graphics.Outline
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valmevex.radio1.R
import com.valmevex.radio1.presentation.App
import com.valmevex.radio1.ui.fragments.HomeFragment

class HomeNewsAdapter(val parentFragment: HomeFragment): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rectangle_layout, parent, false)
        return NewsItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        // An empty result yields zero rows; a result of 25 yields 10, so positions 10 to 24 are
        // never bound.
        return if(App.newsResult.size <= 10) App.newsResult.size else 10 //show at most 10 items
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is NewsItemViewHolder) {
            holder.bindView(position, parentFragment)
        }
    }

    class NewsItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bindView(position: Int, parentFragment: HomeFragment) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = App.newsResult[position].title
            Glide.with(itemView.context).load(App.newsResult[position].featuredImageUrl).into(itemView.findViewById<ImageView>(R.id.ivItem))
            // Outline clipping needs API 21; on older devices the image keeps square corners.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val curveRadius = 20F

                itemView.findViewById<ImageView>(R.id.ivItem).outlineProvider = object : ViewOutlineProvider() {
                    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                    override fun getOutline(view: View?, outline: Outline?) {
                        // The rect reaches curveRadius below the view, so its lower rounded
                        // corners fall outside the visible area: a 100px-tall image gets an
                        // outline down to 120, leaving only the top corners visibly rounded.
                        outline?.setRoundRect(0,0,view!!.width , (view.height + curveRadius).toInt(), curveRadius)
                    }
                }
                itemView.findViewById<ImageView>(R.id.ivItem).clipToOutline = true
            }
            itemView.setOnClickListener {
                // The position captured at bind time decides which article is passed on.
                parentFragment.goNewsDetailFragment(App.newsResult[position])
            }
        }
    }
}
