/*
 * Holds a nullable name and value and writes them to a Parcel as two strings. Creator reads them
 * back in the same order.
 */
package com.quanelio.drivewerner.model.inspection.ui

import android.os.Parcel
import android.os.Parcelable

class TwoTextUIModel(var name: String?, var value: String?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(value)
    }

    class Creator : Parcelable.Creator<TwoTextUIModel> {
        override fun createFromParcel(parcel: Parcel): TwoTextUIModel {
            // Arguments are evaluated left to right, so the first string read becomes name and the
            // second becomes value, matching writeToParcel. Nulls pass through unchanged.
            return TwoTextUIModel(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<TwoTextUIModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TwoTextUIModel> = Creator()
    }
}
