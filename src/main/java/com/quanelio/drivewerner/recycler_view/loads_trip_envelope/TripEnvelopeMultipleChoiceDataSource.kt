/*
 * A three-choice item with a label, an int value for the current choice, and three choice texts.
 * Its parcel holds the label, then the value, then the three choices, and createFromParcel reads
 * them back in that order. Outside code can attach a listener through onChoiceSelected.
 */
package com.quanelio.drivewerner.recycler_view.loads_trip_envelope

import android.os.Parcel
import android.os.Parcelable

import com.quanelio.drivewerner.recycler_view.DataSource

data class TripEnvelopeMultipleChoiceDataSource(
    val label: String,
    var value: Int,
    val choice1: String,
    val choice2: String,
    val choice3: String
) : DataSource(), Parcelable {
    override fun getType(): Int = 3

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeInt(value)
        parcel.writeString(choice1)
        parcel.writeString(choice2)
        parcel.writeString(choice3)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Declared in the body, so it is left out of equals, hashCode, copy and the parcel; an
     * instance rebuilt from a parcel starts with no listener.
     */
    var onChoiceSelected: OnChoiceSelected ?= null

    companion object CREATOR : Parcelable.Creator<TripEnvelopeMultipleChoiceDataSource> {
        override fun createFromParcel(parcel: Parcel): TripEnvelopeMultipleChoiceDataSource {
            // A null label or choice string makes the as String cast throw.
            return TripEnvelopeMultipleChoiceDataSource(
                parcel.readString() as String,
                parcel.readInt(),
                parcel.readString() as String,
                parcel.readString() as String,
                parcel.readString() as String
            )
        }

        override fun newArray(size: Int): Array<TripEnvelopeMultipleChoiceDataSource?> {
            return arrayOfNulls(size)
        }
    }

    interface OnChoiceSelected {
        fun choiceSelected(value: Int)
    }
}
