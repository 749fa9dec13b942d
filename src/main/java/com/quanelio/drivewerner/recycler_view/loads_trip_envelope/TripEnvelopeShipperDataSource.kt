/*
 * Holds one shipper row of the trip envelope list, with a fixed title and flags and an editable
 * name, city and state, and turns it into a Parcel so the row can be restored. writeToParcel and
 * createFromParcel must keep the same order: four strings, then readOnly and topPosition as 1/0
 * ints.
 */
package com.quanelio.drivewerner.recycler_view.loads_trip_envelope

import android.os.Parcel
import android.os.Parcelable

import com.quanelio.drivewerner.recycler_view.DataSource

data class TripEnvelopeShipperDataSource(
    val title: String,
    var name: String,
    var city: String,
    var state: String,
    val readOnly: Boolean,
    val topPosition: Boolean
): DataSource(), Parcelable {

    /**
     * This constant type code differs from the 6 and 5 returned by the split switch and stop
     * items.
     */
    override fun getType(): Int = 9

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(name)
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeInt(if (readOnly) 1 else 0)
        parcel.writeInt(if (topPosition) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TripEnvelopeShipperDataSource> {
        override fun createFromParcel(p: Parcel): TripEnvelopeShipperDataSource {
            return TripEnvelopeShipperDataSource(
                p.readString()!!,
                p.readString()!!,
                p.readString()!!,
                p.readString()!!,
                p.readInt() != 0,
                p.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<TripEnvelopeShipperDataSource?> {
            return arrayOfNulls(size)
        }
    }

}
