/*
 * Models a recommended load and its ordered stops, which are built from a JSON object or restored
 * from an Android Parcel. The JSON constructors read scalar fields through helpers inherited from
 * BaseModel, flatten the requirement objects into key/value pairs, and build one LoadStop per
 * element of the stops array. writeToParcel and each Creator must agree field for field on order
 * and type. Booleans travel as 1/0 ints, each list is preceded by its size, and stops are written
 * inline into the same parcel as their load.
 */
package com.quanelio.drivewerner.model.loads

import android.os.Parcel
import android.os.Parcelable
import com.quanelio.drivewerner.model.BaseModel
import org.json.JSONException
import org.json.JSONObject

/**
 * Every property has a default, so the no-argument form gives the JSON constructor an empty
 * instance to fill in.
 */
data class RecommendedLoad(
    var tripID: String = "",
    var splitNumber: Int = 0,
    var trailerType: String = "",
    var trailerTypeDescription: String = "",
    var weight: Int = 0,
    var lineHaulMiles: Int = 0,
    var liveLoad: Boolean = false,
    var preLoad: Boolean = false,
    var dropTrailer: Boolean = false,
    var liveUnload: Boolean = false,
    var loadReq: ArrayList<Pair<String, String>> = arrayListOf(),
    var loadStops: ArrayList<LoadStop> = arrayListOf()
) : BaseModel(), Parcelable {

    /**
     * JSONException comes from the org.json calls below, such as getJSONObject(i) when an array
     * element is not an object.
     */
    @Throws(JSONException::class)
    constructor(jsonLoad: JSONObject) : this() {
        tripID = getString(jsonLoad, KEY_TRIP_ID)
        splitNumber = getInt(jsonLoad, KEY_SPLIT_NUMBER)
        trailerType = getString(jsonLoad, KEY_TRAILER_TYPE)
        trailerTypeDescription = getString(jsonLoad, KEY_TRAILER_TYPE_DESCRIPTION)
        weight = getInt(jsonLoad, KEY_WEIGHT)
        lineHaulMiles = getInt(jsonLoad, KEY_LINE_HAUL_MILES)
        liveLoad = getBoolean(jsonLoad, KEY_LIVE_LOAD)
        preLoad = getBoolean(jsonLoad, KEY_PRE_LOAD)
        dropTrailer = getBoolean(jsonLoad, KEY_DROP_TRAILER)
        liveUnload = getBoolean(jsonLoad, KEY_LIVE_UNLOAD)
        // Every key/value of each requirement object becomes one pair
        getJSONArray(jsonLoad, KEY_LOAD_REQ).apply {
            // A single requirement object {"a":"1","b":"2"} yields two pairs, ("a","1") and
            // ("b","2"), in the order keys() returns them; an empty array leaves loadReq empty.
            for (i in 0 until length()) {
                getJSONObject(i).apply {
                    keys().forEach {
                        // Inside apply the one-argument getString resolves to
                        // JSONObject.getString, and the qualified receiver targets the load being
                        // built rather than the JSONObject.
                        this@RecommendedLoad.loadReq.add(Pair(it, getString(it)))
                    }
                }
            }
        }
        // Stops keep the array order; their sequence values are stored but not used to sort.
        getJSONArray(jsonLoad, KEY_LOAD_STOPS).apply {
            for (i in 0 until length()) {
                loadStops.add(LoadStop(getJSONObject(i)))
            }
        }
    }

    data class LoadStop(
        var sequence: Int = 0,
        var name: String = "",
        var address1: String = "",
        var city: String = "",
        var state: String = "",
        var postalCode: String = "",
        var phone: String = "",
        var latitude: String = "",
        var longitude: String = "",
        var openTimestamp: String = "",
        var targetTimestamp: String = "",
        var lastestTimeStamp: String = ""

    ) : BaseModel(), Parcelable {

        constructor(jsonLoadStop: JSONObject) : this() {
            sequence = getInt(jsonLoadStop, KEY_SEQUENCE)
            name = getString(jsonLoadStop, KEY_NAME)
            address1 = getString(jsonLoadStop, KEY_ADDRESS1)
            city = getString(jsonLoadStop, KEY_CITY)
            state = getString(jsonLoadStop, KEY_STATE)
            postalCode = getString(jsonLoadStop, KEY_POSTAL_CODE)
            phone = getString(jsonLoadStop, KEY_PHONE)
            latitude = getString(jsonLoadStop, KEY_LATITUDE)
            longitude = getString(jsonLoadStop, KEY_LONGITUDE)
            openTimestamp = getString(jsonLoadStop, KEY_OPEN_TIMESTAMP)
            targetTimestamp = getString(jsonLoadStop, KEY_TARGET_TIMESTAMP)
            lastestTimeStamp = getString(jsonLoadStop, KEY_LATEST_TIMESTAMP)
        }

        companion object {
            const val KEY_SEQUENCE = "sequence"
            const val KEY_NAME = "name"
            const val KEY_ADDRESS1 = "address1"
            const val KEY_CITY = "city"
            const val KEY_STATE = "state"
            const val KEY_POSTAL_CODE = "postalCode"
            const val KEY_PHONE = "phone"
            const val KEY_LATITUDE = "latitude"
            const val KEY_LONGITUDE = "longitude"
            const val KEY_OPEN_TIMESTAMP = "openTimeStamp"
            const val KEY_TARGET_TIMESTAMP = "targetTimeStamp"
            const val KEY_LATEST_TIMESTAMP = "lastestTimeStamp"

            @JvmField
            val CREATOR: Parcelable.Creator<LoadStop> = Creator()
        }

        class Creator : Parcelable.Creator<LoadStop> {
            override fun createFromParcel(parcel: Parcel): LoadStop {
                // The twelve reads follow the exact order of writeToParcel below. The !! holds
                // because every string property is non-nullable, so no null is ever written.
                return LoadStop(
                    parcel.readInt(), parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                    parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                    parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<LoadStop?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Changing the order or the count here without changing Creator shifts every later read,
         * including the reads of the outer load that follow in the same parcel.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(sequence)
            parcel.writeString(name)
            parcel.writeString(address1)
            parcel.writeString(city)
            parcel.writeString(state)
            parcel.writeString(postalCode)
            parcel.writeString(phone)
            parcel.writeString(latitude)
            parcel.writeString(longitude)
            parcel.writeString(openTimestamp)
            parcel.writeString(targetTimestamp)
            parcel.writeString(lastestTimeStamp)
        }

        /**
         * Zero means the parcel carries no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }
    }


    companion object {
        const val KEY_TRIP_ID = "tripId"
        const val KEY_SPLIT_NUMBER = "splitNumber"
        const val KEY_TRAILER_TYPE = "trailerType"
        const val KEY_TRAILER_TYPE_DESCRIPTION = "trailerTypeDesc"
        const val KEY_WEIGHT = "weight"
        const val KEY_LINE_HAUL_MILES = "lineHaulMiles"
        const val KEY_LIVE_LOAD = "liveLoad"
        const val KEY_PRE_LOAD = "preLoad"
        const val KEY_DROP_TRAILER = "dropTrailer"
        const val KEY_LIVE_UNLOAD = "liveUnLoad"
        const val KEY_LOAD_REQ = "loadReq"
        const val KEY_LOAD_STOPS = "loadStops"

        @JvmField
        val CREATOR: Parcelable.Creator<RecommendedLoad> = Creator()
    }

    class Creator : Parcelable.Creator<RecommendedLoad> {
        /**
         * The reads mirror writeToParcel: strings and ints first, then four flag ints, then two
         * size-prefixed lists.
         */
        override fun createFromParcel(parcel: Parcel): RecommendedLoad {
            val tripId = parcel.readString()!!
            val splitNumber = parcel.readInt()
            val trailerType = parcel.readString()!!
            val trailerTypeDescription = parcel.readString()!!
            val weight = parcel.readInt()
            val lineHaulMiles = parcel.readInt()
            // Any non-zero int reads as true; writeToParcel only ever writes 1 or 0.
            val liveLoad = parcel.readInt() != 0
            val preLoad = parcel.readInt() != 0
            val dropTrailer = parcel.readInt() != 0
            val liveUnLoad = parcel.readInt() != 0

            val loadReq = arrayListOf<Pair<String, String>>()
            // The leading count says how many pairs follow; for example, a count of 2 reads two
            // serialized Pair objects, which works because kotlin.Pair is Serializable.
            repeat(parcel.readInt()) {
                loadReq.add(parcel.readSerializable() as Pair<String, String>)
            }

            val loadStops = arrayListOf<LoadStop>()
            // Each stop consumes its own twelve values from the shared parcel, so the loop must
            // run exactly the written count for the reads to stay aligned.
            repeat(parcel.readInt()) {
                loadStops.add(LoadStop.CREATOR.createFromParcel(parcel))
            }
            return RecommendedLoad(
                tripId,
                splitNumber,
                trailerType,
                trailerTypeDescription,
                weight,
                lineHaulMiles,
                liveLoad,
                preLoad,
                dropTrailer,
                liveUnLoad,
                loadReq,
                loadStops
            )
        }

        override fun newArray(size: Int): Array<RecommendedLoad?> {
            return arrayOfNulls(size)
        }


    }

    /**
     * Creator.createFromParcel reads these values back in this order, so any new field must be
     * added at the same position in both places.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tripID)
        parcel.writeInt(splitNumber)
        parcel.writeString(trailerType)
        parcel.writeString(trailerTypeDescription)
        parcel.writeInt(weight)
        parcel.writeInt(lineHaulMiles)
        parcel.writeInt(if (liveLoad) 1 else 0)
        parcel.writeInt(if (preLoad) 1 else 0)
        parcel.writeInt(if (dropTrailer) 1 else 0)
        parcel.writeInt(if (liveUnload) 1 else 0)
        // The size is written before the elements so the reader knows how many entries to read
        // back.
        parcel.writeInt(loadReq.size)
        loadReq.forEach { parcel.writeSerializable(it) }
        parcel.writeInt(loadStops.size)
        // Stops are written inline rather than with writeParcelable, so no class name goes into
        // the parcel and the reader calls LoadStop.CREATOR directly.
        loadStops.forEach { it.writeToParcel(parcel, 0) }
    }

    /**
     * As with LoadStop, zero means no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
