/*
 * Holds a tripId string as a list item of type ROW_TYPE_TRIP_ID; equality compares only that
 * string.
 */
package com.quanelio.drivewerner.model.loads.items

import com.quanelio.drivewerner.model.loads.LoadViewHolderType
import com.quanelio.drivewerner.model.loads.LoadsBaseItem

data class LoadsTripIdItem(var tripId: String) : LoadsBaseItem() {

    override fun getItemType(): LoadViewHolderType {
        return LoadViewHolderType.ROW_TYPE_TRIP_ID
    }
}
