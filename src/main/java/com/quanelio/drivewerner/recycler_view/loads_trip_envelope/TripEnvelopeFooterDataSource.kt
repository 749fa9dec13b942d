/*
 * A footer item that carries only a label, written to a Parcel as one string and read back through
 * CREATOR.
 */
package com.quanelio.drivewerner.recycler_view.loads_trip_envelope

import android.os.Parcel
import android.os.Parcelable

import com.quanelio.drivewerner.recycler_view.DataSource

data class TripEnvelopeFooterDataSource(
    val label: String
) : DataSource(), Parcelable {
    override fun getType(): Int = 4

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TripEnvelopeFooterDataSource> {
        override fun createFromParcel(parcel: Parcel): TripEnvelopeFooterDataSource {
            // A null string read back makes the as String cast throw.
            return TripEnvelopeFooterDataSource(
                parcel.readString() as String
            )
        }

        /**
         * Returns an array of the requested size filled with nulls, which the Parcelable.Creator
         * contract expects.
         */
        override fun newArray(size: Int): Array<TripEnvelopeFooterDataSource?> {
            return arrayOfNulls(size)
        }
    }
}
