/*
 * Turns one LoadStop into display-ready fields for a stop row: name, city/state, the first
 * equipment's number and type, pickup numbers, up to two labelled dates, a colour State and
 * paperwork status. Everything is computed once in init from the given stop. The alert and
 * equipment-location flags are also fixed there and are read through hasAlert and
 * hasTrailerLocation. getItemType always reports ROW_TYPE_STOP.
 */
package com.quanelio.drivewerner.model.loads.items

import android.view.View
import com.quanelio.drivewerner.helper.DateUtils
import com.quanelio.drivewerner.model.loads.LoadStop
import com.quanelio.drivewerner.model.loads.LoadViewHolderType
import com.quanelio.drivewerner.model.loads.LoadsBaseItem

class LoadsStopItem(
    loadStop: LoadStop,
    val position: Position,
    val loadIndex: Int,
    val segmentIndex: Int,
    val segmentNumber: String
) : LoadsBaseItem() {

    var rowType = 0

    // Stop
    var stopName: String? = null
    var location: String? = null
    /**
     * Empty when the stop has no equipment; otherwise taken from the first equipment only, as
     * equipmentLabel is.
     */
    var equipmentNumber: String = ""
    var equipmentLabel: String = ""
    var pickupNumbers: List<String> = ArrayList()
    /**
     * date1/interest1 and date2/interest2 are value and label pairs filled by init; any slot init
     * skips stays an empty string.
     */
    var date1: String = ""
    var date2: String = ""
    var interest1: String = ""
    var interest2: String = ""
    private val hasAlert: Boolean
    private val hasEquipmentLocation: Boolean
    /**
     * Stays null when neither actual date nor the target date is valid.
     */
    var state: State? = null
    var onClickListener: View.OnClickListener? = null

    // Paperwork
    var paperworkStatus: String? = null
    var paperworkColor: String? = null
    var confirmationCode: String? = null
    var pages: String? = null
    private val scannable: Boolean
    var title: String? = null


    init {

        stopName = loadStop.stopLocation.locationName
        location = loadStop.stopLocation.address.cityState
        equipmentNumber = if (loadStop.equipments.size > 0) loadStop.getEquipment(0).equipmentNumber else ""
        equipmentLabel = if (loadStop.equipments.size > 0) loadStop.getEquipment(0).equipmentType else ""
        pickupNumbers = loadStop.pickupNumbers

        // Dates to display
        var actualArrivalDate = loadStop.arrivalDatetime
        var actualDepartureDate = loadStop.departureDatetime
        var targetDepartureDate = loadStop.targetDatetime

        hasAlert = !loadStop.siteSafetyAlertUrl.isNullOrEmpty()
        // The size check runs first, so getEquipment(0) is never called on an empty list.
        hasEquipmentLocation = loadStop.equipments.size > 0 && loadStop.getEquipment(0).equipmentLocation != null

        val isActualArrivalDateValid = DateUtils.isDateValid(actualArrivalDate)
        val isActualDepartureDateValid = DateUtils.isDateValid(actualDepartureDate)
        val isTargetDepartureDateValid = DateUtils.isDateValid(targetDepartureDate)

        // Example: if arrival and departure are both valid, the row shows Actual Arrival and then
        // Actual Departure with ALL_GREEN. If only arrival is valid, the row is HALF_GRAY, and the
        // target date fills the second slot when it is valid.
        if (isActualArrivalDateValid) {
            interest1 = "Actual Arrival"
            date1 = actualArrivalDate
            if (!isActualDepartureDateValid) {
                if (isTargetDepartureDateValid) {
                    interest2 = "Target Departure"
                    date2 = targetDepartureDate
                }
                state = State.HALF_GRAY
            } else {
                interest2 = "Actual Departure"
                date2 = actualDepartureDate
                state = State.ALL_GREEN
            }
        } else if (!isActualDepartureDateValid) {
            if (isTargetDepartureDateValid) {
                interest1 = "Target Arrival"
                date1 = targetDepartureDate
                state = State.ALL_GRAY
            }
        } else {
            interest1 = "Actual Departure"
            date1 = actualDepartureDate
            state = State.ALL_GREEN
        }

        // Without paperwork, status and colour become empty strings rather than null, and
        // scannable is false.
        paperworkStatus = if (loadStop.paperwork != null) loadStop.paperwork?.text else ""
        paperworkColor = if (loadStop.paperwork != null) loadStop.paperwork.color else ""
        scannable =
            if (loadStop.paperwork != null) loadStop.paperwork.isScannable else false
    }

    fun hasAlert(): Boolean {
        return hasAlert
    }

    fun hasTrailerLocation(): Boolean {
        return hasEquipmentLocation
    }


    enum class State {
        ALL_GRAY,
        HALF_GRAY,
        ALL_GREEN
    }

    enum class Position {
        START, MIDDLE, END
    }

    override fun getItemType(): LoadViewHolderType {
        return LoadViewHolderType.ROW_TYPE_STOP
    }
}
