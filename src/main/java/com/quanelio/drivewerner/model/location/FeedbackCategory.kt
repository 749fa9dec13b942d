/*
 * Holds a feedback category's display name and identifier, filled either from a JSON object or
 * from a Parcel. toString returns only the name, so any list that shows it displays the name
 * alone.
 */
package com.quanelio.drivewerner.model.location

import android.os.Parcel
import android.os.Parcelable

import com.quanelio.drivewerner.model.BaseModel

import org.json.JSONObject

data class FeedbackCategory(
    var name: String = "",
    var identifier: String = ""
) : BaseModel(), Parcelable {
    /**
     * Creates new FeedbackCategory class
     *
     * @param jsonObject - json object to build feedback category from
     */
    constructor(jsonObject: JSONObject) : this() {
        // Delegating to this() first gives both fields their empty-string defaults before they are
        // overwritten from the JSON keys.
        name = getString(jsonObject, KEY_NAME)
        identifier = getString(jsonObject, KEY_IDENTIFIER)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return name
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(identifier)
    }

    companion object {
        const val KEY_NAME = "name"
        const val KEY_IDENTIFIER = "identifier"

        @JvmField
        val CREATOR = object : Parcelable.Creator<FeedbackCategory> {
            override fun createFromParcel(parcel: Parcel): FeedbackCategory {
                // Reads name then identifier, the same order writeToParcel writes them; the !!
                // throws if either string comes back null.
                return FeedbackCategory(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<FeedbackCategory?> {
                return arrayOfNulls(size)
            }
        }
    }
}
