/*
 * The gap is an item offset, so RecyclerView lays the rows apart and nothing is drawn.
 */
package com.quanelio.drivewerner.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves a small gap (8dp) below each row except the last.
 */
class SimpleSpacingItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // NO_POSITION and the last row get no gap; with 3 items, only positions 0 and 1 get one.
        if (position != RecyclerView.NO_POSITION && position < count - 1) {
            // 8dp converted to pixels; at density 2.0 this is 16px.
            outRect.bottom = (8 * view.resources.displayMetrics.density).toInt()
        }
    }
}
