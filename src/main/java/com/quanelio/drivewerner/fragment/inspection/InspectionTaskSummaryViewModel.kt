/*
 * Holds the ok, issue and skipped counts for an inspection task summary and makes them Parcelable
 * so they can travel in a Bundle.
 */
package com.quanelio.drivewerner.fragment.inspection

import android.os.Parcel
import android.os.Parcelable

class InspectionTaskSummaryViewModel(
    var okCount: Int,
    var issueCount: Int,
    var skippedCount: Int,
) : Parcelable {
    /**
     * Reads the three ints in the order writeToParcel writes them; changing either order alone
     * mixes up the counts.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(okCount)
        parcel.writeInt(issueCount)
        parcel.writeInt(skippedCount)
    }

    override fun describeContents(): Int {
        // Zero means the parcel carries no file descriptors.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InspectionTaskSummaryViewModel> {
        override fun createFromParcel(parcel: Parcel): InspectionTaskSummaryViewModel {
            return InspectionTaskSummaryViewModel(parcel)
        }

        override fun newArray(size: Int): Array<InspectionTaskSummaryViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
