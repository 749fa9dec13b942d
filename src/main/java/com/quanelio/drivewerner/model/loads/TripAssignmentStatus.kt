/*
 * Holds a boolean status and a message, built from a JSON object or from a parcel. In the parcel,
 * the status is stored as an int followed by the message string, and Creator reads the same two
 * values in that order.
 */
package com.quanelio.drivewerner.model.loads

import android.os.Parcel
import android.os.Parcelable
import com.quanelio.drivewerner.model.BaseModel
import org.json.JSONObject

data class TripAssignmentStatus(
        var status: Boolean = false,
        var message: String = "") : BaseModel(), Parcelable {

    constructor(jsonStatus: JSONObject) : this() {
        this.status = getBoolean(jsonStatus, KEY_STATUS)
        this.message = getString(jsonStatus, KEY_MESSAGE)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A Boolean is stored as 1 or 0, and createFromParcel turns any nonzero int back into
        // true.
        parcel.writeInt(if (status) 1 else 0)
        parcel.writeString(message)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()

        const val KEY_STATUS = "status"
        const val KEY_MESSAGE = "message"
    }

    class Creator : Parcelable.Creator<TripAssignmentStatus> {
        override fun createFromParcel(parcel: Parcel): TripAssignmentStatus {
            // The int must be read before the string to match writeToParcel; the !! throws
            // NullPointerException if a null string was written.
            return TripAssignmentStatus(
                    status = parcel.readInt() != 0,
                    message = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<TripAssignmentStatus?> {
            return arrayOfNulls(size)
        }
    }
}
