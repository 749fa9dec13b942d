package com.quanelio.drivewerner.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.helper.DateUtils
import com.quanelio.drivewerner.helper.StringUtils
import com.quanelio.drivewerner.model.loads.RecommendedLoad

class LoadStopInfoView : FrameLayout {

    private lateinit var tvLoadStopTitle: TextView

    private lateinit var tvLoadStopName: TextView

    private lateinit var tvLoadStopAddress: TextView

    private lateinit var tvLoadStopTime: TextView

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialize()
    }

    private fun initialize() {
        val view = inflate(context, R.layout.view_load_stop_info, null)
        addView(view)

        tvLoadStopTitle = view.findViewById(R.id.tvLoadStopTitle)
        tvLoadStopName = view.findViewById(R.id.tvLoadStopName)
        tvLoadStopAddress = view.findViewById(R.id.tvLoadStopAddress)
        tvLoadStopTime = view.findViewById(R.id.tvLoadStopTime)
    }

    private fun formatStopTime(loadStop: RecommendedLoad.LoadStop): String {
        // A blank result from either timestamp counts as missing data.
        val formattedOpenTimestamp = DateUtils.getDateForPattern(
            loadStop.openTimestamp, "MMM d, HH:mm", "")
        val formattedTargetTimestamp = DateUtils.getDateForPattern(
            loadStop.targetTimestamp, "MMM d, HH:mm", "")
        // If there's no available info then just return an empty message
        return if (formattedOpenTimestamp.isNotBlank() || formattedTargetTimestamp.isNotBlank()) {
            // This compares the formatted strings, so times that differ only below the minute
            // count as the same appointment.
            if (formattedOpenTimestamp != formattedTargetTimestamp) {
                if (formattedOpenTimestamp.isBlank()) {
                    // If there's no formatted open timestamp but a target one just return the target
                    context.getString(R.string.load_selection_appointment_time, formattedTargetTimestamp)
                } else if (formattedTargetTimestamp.isNotBlank()){
                    // If there's a formatted open and target timestamps and they're different,
                    // then we have a window time to display
                    context.getString(R.string.load_selection_window_time, formattedOpenTimestamp, formattedTargetTimestamp)
                } else {
                    // If there's no formatted target timestamp we return the open one
                    context.getString(R.string.load_selection_appointment_time, formattedOpenTimestamp)
                }
            } else {
                // If both timestamps are the same then just use one of them since it's an appointment time
                context.getString(R.string.load_selection_appointment_time, formattedOpenTimestamp)
            }
        } else {
            ""
        }
    }

    private fun setText(view: TextView?, text: String?) {
        view?.text = StringUtils.removeNulls(text)
    }

    fun render(title: String, loadStop: RecommendedLoad.LoadStop) {
        setText(tvLoadStopTitle, title)
        setText(tvLoadStopName, loadStop.name)
        // Renders as "city, state postalCode", e.g. a city, a state and a postal code such as
        // "Omaha, NE 68138".
        setText(tvLoadStopAddress, "${loadStop.city}, ${loadStop.state} ${loadStop.postalCode}")
        setText(tvLoadStopTime, formatStopTime(loadStop))
    }
}
