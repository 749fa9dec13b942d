/*
 * Pairs an expense category with an optional amount and a display name, and moves it between
 * Android parcels field by field; it is also Serializable for Java serialization.
 */
package com.quanelio.drivewerner.model.loads

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

data class TripEnvelopeExpense(
    val category: TripEnvelopeExpenseCategory,
    var value: Double?,
    var categoryName: String = ""
) : Parcelable, Serializable {

    /**
     * Reads the category by its enum name, then a presence int that decides whether a double
     * follows, then categoryName, in the order writeToParcel uses; an unknown name makes valueOf
     * throw.
     */
    constructor(parcel: Parcel) : this(
        TripEnvelopeExpenseCategory.valueOf(parcel.readString()!!),
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(category.name)

        // presence flag followed by the value, since value is nullable
        value?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: run {
            parcel.writeInt(0)
        }

        parcel.writeString(categoryName)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR: Parcelable.Creator<TripEnvelopeExpense> {
        override fun createFromParcel(parcel: Parcel): TripEnvelopeExpense = TripEnvelopeExpense(parcel)

        override fun newArray(size: Int): Array<TripEnvelopeExpense?> = arrayOfNulls(size)
    }
}
