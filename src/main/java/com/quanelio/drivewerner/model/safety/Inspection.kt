/*
 * Holds one inspection record with its report, weighting and point values. It is built either from
 * a JSON object by the secondary constructor, which uses BaseModel's getString, getInt and
 * getBoolean helpers, or from a Parcel by the nested Creator. Parcel data is read by position, so
 * writeToParcel and createFromParcel must list the fields in the same order and with the same
 * types.
 */
package com.quanelio.drivewerner.model.safety

import android.os.Parcel
import android.os.Parcelable

import com.quanelio.drivewerner.helper.DateUtils
import com.quanelio.drivewerner.model.BaseModel

import org.json.JSONObject

data class Inspection(
    var reportNumber: String = "",
    var reportState: String = "",
    var inspectionDate: String = "",
    var inspectionValue: Int = 0,
    var basicName: String = "",
    var basicId: String = "",
    var section: String = "",
    var riskIndicator: String = "",
    var sectionDescription: String = "",
    var timeWeight: Int = 0,
    var severityWeight: Int = 0,
    var points: Int = 0,
    var oos: String = "",
    var isInspection : Boolean = false
) : BaseModel(), Parcelable
{
    // Starts from all defaults via this(), then overwrites each field from the JSON key of the
    // same name.
    constructor(jsonObject: JSONObject) : this()
    {
        reportNumber = getString(jsonObject, "reportNumber")
        reportState = getString(jsonObject, "reportState")
        inspectionDate = getString(jsonObject, "inspectionDate")
        inspectionValue = getInt(jsonObject, "inspectionValue")
        basicName = getString(jsonObject, "basicName")
        basicId = getString(jsonObject, "basicId")
        section = getString(jsonObject, "section")
        riskIndicator = getString(jsonObject, "riskIndicator")
        sectionDescription = getString(jsonObject, "sectionDescription")
        timeWeight = getInt(jsonObject, "timeWeight")
        severityWeight = getInt(jsonObject, "severityWeight")
        points = getInt(jsonObject, "points")
        oos = getString(jsonObject, "oos")
        isInspection = getBoolean(jsonObject, "isInspection")
    }

    // Passes the stored date string and the MM/dd/yyyy pattern to DateUtils, so the input format
    // it accepts depends on that helper.
    fun getInspectionDateFormatted() : String {
        return DateUtils.getDateForPattern(inspectionDate, "MM/dd/yyyy")
    }

    // The write order here is the contract with createFromParcel: adding or moving a field means
    // making the same change there, or later values land in the wrong fields.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reportNumber)
        parcel.writeString(reportState)
        parcel.writeString(inspectionDate)
        parcel.writeInt(inspectionValue)
        parcel.writeString(basicName)
        parcel.writeString(basicId)
        parcel.writeString(section)
        parcel.writeString(riskIndicator)
        parcel.writeString(sectionDescription)
        parcel.writeInt(timeWeight)
        parcel.writeInt(severityWeight)
        parcel.writeInt(points)
        parcel.writeString(oos)
        parcel.writeInt(if (isInspection) 1 else 0) // Booleans are written as 1 (true) or 0 (false)
    }

    // Returns 0 because no file descriptors are written to the parcel.
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Inspection>
    {
        override fun createFromParcel(parcel: Parcel): Inspection
        {
            // Reads in exactly the write order. Each readString is asserted non-null with !!, so a
            // null string throws a NullPointerException instead of becoming an empty field.
            // isInspection is true for any nonzero int.
            return Inspection(
                reportNumber = parcel.readString()!!,
                reportState = parcel.readString()!!,
                inspectionDate = parcel.readString()!!,
                inspectionValue = parcel.readInt(),
                basicName = parcel.readString()!!,
                basicId = parcel.readString()!!,
                section = parcel.readString()!!,
                riskIndicator = parcel.readString()!!,
                sectionDescription = parcel.readString()!!,
                timeWeight = parcel.readInt(),
                severityWeight = parcel.readInt(),
                points = parcel.readInt(),
                oos = parcel.readString()!!,
                isInspection = parcel.readInt() != 0
            )
        }

        /**
         * Lets the platform allocate typed arrays when unparceling, with every slot starting null.
         */
        override fun newArray(size: Int): Array<Inspection?> {
            return arrayOfNulls(size)
        }
    }

    companion object
    {
        // @JvmField exposes CREATOR as a static field named CREATOR, which Android's Parcelable
        // mechanism looks up by name.
        @JvmField
        val CREATOR: Parcelable.Creator<Inspection> = Creator()
    }
}
