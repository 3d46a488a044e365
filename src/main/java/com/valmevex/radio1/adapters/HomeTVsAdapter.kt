/*
 * Shows the TV entries in App.tvsResult as cards built from item_square_layout, reading the count
 * and every bound field from that shared list whenever RecyclerView asks. Each bind sets the name,
 * loads the logo with Glide, rounds only the image's top corners on API 21 and later, and hands a
 * tapped entry to parentFragment.goVideoPlayerActivity.
 */
package com.valmevex.radio1.adapters

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valmevex.radio1.R
import com.valmevex.radio1.presentation.App
import com.valmevex.radio1.ui.fragments.HomeFragment

class HomeTVsAdapter(val parentFragment: HomeFragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TVItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_square_layout, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return App.tvsResult.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TVItemViewHolder) {
            holder.bindView(position, parentFragment)
        }
    }

    class TVItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(position: Int, parentFragment: HomeFragment) {
            itemView.findViewById<TextView>(R.id.tvTitle).text =
                App.tvsResult[position].name

            Glide.with(itemView.context)
                .load(App.tvsResult[position].logo)
                .into(itemView.findViewById<ImageView>(R.id.ivItem))


            // Outline providers and clipToOutline exist from Lollipop on, so older devices show
            // the image with square corners.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                itemView.findViewById<ImageView>(R.id.ivItem)
                    .outlineProvider = object : android.view.ViewOutlineProvider() {
                    // For a 200x150 view the rectangle becomes 0,0,200,170 with radius 20, so the
                    // two rounded bottom corners lie outside the view.
                    override fun getOutline(view: View?, outline: android.graphics.Outline?) {
                        if (outline != null) {
                            // Extends past the bottom edge so only the top corners are rounded
                            outline.setRoundRect(0, 0, view!!.width, view.height + 20, 20f)
                        }
                    }
                }
                // Without this the outline only shapes the shadow; clipping is what trims the
                // drawn image to the rounded rectangle.
                itemView.findViewById<ImageView>(R.id.ivItem).clipToOutline = true
            }

            itemView.setOnClickListener {
                // The position is captured when the row is bound, and App.tvsResult is indexed
                // only when the tap happens.
                parentFragment.goVideoPlayerActivity(App.tvsResult[position])
            }
        }
    }

}
