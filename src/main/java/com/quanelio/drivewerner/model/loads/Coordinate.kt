/*
 * Holds a latitude and longitude pair. It can be built from defaults, from JSON or from a Parcel,
 * and it writes itself back to a Parcel as two doubles.
 */
package com.quanelio.drivewerner.model.loads

import android.os.Parcel
import android.os.Parcelable
import com.quanelio.drivewerner.model.BaseModel
import org.json.JSONObject

data class Coordinate(
    var latitude: Double = 0.0,
    var longitude: Double = 0.0
) : BaseModel(), Parcelable {

    constructor(jsonObject: JSONObject) : this() {
        // optDouble falls back to 0.0 for a missing or non-numeric key, so an empty object yields
        // (0.0, 0.0).
        latitude = jsonObject.optDouble(KEY_LATITUDE, 0.0)
        longitude = jsonObject.optDouble(KEY_LONGITUDE, 0.0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    /**
     * Reads latitude, then longitude, in the order writeToParcel writes them. Changing the order
     * on only one side would swap the two values.
     */
    constructor(source: Parcel) : this(source.readDouble(), source.readDouble())

    companion object {

        const val KEY_LATITUDE = "latitude"
        const val KEY_LONGITUDE = "longitude"

        @JvmField
        val CREATOR: Parcelable.Creator<Coordinate> = object : Parcelable.Creator<Coordinate> {
            override fun createFromParcel(source: Parcel): Coordinate = Coordinate(source)
            override fun newArray(size: Int): Array<Coordinate?> = arrayOfNulls(size)
        }
    }
}
