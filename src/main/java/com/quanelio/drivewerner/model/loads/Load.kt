/*
 * Load holds one trip: its ID, customer, stop locations, segments, deadhead addresses and optional
 * trailer reservation and location. It can be built empty, from a trip ID and customer name, or
 * from a JSON object read through BaseModel helpers using the KEY_ constants. It is passed between
 * Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must handle the
 * fields in the same order. Each nullable nested object is preceded by an int flag, and each list
 * by its element count.
 */
package com.quanelio.drivewerner.model.loads

import android.os.Parcel
import android.os.Parcelable

import com.quanelio.drivewerner.model.BaseModel
import com.quanelio.drivewerner.model.orientation.Address

import org.json.JSONObject

data class Load(
    var tripID: String = "",
    var tripCustomer: TripCustomer = TripCustomer(""),
    var shipperOrder: String = "",
    var trailerReservation: LoadModelTrailerReservation? = null,
    var location: LoadModelLocation? = null,
    var isSplitTrip: Boolean = false,
    var split: Int = 0,
    var tripType: Int = 0,
    var deadheads: ArrayList<Address> = arrayListOf(),
    var tripSegments: ArrayList<TripSegment> = arrayListOf(),
    var shipper: StopLocation = StopLocation(JSONObject()),
    var receiver: StopLocation = StopLocation(JSONObject())
) : BaseModel(), Parcelable {

    companion object {
        const val KEY_TRIP_ID = "tripId"
        const val KEY_CUSTOMER = "customer"
        const val KEY_SHIPPER_ORDER = "shipperOrder"
        const val KEY_TRAILER_RESERVATION = "trailerReservation"
        const val KEY_LOAD_MODEL_LOCATION = "location"
        const val KEY_IS_SPLIT_TRIP = "isSplitTrip"
        const val KEY_SPLIT = "split"
        const val KEY_TRIP_TYPE = "tripType"
        const val KEY_DEADHEADS = "deadheads"
        const val KEY_SEGMENTS = "segments"
        const val KEY_SHIPPER = "shipper"
        const val KEY_RECEIVER = "receiver"

        @JvmField
        val CREATOR: Parcelable.Creator<Load> = object : Parcelable.Creator<Load> {
            // Reads fields in exactly the order writeToParcel writes them, so a change to one
            // method must be mirrored in the other. Otherwise every later field is read from the
            // wrong bytes.
            override fun createFromParcel(`in`: Parcel): Load {
                return Load(
                    `in`.readString()!!,
                    `in`.readParcelable<TripCustomer>(Load::class.java.classLoader)!!,
                    `in`.readString()!!,
                    if (`in`.readInt() != 0) LoadModelTrailerReservation.CREATOR.createFromParcel(`in`) else null,
                    if (`in`.readInt() != 0) LoadModelLocation.CREATOR.createFromParcel(`in`) else null,
                    `in`.readInt() != 0,
                    `in`.readInt(),
                    `in`.readInt(),
                    ArrayList<Address>().also { deadheadsList ->
                        `in`.readInt().also { size ->
                            repeat(size) { deadheadsList.add(`in`.readParcelable<Address>(Load::class.java.classLoader)!!) }
                        }
                    },
                    ArrayList<TripSegment>().also { segmentsList ->
                        `in`.readInt().also { size ->
                            repeat(size) { segmentsList.add(`in`.readParcelable<TripSegment>(Load::class.java.classLoader)!!) }
                        }
                    },
                    `in`.readParcelable<StopLocation>(Load::class.java.classLoader)!!,
                    `in`.readParcelable<StopLocation>(Load::class.java.classLoader)!!
                )
            }

            override fun newArray(size: Int): Array<Load?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Starts from the primary constructor's defaults and sets only the trip ID and a customer
     * built from the name.
     */
    constructor(tripID: String, customerName: String) : this() {
        this.tripID = tripID
        tripCustomer = TripCustomer(customerName)
    }

    constructor(jsonLoad: JSONObject) : this() {
        tripID = getString(jsonLoad, KEY_TRIP_ID)

        val customer = getJSONObject(jsonLoad, KEY_CUSTOMER)
        tripCustomer = TripCustomer(customer)

        shipperOrder = getString(jsonLoad, KEY_SHIPPER_ORDER)

        // The trailer reservation and location are optional and stay null when their key is
        // absent. The customer, shipper and receiver are read without such a check.
        val trailerReservation = if (keyExists(jsonLoad, KEY_TRAILER_RESERVATION)) {
            val trailerRes = getJSONObject(jsonLoad, KEY_TRAILER_RESERVATION)
            LoadModelTrailerReservation(trailerRes)
        } else {
            null
        }
        this.trailerReservation = trailerReservation

        this.location = if (keyExists(jsonLoad, KEY_LOAD_MODEL_LOCATION)) {
            val loc = getJSONObject(jsonLoad, KEY_LOAD_MODEL_LOCATION)
            LoadModelLocation(loc)
        } else {
            null
        }

        isSplitTrip = getBoolean(jsonLoad, KEY_IS_SPLIT_TRIP)
        split = getInt(jsonLoad, KEY_SPLIT)
        tripType = getInt(jsonLoad, KEY_TRIP_TYPE)

        val shipper = getJSONObject(jsonLoad, KEY_SHIPPER)
        this.shipper = StopLocation(shipper)

        val receiver = getJSONObject(jsonLoad, KEY_RECEIVER)
        this.receiver = StopLocation(receiver)

        // Segments and deadheads are appended to the empty lists created by the primary
        // constructor's defaults. Each entry comes from optJSONObject, which yields null for an
        // element that is not a JSON object.
        val segments = getJSONArray(jsonLoad, KEY_SEGMENTS)
        val segmentsSize = segments.length()
        for (i in 0 until segmentsSize) {
            val currentSegment = segments.optJSONObject(i)
            val newSegment = TripSegment(currentSegment)
            tripSegments.add(newSegment)
        }

        val deadheads = getJSONArray(jsonLoad, KEY_DEADHEADS)
        val deadheadsSize = deadheads.length()
        for (i in 0 until deadheadsSize) {
            val currentDeadhead = deadheads.optJSONObject(i)
            val newDeadhead = Address(currentDeadhead, "")
            this.deadheads.add(newDeadhead)
        }

    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(tripID)
        dest.writeParcelable(tripCustomer, flags)
        dest.writeString(shipperOrder)
        // The elvis branch runs only when the reservation is null, because writeToParcel returns
        // Unit, which is non-null. So the output is either 1 followed by the fields, or a single
        // 0.
        trailerReservation?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, 0)
        } ?: dest.writeInt(0)
        location?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, 0)
        } ?: dest.writeInt(0)
        // The Boolean is stored as 1 or 0 and read back as non-zero.
        dest.writeInt(if (isSplitTrip) 1 else 0)
        dest.writeInt(split)
        dest.writeInt(tripType)
        // The size prefix tells createFromParcel how many deadhead entries to read before the
        // segment count.
        dest.writeInt(deadheads.size)
        for (element in deadheads) {
            dest.writeParcelable(element, flags)
        }
        dest.writeInt(tripSegments.size)
        for (element in tripSegments) {
            dest.writeParcelable(element, flags)
        }
        dest.writeParcelable(shipper, flags)
        dest.writeParcelable(receiver, flags)
    }

}
