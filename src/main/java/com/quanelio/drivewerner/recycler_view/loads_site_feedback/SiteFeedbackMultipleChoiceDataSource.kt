/*
 * Carries one multiple-choice feedback question (title, description, choice texts, selected index
 * and an id) as a list row that can be written to and rebuilt from a Parcel.
 */
package com.quanelio.drivewerner.recycler_view.loads_site_feedback

import android.os.Parcel
import android.os.Parcelable
import com.quanelio.drivewerner.recycler_view.DataSource

class SiteFeedbackMultipleChoiceDataSource constructor(val title: String, val description: String, val choices: List<String>, var selectedIdx: Int, val id: Int) : DataSource(), Parcelable {
    override fun getType() = 6

    /**
     * Reads title, description, the choice list, selectedIdx, then id, the same order
     * writeToParcel uses; selectedIdx and id are both Ints, so swapping them would not fail on
     * reading but would restore each value into the other field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList()!!,
        parcel.readInt(),
        parcel.readInt()
    ) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeStringList(choices)
        parcel.writeInt(selectedIdx)
        parcel.writeInt(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SiteFeedbackMultipleChoiceDataSource> {
        override fun createFromParcel(parcel: Parcel): SiteFeedbackMultipleChoiceDataSource {
            return SiteFeedbackMultipleChoiceDataSource(parcel)
        }

        override fun newArray(size: Int): Array<SiteFeedbackMultipleChoiceDataSource?> {
            return arrayOfNulls(size)
        }
    }
}
