package com.valmevex.radio1.ui.customviews

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

class NestedRecyclerView: RecyclerView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * When true, onMeasure drops the parent's height limit and measures every row, so the list
     * grows to its full content inside a scrolling parent.
     */
    var isExpanded = false

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        if (isExpanded) {
            // Calculate entire height by providing a very large height hint. But do not use the highest 2 bits of this integer; those are
            // reserved for the MeasureSpec mode.
            val expandSpec = MeasureSpec.makeMeasureSpec(
                MEASURED_SIZE_MASK,
                MeasureSpec.AT_MOST
            )
            super.onMeasure(widthSpec, expandSpec)

            val params = layoutParams
            // height is set to the measured height, which now covers every row
            params.height = measuredHeight
        } else {
            // Collapsed: the parent's height spec is used as given.
            super.onMeasure(widthSpec, heightSpec)
        }
    }
}
