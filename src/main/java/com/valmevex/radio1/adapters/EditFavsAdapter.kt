/*
 * Drives an editable two-section list: a favourites section built from arrayToSave and a second
 * section of the HomeItems ids it lacks (arrayToAdd), each headed by a title row. getItemCount
 * rebuilds arrayToAdd on every call, so binding relies on RecyclerView asking for the count before
 * it binds rows. Tapping a row moves its id into or out of the activity's arrayToSave and calls
 * notifyDataSetChanged, which recounts and rebinds both sections.
 */
package com.valmevex.radio1.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valmevex.radio1.R
import com.valmevex.radio1.enums.HomeItems
import com.valmevex.radio1.ui.activities.EditFavsActivity

class EditFavsAdapter(val arrayToSave: ArrayList<Int>, val parentActivity: EditFavsActivity): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var arrayToAdd: ArrayList<Int> = arrayListOf() //this array will contain Ids of all HomeItems that are not in the arrayToSave

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 0, which getItemViewType returns for the two header positions, gets the
        // section title layout; every other type gets an item row with plus and minus icons.
        return if(viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_edit_home_title, parent, false)
            EditFavsTitleViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_edit_home_favs, parent, false)
            EditFavsViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        //if position == 0 that means it is fav title, if position == arrayToSave.size + 1, that means it is more title
        //these two positions have to be titles
        return if(position != 0 && position != arrayToSave.size + 1) 1 else 0
    }

    override fun getItemCount(): Int {
        // Cleared and refilled on every count request so arrayToAdd follows the current
        // arrayToSave, e.g. arrayToSave = [TVS] gives arrayToAdd = [RADIOS, NEWS] and a count of 1
        // + 2 + 2 = 5.
        arrayToAdd.clear()
        if(!arrayToSave.contains(HomeItems.RADIOS.value)) arrayToAdd.add(HomeItems.RADIOS.value)
        if(!arrayToSave.contains(HomeItems.TVS.value)) arrayToAdd.add(HomeItems.TVS.value)
        if(!arrayToSave.contains(HomeItems.NEWS.value)) arrayToAdd.add(HomeItems.NEWS.value)
        return arrayToSave.size + arrayToAdd.size + 2 //2 is added for fav and more titles' positions
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is EditFavsViewHolder) {
            // Adapter positions 1..arrayToSave.size arrive here as 0..size-1; rows after the
            // second title arrive as arrayToSave.size + 1 and up.
            holder.bindView(position - 1, arrayToSave, arrayToAdd, parentActivity) //-1 because of title
        } else if (holder is EditFavsTitleViewHolder) {
            holder.bindView(position)
        }
    }

    class EditFavsViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bindView(position: Int, arrayToSave: ArrayList<Int>, arrayToAdd: ArrayList<Int>, parentActivity: EditFavsActivity) {
            // Indices below arrayToSave.size are favourites, anything else is an entry of
            // arrayToAdd; an id matched by no branch shows an empty title.
            val title = if(position < arrayToSave.size) {
                when(arrayToSave[position]) {
                    HomeItems.NEWS.value -> "Haberler"
                    HomeItems.TVS.value -> "TV"
                    HomeItems.RADIOS.value -> "Radyolar"
                    else -> ""
                }
            } else {
                // Subtracting size + 1 skips the second title row: with arrayToSave = [TVS],
                // adapter position 3 arrives as 2 and reads arrayToAdd[0], which is RADIOS.
                when(arrayToAdd[position - (arrayToSave.size + 1)]) {
                    HomeItems.NEWS.value -> "Haberler"
                    HomeItems.TVS.value -> "TV"
                    HomeItems.RADIOS.value -> "Radyolar"
                    else -> ""
                }
            }

            // Favourite rows show only the minus icon and remove on tap; the other rows show only
            // the plus icon and add on tap.
            if(position < arrayToSave.size) {
                itemView.findViewById<ImageView>(R.id.ivMinus).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.ivPlus).visibility = View.GONE
                itemView.setOnClickListener {
                    // Kotlin resolves remove on a list of Int to removal by element, so this drops
                    // the first matching id, not an index; the full redraw then recomputes
                    // arrayToAdd and the count.
                    parentActivity.arrayToSave.remove(arrayToSave[position])
                    parentActivity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.notifyDataSetChanged()
                }
            } else {
                itemView.findViewById<ImageView>(R.id.ivMinus).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivPlus).visibility = View.VISIBLE
                itemView.setOnClickListener {
                    // Appends to the end of the activity's arrayToSave, so a newly added item
                    // shows last in the favourites section after the redraw.
                    parentActivity.arrayToSave.add(arrayToAdd[position - (arrayToSave.size + 1)])
                    parentActivity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.notifyDataSetChanged()
                }
            }

            itemView.findViewById<TextView>(R.id.tvItem).text = title
        }
    }

    class EditFavsTitleViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bindView(position: Int) {
            // Only adapter position 0 is the favourites header; the other title position,
            // arrayToSave.size + 1, gets the second heading.
            if(position == 0) {
                itemView.findViewById<TextView>(R.id.tvSectionTitle).text = "Favoriler"
            } else {
                itemView.findViewById<TextView>(R.id.tvSectionTitle).text = "Daha Fazla"
            }
        }
    }
}
