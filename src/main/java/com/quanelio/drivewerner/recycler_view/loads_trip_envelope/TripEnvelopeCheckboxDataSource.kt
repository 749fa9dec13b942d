/*
 * A checkbox item with a fixed label and a mutable checked state, stored in a Parcel as the label
 * string followed by 1 or 0 and rebuilt by CREATOR in that same order.
 */
package com.quanelio.drivewerner.recycler_view.loads_trip_envelope

import android.os.Parcel
import android.os.Parcelable

import com.quanelio.drivewerner.recycler_view.DataSource

data class TripEnvelopeCheckboxDataSource(
    val label: String,
    var isChecked: Boolean
) : DataSource(), Parcelable {
    override fun getType(): Int = 7

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeInt(if (isChecked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TripEnvelopeCheckboxDataSource> {
        override fun createFromParcel(parcel: Parcel): TripEnvelopeCheckboxDataSource {
            // Any nonzero int restores as checked, and a null label in the parcel makes the as
            // String cast throw.
            return TripEnvelopeCheckboxDataSource(
                parcel.readString() as String,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<TripEnvelopeCheckboxDataSource?> {
            return arrayOfNulls(size)
        }
    }
}
