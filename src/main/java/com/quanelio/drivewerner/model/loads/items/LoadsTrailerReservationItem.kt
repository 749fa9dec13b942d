/*
 * Pairs a fleet manager number with a trailer reservation as one list item. getItemType always
 * returns ROW_TYPE_TRAILER_RESERVATION, and as a data class it compares by both fields.
 */
package com.quanelio.drivewerner.model.loads.items

import com.quanelio.drivewerner.model.loads.LoadModelTrailerReservation
import com.quanelio.drivewerner.model.loads.LoadViewHolderType
import com.quanelio.drivewerner.model.loads.LoadsBaseItem

data class LoadsTrailerReservationItem(
    var fleetManagerNumber: String,
    var trailerReservation: LoadModelTrailerReservation
) : LoadsBaseItem() {

    override fun getItemType(): LoadViewHolderType {
        return LoadViewHolderType.ROW_TYPE_TRAILER_RESERVATION
    }
}
