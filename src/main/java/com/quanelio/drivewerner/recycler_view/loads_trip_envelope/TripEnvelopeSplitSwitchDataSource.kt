/*
 * Backs a split on/off switch row whose selected state can change while it lives, with an optional
 * listener for check changes. Only selected goes into the Parcel, so the restored copy is rebuilt
 * through the one-argument constructor and has no listener.
 */
package com.quanelio.drivewerner.recycler_view.loads_trip_envelope

import android.os.Parcel
import android.os.Parcelable
import android.widget.CompoundButton

import com.quanelio.drivewerner.recycler_view.DataSource

data class TripEnvelopeSplitSwitchDataSource(
    var selected: Boolean,
    val changeListener: CompoundButton.OnCheckedChangeListener? = null
) : DataSource(), Parcelable {

    override fun getType() = 6

    constructor(source: Parcel) : this(
        source.readBoolean()
    )

    /**
     * with(dest) returns the Unit from writeBoolean, which matches what writeToParcel returns.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeBoolean(selected)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TripEnvelopeSplitSwitchDataSource> =
            object : Parcelable.Creator<TripEnvelopeSplitSwitchDataSource> {
                override fun createFromParcel(source: Parcel): TripEnvelopeSplitSwitchDataSource =
                    TripEnvelopeSplitSwitchDataSource(source)
                override fun newArray(size: Int): Array<TripEnvelopeSplitSwitchDataSource?> = arrayOfNulls(size)
            }
    }
}
