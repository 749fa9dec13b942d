/*
 * An input item with an editable label and value plus a fixed tag. All three go into a Parcel as
 * strings in that order, and CREATOR reads them back in the same order, so reordering one side
 * breaks the other.
 */
package com.quanelio.drivewerner.recycler_view.loads_trip_envelope

import android.os.Parcel
import android.os.Parcelable

import com.quanelio.drivewerner.recycler_view.DataSource

data class TripEnvelopeCustomInputDataSource(
    var label: String,
    var value: String,
    val tag: String
) : DataSource(), Parcelable {
    override fun getType(): Int = 8

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(value)
        parcel.writeString(tag)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TripEnvelopeCustomInputDataSource> {
        override fun createFromParcel(parcel: Parcel): TripEnvelopeCustomInputDataSource {
            // A null string read from the parcel makes the as String cast throw.
            return TripEnvelopeCustomInputDataSource(
                parcel.readString() as String,
                parcel.readString() as String,
                parcel.readString() as String
            )
        }

        override fun newArray(size: Int): Array<TripEnvelopeCustomInputDataSource?> {
            return arrayOfNulls(size)
        }
    }
}
