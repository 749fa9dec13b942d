/*
 * Holds one load location (last update time, address, driver note and coordinates), built either
 * from a JSON object through the BaseModel getters or rebuilt from a Parcel. writeToParcel and
 * Creator.createFromParcel must stay in lockstep, because the Creator reads the four fields back
 * positionally.
 */
package com.quanelio.drivewerner.model.loads

import android.os.Parcel
import android.os.Parcelable
import com.quanelio.drivewerner.model.BaseModel
import com.quanelio.drivewerner.model.orientation.Address
import org.json.JSONObject

data class LoadModelLocation(
	var lastUpdatedDatetime : String ="",
	var address : Address = Address(),
	var driverNote : String = "",
	var coordinates : Coordinates = Coordinates())
	: BaseModel(), Parcelable {
	/**
	 * Starts from the all-default primary constructor, then overwrites each field from the JSON
	 * object by its companion key; address and coordinates are parsed from their own nested
	 * objects.
	 */
	constructor(jsonObject: JSONObject) : this() {
		jsonObject.let {
			this.lastUpdatedDatetime = getString(it, KEY_LAST_UPDATED_DATE_TIME)
			this.address = Address(getJSONObject(it, KEY_ADDRESS), "")
			this.driverNote = getString(it, KEY_DRIVER_NOTE)
			this.coordinates = Coordinates(getJSONObject(it, KEY_COORDINATES))
		}
	}
	/**
	 * Field order here must match the reads in Creator.createFromParcel. Coordinates is written
	 * directly, with no type marker, so only Coordinates.CREATOR.createFromParcel can read it back.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		   parcel.writeString(lastUpdatedDatetime)
		   parcel.writeParcelable(address,flags)
		   parcel.writeString(driverNote)
		   coordinates.writeToParcel(parcel,0)
	}
	override fun describeContents(): Int {
		return 0
	}
	class Creator : Parcelable.Creator<LoadModelLocation> {
		override fun createFromParcel(parcel: Parcel): LoadModelLocation {
			// A null string or address read back falls back to its empty default.
			return LoadModelLocation(
			parcel.readString() ?: "",
			parcel.readParcelable<Address>(LoadModelLocation::class.java.classLoader) ?: Address(),
			parcel.readString() ?: "",
			Coordinates.CREATOR.createFromParcel(parcel))

		}
		
		override fun newArray(size: Int): Array<LoadModelLocation?> {
			return arrayOfNulls(size)
		}
	}
	companion object {
		const val KEY_LAST_UPDATED_DATE_TIME = "lastUpdatedDatetime"
		const val KEY_ADDRESS = "address"
		const val KEY_DRIVER_NOTE = "driverNote"
		const val KEY_COORDINATES = "coordinates"

		@JvmField
		val CREATOR: Parcelable.Creator<LoadModelLocation> = Creator()
	}

}
