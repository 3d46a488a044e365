/*
 * Lists the fragment's notificationResult entries in rows built from item_notifications, reading
 * the count and every field from the fragment's list each time RecyclerView asks. Each bind sets
 * the title and content text, picks a read or unread bubble background from isRead, loads the
 * featured image with Glide, clips that image to rounded top corners on API 21 and later, and
 * sends a tapped entry to parentFragment.goNotificationDetail.
 */
package com.valmevex.radio1.adapters

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.valmevex.radio1.R
import com.valmevex.radio1.ui.fragments.NotificationsFragment

class NotificationsAdapter(val parentFragment: NotificationsFragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return NotificationItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_notifications, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        // The row count follows the fragment's current list size, so an empty list shows no rows.
        return parentFragment.notificationResult.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NotificationItemViewHolder) {
            holder.bindView(position, parentFragment)
        }
    }

    class NotificationItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(position: Int, parentFragment: NotificationsFragment) {

            itemView.findViewById<TextView>(R.id.tvTitle).text =
                parentFragment.notificationResult[position].title
            itemView.findViewById<TextView>(R.id.tvDesc).text =
                parentFragment.notificationResult[position].content

            // Both branches replace the background, so a recycled row never keeps the previous
            // item's read state.
            if (parentFragment.notificationResult[position].isRead) {
                // The drawable is loaded from the fragment's context, which the non-null assertion
                // requires to be present during binding.
                itemView.findViewById<RelativeLayout>(R.id.rlBubble).background =
                    ContextCompat.getDrawable(
                        parentFragment.context!!,
                        R.drawable.drawable_read_notification_bubble
                    )
            } else {
                itemView.findViewById<RelativeLayout>(R.id.rlBubble).background =
                    ContextCompat.getDrawable(
                        parentFragment.context!!,
                        R.drawable.drawable_unread_notification_bubble
                    )
            }

            // Glide loads into the RoundedImageView using the row's own context, independent of
            // the fragment context used for the bubble.
            Glide.with(itemView.context)
                .load(parentFragment.notificationResult[position].featuredImageUrl)
                .into(itemView.findViewById<RoundedImageView>(R.id.ivItem))

            // Same outline as the TV cards: the rectangle reaches 20 pixels below the view, so
            // with radius 20 only the top corners appear rounded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                itemView.findViewById<RoundedImageView>(R.id.ivItem)
                    .outlineProvider = object : android.view.ViewOutlineProvider() {
                    override fun getOutline(view: View?, outline: android.graphics.Outline?) {
                        if (outline != null) {
                            // Extends past the bottom edge so only the top corners are rounded
                            outline.setRoundRect(0, 0, view!!.width, view.height + 20, 20f)
                        }
                    }
                }
                // Clipping to the outline makes the drawn image follow the rounded shape rather
                // than just its shadow.
                itemView.findViewById<RoundedImageView>(R.id.ivItem).clipToOutline = true
            }

            itemView.setOnClickListener {
                // The listener indexes notificationResult with the position captured at bind time,
                // when the row is tapped.
                parentFragment.goNotificationDetail(parentFragment.notificationResult[position])
            }
        }
    }

}
