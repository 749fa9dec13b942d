/*
 * Uses the same parcel layout as the horizontal name and value model. Two nullable strings are
 * written name first, then value, and Creator reads them back in that order.
 */
package com.quanelio.drivewerner.model.inspection.ui

import android.os.Parcel
import android.os.Parcelable

class TwoTextVerticalUIModel(var name: String?, var value: String?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(value)
    }

    class Creator : Parcelable.Creator<TwoTextVerticalUIModel> {
        override fun createFromParcel(parcel: Parcel): TwoTextVerticalUIModel {
            return TwoTextVerticalUIModel(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<TwoTextVerticalUIModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Parcel rebuilds this type through a static field named exactly CREATOR, which JvmField
         * exposes.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TwoTextVerticalUIModel> = Creator()
    }
}
