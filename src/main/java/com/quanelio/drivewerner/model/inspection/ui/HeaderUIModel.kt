/*
 * Carries a single title string through an Android Parcel so the header can be passed between
 * components.
 */
package com.quanelio.drivewerner.model.inspection.ui

import android.os.Parcel
import android.os.Parcelable

class HeaderUIModel(var title: String) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
    }

    class Creator : Parcelable.Creator<HeaderUIModel> {
        override fun createFromParcel(parcel: Parcel): HeaderUIModel {
            // A null string read back becomes empty because title is non-null. The read must
            // mirror the single string written by writeToParcel.
            return HeaderUIModel(parcel.readString() ?: "")
        }

        override fun newArray(size: Int): Array<HeaderUIModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HeaderUIModel> = Creator()
    }
}
