/*
 * Holds one trip's driver, equipment, stops, split-trip addresses, expenses and deadhead
 * addresses, and carries them between Android components as a Parcelable. writeToParcel writes the
 * fields in a fixed order, and the private Parcel constructor, reached through CREATOR, reads them
 * back in exactly that order, so the two must change together. Lists and the expense map are
 * written as a count followed by their entries. Other methods turn deadhead addresses,
 * intermediate stops and positive expenses into JSON arrays, and map trip types to and from
 * integers.
 */
package com.quanelio.drivewerner.model.loads

import android.os.Parcel
import android.os.Parcelable
import com.quanelio.drivewerner.model.orientation.Address
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

data class TripEnvelope(
        var driverName: String,
        var fleetManager: String,
        var tractorNumber: String,
        var trailerNumber: String,
        var tripId: String,
        var loadDate: Date,
        var tripType: TripEnvelopeTripType,
        var stops: MutableList<TripEnvelopeCustomer>,
        var isSplitTrip: Boolean,
        var splitOrigin: Address,
        var splitDest: Address,
        var tripExpenses: HashMap<TripEnvelopeExpenseCategory, TripEnvelopeExpense>,
        var hasCashFuel: Boolean,
        var deadhead: ArrayList<Address>
): Parcelable {

    /**
     * NONE is what typeFromInt returns for unknown integers, and it maps to -1 and "None" in
     * tripTypeInt and tripTypeStr.
     */
    enum class TripEnvelopeTripType {
        NONE, SOLO_TRIP, TEAM_TRIP, TRAINER_TRIP
    }

    /**
     * Each !! throws if a null string or parcelable was written, and valueOf throws if the stored
     * name matches no enum constant.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readSerializable() as Date,
            TripEnvelopeTripType.valueOf(parcel.readString()!!),
                fun(parcel: Parcel): MutableList<TripEnvelopeCustomer> {
                    // The stop count comes first; a count of 0 gives an empty list because 1..0 is
                    // an empty range.
                    val size = parcel.readInt()
                    val list = mutableListOf<TripEnvelopeCustomer>()

                    (1..size).forEach { _ ->
                        list.add(TripEnvelopeCustomer.createFromParcel(parcel))
                    }

                    return list
                }(parcel),
                parcel.readInt() != 0,
                parcel.readParcelable(TripEnvelope::class.java.classLoader)!!,
                parcel.readParcelable(TripEnvelope::class.java.classLoader)!!,
                fun(parcel: Parcel): HashMap<TripEnvelopeExpenseCategory, TripEnvelopeExpense> {
                    val size = parcel.readInt()
                    val expMap: HashMap<TripEnvelopeExpenseCategory, TripEnvelopeExpense> = hashMapOf()
                    for (i in (1..size)) {
                        // Each entry is the category's enum name followed by the expense itself,
                        // matching the order writeToParcel uses.
                        expMap[TripEnvelopeExpenseCategory.valueOf(parcel.readString()!!)] =
                                TripEnvelopeExpense.createFromParcel(parcel)
                    }

                    return expMap
                }(parcel),
                parcel.readInt() != 0,
            fun(parcel: Parcel): ArrayList<Address> {
                val size: Int = parcel.readInt()
                val deadheadArray: ArrayList<Address> = arrayListOf()

                for (i in (1..size)) {
                    val deadheadAddress: Address? = parcel.readParcelable(TripEnvelope::class.java.classLoader)
                    // A null address here throws at !!, so every deadhead entry must have been
                    // written as a non-null Address.
                    deadheadArray.add(deadheadAddress!!)
                }

                return deadheadArray
            }(parcel))

    /**
     * Makes tripType to an int
     */
    val tripTypeInt: Int
        get() = when(tripType) {
            // Inverse of typeFromInt, so a round trip through both keeps the type: NONE gives -1,
            // and typeFromInt(-1) gives NONE again.
            TripEnvelopeTripType.SOLO_TRIP -> 0
            TripEnvelopeTripType.TEAM_TRIP -> 1
            TripEnvelopeTripType.TRAINER_TRIP -> 2
            else -> -1
        }

    /**
     * Makes tripType to a string for more human readable form
     */
    val tripTypeStr: String
        get() = when(tripType) {
            TripEnvelopeTripType.SOLO_TRIP -> "SoloTrip"
            TripEnvelopeTripType.TEAM_TRIP -> "TeamTrip"
            TripEnvelopeTripType.TRAINER_TRIP -> "TrainerTrip"
            else -> "None"
        }

    /**
     * Each deadhead address becomes an object holding sequenceNum and location, numbered from 1 in
     * list order; two addresses give numbers 1 and 2, and an empty list gives an empty array.
     */
    fun deadheadJsonObject(): JSONArray {
        val stopArray = JSONArray()
        var sequenceNum = 1

        deadhead.forEach {
            val stopObj = JSONObject()

            stopObj.put("sequenceNum", sequenceNum++)
            stopObj.put("location", it.jsonObject())

            stopArray.put(stopObj)
        }

        return stopArray
    }

    fun stopsJsonObject(): JSONArray {
        val stopArray = JSONArray()
        var sequenceNum = 1

        // Drops the first and last stop, so it needs at least two stops; with 4 stops, stops 2 and
        // 3 are sent with sequenceNum 1 and 2, and with exactly 2 stops the array is empty.
        val intermediateStops = this.stops.subList(1, this.stops.size-1)
        intermediateStops.forEach {
            val stopObj = JSONObject()

            stopObj.put("sequenceNum", sequenceNum++)
            stopObj.put("location", it.location.jsonObject())

            stopArray.put(stopObj)
        }

        return stopArray
    }

    fun tripExpensesJsonArray(): JSONArray {
        val expArray = JSONArray()

        for ((category, data) in this.tripExpenses) {
            // A null value counts as 0.0, so null, zero and negative expenses are skipped; a value
            // of 12.5 is kept. HashMap iteration leaves the array order unspecified.
            if ((data.value ?: 0.0) > 0.0 ) {
                val expObj = JSONObject()

                expObj.put("expenseCategory", category.category)
                expObj.put("expenseValue", data.value ?: 0.0)
                // The category name is only added when it is non-empty.
                if (data.categoryName.isNotEmpty()) {
                    expObj.put("expenseCategoryName", data.categoryName)
                }

                expArray.put(expObj)
            }
        }

        return expArray
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(driverName)
        parcel.writeString(fleetManager)
        parcel.writeString(tractorNumber)
        parcel.writeString(trailerNumber)
        parcel.writeString(tripId)
        // Read back with readSerializable and cast to Date.
        parcel.writeSerializable(loadDate)
        parcel.writeString(tripType.name)
        parcel.writeInt(stops.size)
        stops.forEach {
            // Stops and expenses write their fields inline and are read back by their own
            // createFromParcel, while addresses go through writeParcelable, which is why the
            // reader passes a class loader for them.
            it.writeToParcel(parcel, 0)
        }
        // Booleans are stored as 1 or 0 and read back as "!= 0".
        parcel.writeInt(if (isSplitTrip) 1 else 0)
        parcel.writeParcelable(splitOrigin, flags)
        parcel.writeParcelable(splitDest, flags)
        parcel.writeInt(tripExpenses.size)
        tripExpenses.forEach {
            parcel.writeString(it.key.name)
            it.value.writeToParcel(parcel, 0)
        }
        parcel.writeInt(if (hasCashFuel) 1 else 0)
        parcel.writeInt(deadhead.size)
        deadhead.forEach {
            parcel.writeParcelable(it, flags)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TripEnvelope> = object : Parcelable.Creator<TripEnvelope> {

            override fun createFromParcel(parcel: Parcel): TripEnvelope {
                return TripEnvelope(parcel)
            }

            override fun newArray(size: Int): Array<TripEnvelope?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Any integer outside 0 to 2 gives NONE.
         */
        fun typeFromInt(int: Int): TripEnvelopeTripType {
            return when (int) {
                0 -> TripEnvelopeTripType.SOLO_TRIP
                1 -> TripEnvelopeTripType.TEAM_TRIP
                2 -> TripEnvelopeTripType.TRAINER_TRIP
                else -> TripEnvelopeTripType.NONE
            }
        }

    }
}
