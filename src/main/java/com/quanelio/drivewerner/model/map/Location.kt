/*
 * Made empty, from a Parcel, or from a JSON object. The Parcel form is two doubles, latitude then
 * longitude, and they are read back in that order.
 */
package com.quanelio.drivewerner.model.map

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * A latitude/longitude pair from a JSON "location" object. A null object or a missing value gives 0.
 */
class Location : Parcelable {

    var latitude: Double = 0.0
    var longitude: Double = 0.0

    companion object {
        private const val ATTR_LATITUDE = "latitude"
        private const val ATTR_LONGITUDE = "longitude"

        @JvmField
        val CREATOR: Parcelable.Creator<Location> = object : Parcelable.Creator<Location> {
            override fun createFromParcel(source: Parcel): Location = Location(source)
            // The array starts filled with nulls for the Parcel machinery to fill in.
            override fun newArray(size: Int): Array<Location?> = arrayOfNulls(size)
        }
    }

    constructor()

    constructor(parcel: Parcel) : this() {
        this.latitude = parcel.readDouble()
        this.longitude = parcel.readDouble()
    }

    constructor(jsonObject: JSONObject?) : this() {
        // A key that is missing or cannot be read as a number falls back to 0.0, and a null object
        // also gives 0.0, so {"latitude": 41.2} yields (41.2, 0.0).
        this.latitude = jsonObject?.optDouble(ATTR_LATITUDE, 0.0) ?: 0.0
        this.longitude = jsonObject?.optDouble(ATTR_LONGITUDE, 0.0) ?: 0.0
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(this.latitude)
        dest.writeDouble(this.longitude)
    }
}
