/*
 * Holds a yes/no question item (title, description, the two answer labels, an answer that can be
 * unset, and an id) and flattens it to and from an Android Parcel. writeToParcel and
 * createFromParcel must agree on one order: four strings, then the optional answer, then id.
 * Because this is not a data class, two instances are equal only if they are the same object.
 */
package com.quanelio.drivewerner.recycler_view.loads_site_feedback

import android.os.Parcel
import android.os.Parcelable

import com.quanelio.drivewerner.recycler_view.DataSource

class SiteFeedbackYesNoDataSource(
    val title: String,
    val description: String,
    val yesText: String,
    val noText: String,
    var isYes: Boolean?,
    val id: Int
) : DataSource(), Parcelable {
    override fun getType(): Int = 1

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(yesText)
        parcel.writeString(noText)
        // presence flag, followed by the value only when it is set
        isYes?.also {
            parcel.writeInt(1)
            // compareTo(false) yields 1 for true and 0 for false, which createFromParcel turns
            // back into a Boolean with != 0.
            parcel.writeInt(it.compareTo(false))
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeInt(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SiteFeedbackYesNoDataSource> {
        override fun createFromParcel(parcel: Parcel): SiteFeedbackYesNoDataSource {
            // Reads in write order: ints 1,0 give false, 1,1 give true, and a lone 0 gives null
            // without reading a second int. A null string makes the as String cast throw.
            return SiteFeedbackYesNoDataSource(
                parcel.readString() as String,
                parcel.readString() as String,
                parcel.readString() as String,
                parcel.readString() as String,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<SiteFeedbackYesNoDataSource?> {
            return arrayOfNulls(size)
        }
    }
}
