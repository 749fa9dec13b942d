/*
 * Holds a customer's name and address for a trip envelope and converts it two ways: to a
 * JSONObject through jsonObject, and to and from an Android Parcel through writeToParcel and the
 * parcel constructor, which must read the fields in the same order they are written.
 */
package com.quanelio.drivewerner.model.loads

import android.os.Parcel
import android.os.Parcelable

import com.quanelio.drivewerner.model.BaseModel
import com.quanelio.drivewerner.model.orientation.Address

import org.json.JSONException
import org.json.JSONObject

data class TripEnvelopeCustomer(
    var name: String,
    val location: Address
) : BaseModel(), Parcelable {

    /**
     * Reads name and then location, matching writeToParcel; a null in either field throws through
     * the !! operator.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable(TripEnvelopeCustomer::class.java.classLoader)!!
    )

    @Throws(JSONException::class)
    override fun jsonObject(): JSONObject {
        return JSONObject().apply {
            put("name", name)
            put("location", location.jsonObject())
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeParcelable(location, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TripEnvelopeCustomer> {
        override fun createFromParcel(parcel: Parcel): TripEnvelopeCustomer = TripEnvelopeCustomer(parcel)

        override fun newArray(size: Int): Array<TripEnvelopeCustomer?> = arrayOfNulls(size)
    }
}
