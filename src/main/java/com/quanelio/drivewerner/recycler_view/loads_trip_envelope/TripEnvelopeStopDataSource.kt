/*
 * Describes one stop row: title, city, state, a readOnly flag, the delete button's visibility and
 * a routeLine flag, and round-trips it through a Parcel. The click listener lives only in memory,
 * so it is always null after createFromParcel because its parcel slot only ever holds null.
 */
package com.quanelio.drivewerner.recycler_view.loads_trip_envelope

import android.os.Parcel
import android.os.Parcelable
import android.view.View

import com.quanelio.drivewerner.recycler_view.DataSource

data class TripEnvelopeStopDataSource(
    var title: String,
    var city: String,
    var state: String,
    var readOnly: Boolean = false,
    val showDelete: Int = View.GONE,
    val routeLine: Boolean = false,
    val deleteClickListener: View.OnClickListener? = null
): DataSource(), Parcelable {

    override fun getType(): Int = 5

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeInt(if (readOnly) 1 else 0)
        // showDelete is stored as the raw int of a View visibility constant, with View.GONE as the
        // default.
        parcel.writeInt(showDelete)
        parcel.writeInt(if (routeLine) 1 else 0)
        // The listener cannot be parcelled, so a null slot is written last in its place and
        // createFromParcel must read it last too, after the three ints.
        parcel.writeValue(null)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TripEnvelopeStopDataSource> {
        /**
         * Fields are read in the order they were written. The non-null assertions throw if any
         * string slot held null.
         */
        override fun createFromParcel(p: Parcel): TripEnvelopeStopDataSource = TripEnvelopeStopDataSource(
            p.readString()!!,
            p.readString()!!,
            p.readString()!!,
            p.readInt() != 0,
            p.readInt(),
            p.readInt() != 0,
            p.readValue(View.OnClickListener::class.java.classLoader) as View.OnClickListener?
        )
        override fun newArray(size: Int): Array<TripEnvelopeStopDataSource?> = arrayOfNulls(size)
    }

}
