/*
 * Carries two point values as strings. It is built from a JSON object or a Parcel and written back
 * to a Parcel in the same two-string order.
 */
package com.quanelio.drivewerner.model.safety

import android.os.Parcel
import android.os.Parcelable
import com.quanelio.drivewerner.model.BaseModel
import org.json.JSONObject

data class Summary(
    var totalPoints: String = "",
    var projectedPoints: String = ""

) : BaseModel(), Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Summary> = object : Parcelable.Creator<Summary> {
            override fun createFromParcel(source: Parcel): Summary {
                return Summary(source)
            }

            override fun newArray(size: Int): Array<Summary?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Reads totalPoints and then projectedPoints, matching writeToParcel. A null read becomes an
     * empty string so the non-null fields stay valid.
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "", source.readString() ?: ""
    )

    /**
     * Starts from the empty-string defaults and fills both fields through the base class getString
     * helper.
     */
    constructor(jsonObject: JSONObject) : this() {

        this.totalPoints = getString(jsonObject, "totalPoints")
        this.projectedPoints = getString(jsonObject, "projectedPoints")

    }


    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must stay totalPoints and then projectedPoints to match the Parcel
     * constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.totalPoints)
        dest.writeString(this.projectedPoints)

    }


}
