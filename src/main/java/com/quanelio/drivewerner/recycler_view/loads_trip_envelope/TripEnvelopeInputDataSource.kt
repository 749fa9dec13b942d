/*
 * A labelled text input item with an editable value and public, fixed settings for input type,
 * character limit, all-caps and last position. writeToParcel stores two strings, then four ints
 * with booleans as 1 or 0, and createFromParcel reads them back in that order, so a change to one
 * side must be made on the other too.
 */
package com.quanelio.drivewerner.recycler_view.loads_trip_envelope

import android.os.Parcel
import android.os.Parcelable
import android.text.InputType.TYPE_CLASS_TEXT

import com.quanelio.drivewerner.recycler_view.DataSource

data class TripEnvelopeInputDataSource(
    val label: String,
    var value: String,
    val inputType: Int = TYPE_CLASS_TEXT,
    val charLimit: Int = -1,
    val allCaps: Boolean = false,
    val isLast: Boolean = false
) : DataSource(), Parcelable {
    override fun getType(): Int = 1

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

    companion object CREATOR : Parcelable.Creator<TripEnvelopeInputDataSource> {
        override fun createFromParcel(parcel: Parcel): TripEnvelopeInputDataSource {
            // Any nonzero int restores true for allCaps and isLast, and a null label or value
            // makes the as String cast throw.
            return TripEnvelopeInputDataSource(
                parcel.readString() as String,
                parcel.readString() as String,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<TripEnvelopeInputDataSource?> {
            return arrayOfNulls(size)
        }
    }
}
