/*
 * Shows one load leg as two stops, each with its city and state and a formatted time. Every
 * constructor inflates the same layout and looks up the four text views, so render can be called
 * any time after construction. Each call to render overwrites all four fields with values taken
 * from the two stops passed in.
 */
package com.quanelio.drivewerner.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.helper.DateUtils
import com.quanelio.drivewerner.helper.StringUtils
import com.quanelio.drivewerner.model.loads.RecommendedLoad

class PickUpToDropOffView : FrameLayout {

    private lateinit var tvPickUpLocation: TextView
    private lateinit var tvDropOffLocation: TextView
    private lateinit var tvPickUpTime: TextView
    private lateinit var tvDropOffTime: TextView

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
        // The layout is inflated without a parent and then added as the single child of this
        // frame, so the ids below are looked up inside it.
        addView(inflate(context, R.layout.view_pick_up_to_drop_off, null))

        tvPickUpLocation = findViewById(R.id.tvPickUpLocation)
        tvDropOffLocation = findViewById(R.id.tvDropOffLocation)
        tvPickUpTime = findViewById(R.id.tvPickUpTime)
        tvDropOffTime = findViewById(R.id.tvDropOffTime)
    }

    private fun setText(textView: TextView?, value: String) {
        textView?.text = StringUtils.removeNulls(value)
    }

    fun render(pickUpStop: RecommendedLoad.LoadStop, dropOffStop: RecommendedLoad.LoadStop) {
        setText(tvPickUpLocation, pickUpStop.city + ", " + pickUpStop.state)
        setText(tvDropOffLocation, dropOffStop.city + ", " + dropOffStop.state)

        // Fall back to the target time when no opening time is given
        val dropOffTime = if (dropOffStop.openTimestamp.isBlank())
            dropOffStop.targetTimestamp
        else dropOffStop.openTimestamp

        // Pick-up follows the same rule as drop-off: a blank open timestamp, including an empty
        // one, falls back to the target timestamp.
        val pickUpTime = if (pickUpStop.openTimestamp.isBlank())
            pickUpStop.targetTimestamp
        else pickUpStop.openTimestamp

        // Both times go through the same month, day and 24-hour time pattern, so the two stops
        // always read alike.
        setText(
            tvPickUpTime,
            DateUtils.getDateForPattern(pickUpTime, "MMM d, HH:mm")
        )
        setText(
            tvDropOffTime,
            DateUtils.getDateForPattern(dropOffTime, "MMM d, HH:mm")
        )
    }

}
