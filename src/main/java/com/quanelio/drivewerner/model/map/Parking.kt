/*
 * Holds one parking site's availability data. It is built either from a JSON object or from a
 * Parcel, and can be written back to a Parcel to pass between Android components. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them: five strings, the
 * open flag as a byte, location, address, then the timestamp. Reordering one side without the
 * other shifts every later field.
 */
package com.quanelio.drivewerner.model.map

import android.os.Parcel
import android.os.Parcelable
import com.quanelio.drivewerner.model.orientation.Address
import org.json.JSONObject

class Parking : Parcelable {

    var siteId: String = ""
    var name: String = ""
    /**
     * Spot counts stay as strings because optString gives an empty string for a missing key
     * instead of failing or inventing a zero.
     */
    var availableParkingSpot: String = ""
    var totalParking: String = ""
    var trend: String = ""
    var location: Location = Location()
    var address: Address = Address()
    var timeStamp: String = ""
    var open: Boolean = false

    companion object {
        private const val ATTR_SITE_ID = "siteId"
        private const val ATTR_NAME = "name"
        private const val ATTR_AVAILIBLE_PARKING_SPOT = "availableParkingSpots"
        private const val ATTR_TOTAL_PARKING_SPOT = "totalParkingSpots"
        private const val ATTR_TREND = "trend"
        private const val ATTR_OPEN = "open"
        private const val ATTR_LOCATION = "location"
        private const val ATTR_ADDRESS = "address"
        private const val ATTR_TIME_STAMP = "lastUpdatedDatetime"

        @JvmField
        val CREATOR: Parcelable.Creator<Parking> = object : Parcelable.Creator<Parking> {
            override fun createFromParcel(source: Parcel): Parking = Parking(source)
            override fun newArray(size: Int): Array<Parking?> = arrayOfNulls(size)
        }
    }

    constructor() {
    }

    /**
     * A null string or parcelable falls back to the same empty default the field initializers use.
     */
    constructor(parcel: Parcel) : this() {
        this.siteId = parcel.readString() ?: ""
        this.name = parcel.readString() ?: ""
        this.availableParkingSpot = parcel.readString() ?: ""
        this.totalParking = parcel.readString() ?: ""
        this.trend = parcel.readString() ?: ""
        // Any nonzero byte reads as open; writeToParcel only ever writes 1 or 0.
        this.open = parcel.readByte().toInt() != 0
        this.location = parcel.readParcelable<Location>(Location::class.java.classLoader) ?: Location()
        this.address = parcel.readParcelable<Address>(Address::class.java.classLoader) ?: Address()
        this.timeStamp = parcel.readString() ?: ""
    }

    /**
     * Missing scalar keys give empty strings or false, but getJSONObject throws JSONException when
     * location or address is absent or is not an object.
     */
    constructor(jsonObject: JSONObject) : this() {
        this.siteId = jsonObject.optString(ATTR_SITE_ID)
        this.name = jsonObject.optString(ATTR_NAME)
        this.availableParkingSpot = jsonObject.optString(ATTR_AVAILIBLE_PARKING_SPOT)
        this.totalParking = jsonObject.optString(ATTR_TOTAL_PARKING_SPOT)
        this.trend = jsonObject.optString(ATTR_TREND)
        this.open = jsonObject.optBoolean(ATTR_OPEN)
        this.location = Location(jsonObject.getJSONObject(ATTR_LOCATION))
        this.address = Address(jsonObject.getJSONObject(ATTR_ADDRESS), "")
        this.timeStamp = jsonObject.optString(ATTR_TIME_STAMP)
    }

    override fun describeContents(): Int {
        // Zero means the parcel holds no file descriptors.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.siteId)
        dest.writeString(this.name)
        dest.writeString(this.availableParkingSpot)
        dest.writeString(this.totalParking)
        dest.writeString(this.trend)
        // Stored as one byte, 1 for open and 0 for closed, at the position where the Parcel
        // constructor reads it back.
        dest.writeByte(if (this.open) 1.toByte() else 0.toByte())
        dest.writeParcelable(this.location, flags)
        dest.writeParcelable(this.address, flags)
        dest.writeString(this.timeStamp)
    }
}
