/*
 * Holds safe-miles and safe-stops progress. It is filled either from a JSON response or from a
 * Parcel, and it is written back to a Parcel so it can pass between Android components. The JSON
 * constructor reads a nested safeMiles object, including its lastMilestone child, and an optional
 * sibling safeStop object. The Parcel creator and writeToParcel must keep exactly the same field
 * order.
 */
package com.quanelio.drivewerner.model.safety

import android.os.Parcel
import android.os.Parcelable
import com.quanelio.drivewerner.model.BaseModel
import org.json.JSONObject

/**
 * Every field has a default, so the no-arg constructor used by the JSON constructor starts from
 * zeros, empty strings and false. isEmpty marks a response that had no safeMiles section.
 */
data class StatsData(
    var currentMiles: Int = 0,
    var lastUpdatedDate: String = "",
    var lastMilestone: String = "",
    var createdDate: String = "",
    var safeMilesNextMilestone: Int = 0,
    var miles: String = "",
    var abbreviation: String = "",
    var innerCircleColor: String = "",
    var outerCircleColor: String = "",
    var hasStops: Boolean = false,
    var currentStops: Int = 0,
    var safeStopsNextMilesStone: Int = 0,
    var awardDate: String = "",
    var isEmpty: Boolean = false

) : BaseModel(), Parcelable {

    companion object {
        const val KEY_CURRENT_MILES = "currentMiles"
        const val KEY_LAST_UPDATED_DATE = "lastUpdatedDate"
        const val KEY_CREATED_DATE = "createdDate"
        const val KEY_LAST_MILESTONE = "lastMilestone"
        /**
         * This key and KEY_STOPS_NEXT_MILESTONE differ only in the case of the second S. JSON keys
         * match exactly, so each key applies only to its own section.
         */
        const val KEY_MILES_NEXT_MILESTONE = "nextMilestone"
        const val KEY_MILES = "miles"
        const val KEY_ABBREVIATION = "abbreviation"
        const val KEY_INNER_CIRCLE_COLOR = "innerCircleColor"
        const val KEY_OUTER_CIRCLE_COLOR = "outerCircleColor"
        /**
         * This key is looked up on the top-level object, beside safeMiles, not inside it.
         */
        const val KEY_SAFE_STOPS = "safeStop"
        const val KEY_CURRENT_STOPS = "currentStops"
        const val KEY_STOPS_NEXT_MILESTONE = "nextMileStone"
        const val KEY_AWARD_DATE = "awardDate"
        const val KEY_SAFE_MILES = "safeMiles"

        @JvmField
        val CREATOR: Parcelable.Creator<StatsData> = object : Parcelable.Creator<StatsData> {
            // Values are read in exactly the order writeToParcel writes them: ints for counts,
            // strings for text, and 1/0 ints for the two booleans. The !! calls rely on the
            // non-null String fields never having been written as null.
            override fun createFromParcel(source: Parcel): StatsData {
                return StatsData(
                    source.readInt(),
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readInt(),
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readInt() != 0,
                    source.readInt(),
                    source.readInt(),
                    source.readString()!!,
                    source.readInt() != 0

                )
            }

            override fun newArray(size: Int): Array<StatsData?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Any key missing inside a section leaves its field at 0 or an empty string, because optInt
     * and optString fall back to those values.
     */
    constructor(jsonObject: JSONObject) : this() {
        if (keyExists(jsonObject, KEY_SAFE_MILES)) {
            val safeMilesData = getJSONObject(jsonObject, KEY_SAFE_MILES)
            this.currentMiles = safeMilesData.optInt(KEY_CURRENT_MILES)
            this.lastUpdatedDate = safeMilesData.optString(KEY_LAST_UPDATED_DATE)
            this.safeMilesNextMilestone = safeMilesData.optInt(KEY_MILES_NEXT_MILESTONE)
            // miles, abbreviation, both colours and createdDate come from this nested
            // lastMilestone object, not from safeMiles itself.
            val lastMilestoneData = getJSONObject(safeMilesData, KEY_LAST_MILESTONE)
            this.miles = lastMilestoneData.optString(KEY_MILES)
            this.abbreviation = lastMilestoneData.optString(KEY_ABBREVIATION)
            this.innerCircleColor = lastMilestoneData.optString(KEY_INNER_CIRCLE_COLOR)
            this.outerCircleColor = lastMilestoneData.optString(KEY_OUTER_CIRCLE_COLOR)
            this.createdDate = lastMilestoneData.optString(KEY_CREATED_DATE)
            // Stops are read only when safeMiles is present. A response with safeStop but no
            // safeMiles ends up with isEmpty true and hasStops false.
            this.hasStops = keyExists(jsonObject, KEY_SAFE_STOPS)
            if (hasStops) {
                val safeStopsData = getJSONObject(jsonObject, KEY_SAFE_STOPS)
                this.currentStops = safeStopsData.optInt(KEY_CURRENT_STOPS)
                this.safeStopsNextMilesStone = safeStopsData.optInt(KEY_STOPS_NEXT_MILESTONE)
                this.awardDate = safeStopsData.optString(KEY_AWARD_DATE)
            }
        } else {
            // No safe miles section in the response
            this.isEmpty = true
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This field order is the Parcel format. Adding or moving a field means changing
     * createFromParcel the same way, or every later value is read into the wrong field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(currentMiles)
            writeString(lastUpdatedDate)
            writeString(lastMilestone)
            writeString(createdDate)
            writeInt(safeMilesNextMilestone)
            writeString(miles)
            writeString(abbreviation)
            writeString(innerCircleColor)
            writeString(outerCircleColor)
            writeInt(if (hasStops) 1 else 0)
            writeInt(currentStops)
            writeInt(safeStopsNextMilesStone)
            writeString(awardDate)
            writeInt(if (isEmpty) 1 else 0)
        }
    }

}
