/*
 * Lays out key/value cells in a three-column grid, with one inflated cell per pair. Each text
 * passes through StringUtils.removeNulls. Each render call throws away the old cells and rebuilds
 * the grid, which fills row by row.
 */
package com.quanelio.drivewerner.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.gridlayout.widget.GridLayout

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.helper.StringUtils

/**
 * View that is used to display pairs of Strings (usually key and value)
 */
class KeyValuePairView : GridLayout {

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initialize()
    }

    private fun initialize() {
        // With three cells per row, seven pairs fill two full rows and one cell of a third.
        columnCount = 3
        alignmentMode = ALIGN_BOUNDS
    }

    private fun setText(view: TextView?, text: String?) {
        view?.text = StringUtils.removeNulls(text)
    }

    /**
     * Displays the given list of pairs.
     * @param pairs The list of key-value pairs to display
     */
    fun render(pairs: List<Pair<String, String>>) {
        // Clears the grid first, so an empty list leaves it with no children.
        removeAllViews()

        pairs.forEach { pair ->
            val view = inflate(context, R.layout.view_cell_key_value_pair, null)
            // Weight 1 with width 0 splits each row's width evenly across its columns instead of
            // sizing cells by their text.
            view.layoutParams = LayoutParams(
                spec(UNDEFINED, 1f),
                spec(UNDEFINED, 1f)
            ).apply {
                width = 0
            }
            setText(view.findViewById(R.id.tvKey), pair.first)
            setText(view.findViewById(R.id.tvValue), pair.second)
            addView(view)
        }
    }
}
