/*
 * Holds one load reservation (reservation, trailer, truck and trip identifiers, status, a
 * trailer-tracking flag, and start and end times), filled either from JSON through the BaseModel
 * getters or rebuilt from a Parcel. The eight fields go into and out of the Parcel in one fixed
 * order, so adding or moving a field means changing writeToParcel and Creator.createFromParcel
 * together.
 */
package com.quanelio.drivewerner.model.loads

import android.os.Parcel
import android.os.Parcelable
import com.quanelio.drivewerner.model.BaseModel
import org.json.JSONObject

data class LoadModelReservation(
	var reservationNumber: String = "",
	var trailerNumber: String = "",
	var status: String = "",
	var truckNumber: String = "",
	var trailerTracking: Boolean = false,
	var tripId: String = "",
	var reservationStartDatatime: String = "",
	var reservationEndDatetime: String = ""
) : BaseModel(), Parcelable {

	/**
	 * Begins with every field at its default and replaces each one from the JSON object by its
	 * companion key; only trailerTracking is read with getBoolean.
	 */
	constructor(jsonObject: JSONObject) : this() {
		jsonObject.let {
			this.reservationNumber = getString(it, KEY_RESERVATION_NUMBER)
			this.trailerNumber = getString(it, KEY_TRAILER_NUMBER)
			this.status = getString(it, KEY_STATUS)
			this.truckNumber = getString(it, KEY_TRUCK_NUMBER)
			this.trailerTracking = getBoolean(it, KEY_TRAILER_TRACKING)
			this.tripId = getString(it, KEY_TRIP_ID)
			this.reservationStartDatatime = getString(it, KEY_RESEVATION_START_DATE_TIME)
			this.reservationEndDatetime = getString(it, KEY_RESEVATION_END_DATE_TIME)

		}
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(reservationNumber)
		parcel.writeString(trailerNumber)
		parcel.writeString(status)
		parcel.writeString(truckNumber)
		// The flag is stored as an int, true as 1 and false as 0; the Creator treats any nonzero
		// value as true.
		parcel.writeInt(if (trailerTracking) { 1 } else { 0 })
		parcel.writeString(tripId)
		parcel.writeString(reservationStartDatatime)
		parcel.writeString(reservationEndDatetime)
	}

	override fun describeContents(): Int {
		return 0
	}

	class Creator : Parcelable.Creator<LoadModelReservation> {
		override fun createFromParcel(parcel: Parcel): LoadModelReservation {
			// Arguments follow constructor order, which equals write order; any string read back
			// as null becomes an empty string.
			return LoadModelReservation(parcel.readString() ?: "",
					parcel.readString() ?: "",
					parcel.readString() ?: "",
					parcel.readString() ?: "",
					parcel.readInt() != 0,
					parcel.readString() ?: "",
					parcel.readString() ?: "",
					parcel.readString() ?: "")

		}

		override fun newArray(size: Int): Array<LoadModelReservation?> {
			return arrayOfNulls(size)
		}
	}

	companion object {
		const val KEY_RESERVATION_NUMBER = "reservationNumber"
		const val KEY_TRAILER_NUMBER = "trailerNumber"
		const val KEY_STATUS = "status"
		const val KEY_TRUCK_NUMBER = "truckNumber"
		const val KEY_TRAILER_TRACKING = "trailerTracking"
		const val KEY_TRIP_ID = "tripId"
		const val KEY_RESEVATION_START_DATE_TIME = "reservationStartDateTime"
		const val KEY_RESEVATION_END_DATE_TIME = "reservationEndDateTime"

		@JvmField
		val CREATOR: Parcelable.Creator<LoadModelReservation> = Creator()
	}

}
