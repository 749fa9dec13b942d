/*
 * A labelled text field item with an editable value and settings fixed at construction: input
 * type, character limit, all-caps and last-item flags. The settings are private, so outside code
 * cannot read them, but they are still written to the Parcel. The layout is two strings, then four
 * ints with booleans as 1 or 0, and createFromParcel must read them in that exact order.
 */
package com.quanelio.drivewerner.recycler_view.loads_trip_envelope

import android.os.Parcel
import android.os.Parcelable
import android.text.InputType.TYPE_CLASS_TEXT

import com.quanelio.drivewerner.recycler_view.DataSource

data class TripEnvelopeInfoDataSource(
    val label: String,
    var value: String,
    private val inputType: Int = TYPE_CLASS_TEXT,
    private val charLimit: Int = -1,
    private val allCaps: Boolean = false,
    private val isLast: Boolean = false
) : DataSource(), Parcelable  {
    override fun getType(): Int = 10

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(value)
        parcel.writeInt(inputType)
        parcel.writeInt(charLimit)
        parcel.writeInt(if (allCaps) 1 else 0)
        parcel.writeInt(if (isLast) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TripEnvelopeInfoDataSource> {
        override fun createFromParcel(parcel: Parcel): TripEnvelopeInfoDataSource {
            // Any nonzero int restores true for allCaps and isLast, and a null label or value
            // makes the as String cast throw.
            return TripEnvelopeInfoDataSource(
                parcel.readString() as String,
                parcel.readString() as String,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<TripEnvelopeInfoDataSource?> {
            return arrayOfNulls(size)
        }
    }
}
