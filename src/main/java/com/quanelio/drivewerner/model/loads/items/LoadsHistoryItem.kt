/*
 * Flattens a Load into four display strings for a trip history row, and adds an optional click
 * listener and a row type that defaults to ROW_TYPE_TRIP.
 */
package com.quanelio.drivewerner.model.loads.items

import android.view.View

import com.quanelio.drivewerner.model.loads.Load
import com.quanelio.drivewerner.model.loads.LoadStop

data class LoadsHistoryItem (
    var date: String = "",
    var tripId: String = "",
    var origin: String = "",
    var destination: String = "") {

    var onClickListener: View.OnClickListener? = null

    /**
     * With no segments, every field stays empty and tripId is set only when a segment exists.
     * Example: segments A and B give origin from A's first stop, and date and destination from B's
     * last stop; a segment with no stops leaves its fields empty.
     */
    constructor(loadHistory: Load): this() {
        val tripSegments = loadHistory.tripSegments

        if (tripSegments.size > 0) {
            val lastSegment = tripSegments[tripSegments.size - 1]
            val loadStops = lastSegment.loadStops

            tripId = loadHistory.tripID

            // origin comes from the first stop of the first segment
            val firstSegment = tripSegments[0]
            if (firstSegment.loadStops.size > 0) {
                origin = firstSegment.loadStops[0].stopLocation.address.cityState
            }

            // date and destination come from the last stop of the last segment
            if (loadStops.size > 0) {
                val loadStop: LoadStop = loadStops[loadStops.size - 1]
                date = loadStop.arrivalDatetime
                destination = loadStop.stopLocation.address.cityState
            }
        }
    }

    var rowType: Int = ROW_TYPE_TRIP

    companion object {
        const val ROW_TYPE_TRIP = 1
    }
}
