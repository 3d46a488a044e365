/*
 * Lists every entry of the shared App.radiosResult list as square cards with a name and logo,
 * reading the list directly for count and binding. Logos load through Glide and, on API 21 and
 * above, are clipped to an outline rounded only at the top. A tap passes the bound item to
 * HomeFragment.goPlayerActivity.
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

class HomeRadiosAdapter(val parentFragment: HomeFragment): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_square_layout, parent, false)
        return RadioItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Unlike the news list there is no cap here; an empty result gives no rows.
        return App.radiosResult.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is RadioItemViewHolder) {
            holder.bindView(position, parentFragment)
        }
    }

    class RadioItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bindView(position: Int, parentFragment: HomeFragment) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = App.radiosResult[position].name
            Glide.with(itemView.context).load(App.radiosResult[position].logo).into(itemView.findViewById<ImageView>(R.id.ivItem))
            // Outline clipping needs API 21; on older devices the logo keeps square corners.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val curveRadius = 20F

                itemView.findViewById<ImageView>(R.id.ivItem).outlineProvider = object : ViewOutlineProvider() {
                    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                    override fun getOutline(view: View?, outline: Outline?) {
                        // Extending the rect by curveRadius pushes the lower rounded corners out
                        // of view, e.g. a 100px-tall logo gets an outline down to 120, so only the
                        // top corners are visibly rounded.
                        outline?.setRoundRect(0,0,view!!.width , (view.height + curveRadius).toInt(), curveRadius)
                    }
                }
                itemView.findViewById<ImageView>(R.id.ivItem).clipToOutline = true
            }
            itemView.setOnClickListener {
                // The position captured at bind time decides which radiosResult entry is passed
                // on.
                parentFragment.goPlayerActivity(App.radiosResult[position])
            }
        }
    }
}
