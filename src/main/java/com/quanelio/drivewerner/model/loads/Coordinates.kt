/*
 * Groups a gate coordinate with an optional trailer coordinate. Each is parsed from a nested JSON
 * object found by its key constant and written to a Parcel as a nested Parcelable.
 */
package com.quanelio.drivewerner.model.loads

import android.os.Parcel
import android.os.Parcelable
import com.quanelio.drivewerner.model.BaseModel
import org.json.JSONObject

data class Coordinates(
    var gateCoordinates: Coordinate = Coordinate(),
    var trailerCoordinates: Coordinate? = null
) : BaseModel(), Parcelable {

    constructor(jsonObject: JSONObject) : this() {
        gateCoordinates = Coordinate(getJSONObject(jsonObject, KEY_GATE_COORDINATES))
        // The JSON path also sets trailerCoordinates to a Coordinate. Its null default remains
        // only after the no-argument constructor or after reading a parcel that holds null.
        trailerCoordinates = Coordinate(getJSONObject(jsonObject, KEY_TRAILER_COORDINATES))
    }

    class Creator : Parcelable.Creator<Coordinates> {
        override fun createFromParcel(parcel: Parcel): Coordinates {
            // The first parcelable read becomes gateCoordinates and the second becomes
            // trailerCoordinates, matching writeToParcel. The class loader lets the nested
            // Coordinate class be loaded.
            return Coordinates(parcel.readParcelable(Coordinates::class.java.classLoader),
                    parcel.readParcelable(Coordinates::class.java.classLoader))
        }

        override fun newArray(size: Int): Array<Coordinates?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        const val KEY_GATE_COORDINATES = "gateCoordinates"
        const val KEY_TRAILER_COORDINATES = "trailerCoordinates"

        @JvmField
        val CREATOR: Parcelable.Creator<Coordinates> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(gateCoordinates, flags)
        parcel.writeParcelable(trailerCoordinates, flags)
    }
}
