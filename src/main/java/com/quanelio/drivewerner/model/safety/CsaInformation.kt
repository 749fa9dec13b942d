/*
 * Builds a parcelable CSA safety record from one JSON object. The summary object becomes a
 * Summary, and each entry of the basics and inspections arrays becomes a Basics or Inspection,
 * added in array order. The companion keys name the three fields that are read.
 */
package com.quanelio.drivewerner.model.safety

import android.os.Parcelable
import com.quanelio.drivewerner.model.BaseModel
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

/**
 * CSA safety information: summary, basics and inspections
 */
@Parcelize
data class CsaInformation(
    var summary: Summary? = null,
    var basics: ArrayList<Basics> = ArrayList(),
    var inspections: ArrayList<Inspection> = ArrayList()
) : BaseModel(), Parcelable {
    constructor(jsonObject: JSONObject) : this() {
        val jsonSummary = jsonObject.optJSONObject(KEY_SUMMARY)
        // Summary is always constructed, even when the key is missing and optJSONObject gives
        // null.
        summary = Summary(jsonSummary)

        val jsonBasics = jsonObject.optJSONArray(KEY_BASICS)
        // A missing or non-array field gives a count of zero, so the list stays empty.
        val basicCount = jsonBasics?.length() ?: 0
        for (i in 0 until basicCount) {
            val basic = jsonBasics.optJSONObject(i)
            basics.add(Basics(basic))
        }

        val jsonInspection = jsonObject.optJSONArray(KEY_INSPECTIONS)
        val inspectionCount = jsonInspection?.length() ?: 0
        for (i in 0 until inspectionCount) {
            val inspection = jsonInspection.optJSONObject(i)
            inspections.add(Inspection(inspection))
        }
    }

    companion object {
        const val KEY_INSPECTIONS = "inspections"
        const val KEY_BASICS = "basics"
        const val KEY_SUMMARY = "summary"
    }
}
