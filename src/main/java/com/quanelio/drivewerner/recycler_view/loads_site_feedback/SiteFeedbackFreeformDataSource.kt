/*
 * Carries one free-text feedback question (its title, description, typed answer and id) as a list
 * row that can be written to and restored from a Parcel.
 */
package com.quanelio.drivewerner.recycler_view.loads_site_feedback

import android.os.Parcel
import android.os.Parcelable
import com.quanelio.drivewerner.recycler_view.DataSource

class SiteFeedbackFreeformDataSource constructor(val title: String, val description: String, var answer: String, val id: Int) : DataSource(), Parcelable {
    override fun getType() = 8

    /**
     * Values are read back in the exact order writeToParcel writes them, three strings then the
     * id; because all three strings share a type, swapping the order on either side would still
     * read without error but put each value into the wrong field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(answer)
        parcel.writeInt(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SiteFeedbackFreeformDataSource> {
        override fun createFromParcel(parcel: Parcel): SiteFeedbackFreeformDataSource {
            return SiteFeedbackFreeformDataSource(parcel)
        }

        override fun newArray(size: Int): Array<SiteFeedbackFreeformDataSource?> {
            return arrayOfNulls(size)
        }
    }
}
