/*
 * Carries the site name, two address lines and a rating for the header row of the feedback list,
 * with Parcel support so the row can be saved and rebuilt.
 */
package com.quanelio.drivewerner.recycler_view.loads_site_feedback

import android.os.Parcel
import android.os.Parcelable
import com.quanelio.drivewerner.recycler_view.DataSource

class SiteFeedbackHeaderDataSource(val name: String, val address1: String, val address2: String, var rating: Float) : DataSource(), Parcelable {
    override fun getType() = 0

    /**
     * Must read name, address1, address2, then rating, matching writeToParcel; rating is the only
     * var, so it is the only field that can change after construction.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readFloat()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(address1)
        parcel.writeString(address2)
        parcel.writeFloat(rating)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SiteFeedbackHeaderDataSource> {
        override fun createFromParcel(parcel: Parcel): SiteFeedbackHeaderDataSource {
            return SiteFeedbackHeaderDataSource(parcel)
        }

        override fun newArray(size: Int): Array<SiteFeedbackHeaderDataSource?> {
            return arrayOfNulls(size)
        }
    }
}
