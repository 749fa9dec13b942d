/*
 * Pairs one reservation with one location, built either from the two nested objects of a JSON
 * object or from a parcel. The coordinate checks treat a point as usable only when both latitude
 * and longitude are nonzero. writeToParcel writes the reservation and then the location, and
 * Creator reads them back in that same order, so the two methods must stay in step.
 */
package com.quanelio.drivewerner.model.loads

import android.os.Parcel
import android.os.Parcelable
import com.quanelio.drivewerner.model.BaseModel
import org.json.JSONObject

data class LoadModelTrailerReservation(
        var reservation: LoadModelReservation = LoadModelReservation(),
        var location: LoadModelLocation = LoadModelLocation()) : BaseModel(), Parcelable {

    constructor(jsonObject: JSONObject) : this() {
        reservation = LoadModelReservation(getJSONObject(jsonObject, KEY_RESERVATION))
        location = LoadModelLocation(getJSONObject(jsonObject, KEY_LOCATION))
    }

    /**
     * Trailer coordinates are nullable, and null yields false; for example (0.0, 12.5) also counts
     * as absent because both values must be nonzero.
     */
    fun hasTrailerCoordinates(): Boolean {
        return location.coordinates.trailerCoordinates?.let { trailerCoordinates ->
            (trailerCoordinates.latitude != 0.0) && (trailerCoordinates.longitude != 0.0)
        } ?: run { false }
    }

    /**
     * Gate coordinates are read without a null check and use the same both-nonzero rule.
     */
    fun hasGateCoordinates(): Boolean {
        return location.coordinates.gateCoordinates.let { gateCoordinates ->
            (gateCoordinates.latitude != 0.0) && (gateCoordinates.longitude != 0.0)
        }
    }

    fun hasAnyCoordinates(): Boolean {
        return hasTrailerCoordinates() || hasGateCoordinates()
    }

    fun isActive(): Boolean {
        // The match ignores case, so "ACTIVE" and "active" both count as active.
        return reservation.status.equals("Active", true)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nested model writes its own fields, and Creator reads them back in this same order.
        reservation.writeToParcel(parcel, 0)
        location.writeToParcel(parcel, 0)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()

        const val KEY_RESERVATION = "reservation"
        const val KEY_LOCATION = "location"
    }

    class Creator : Parcelable.Creator<LoadModelTrailerReservation> {
        override fun createFromParcel(parcel: Parcel): LoadModelTrailerReservation {
            // Reads follow the write order: reservation first, then location.
            return LoadModelTrailerReservation(
                    reservation = LoadModelReservation.CREATOR.createFromParcel(parcel),
                    location = LoadModelLocation.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<LoadModelTrailerReservation?> {
            return arrayOfNulls(size)
        }
    }
}
