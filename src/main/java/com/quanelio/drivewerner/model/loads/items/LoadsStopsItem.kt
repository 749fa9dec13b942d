/*
 * Groups several LoadsBaseItem entries into one list item whose getItemType always returns
 * ROW_TYPE_STOPS.
 */
package com.quanelio.drivewerner.model.loads.items

import com.quanelio.drivewerner.model.loads.LoadViewHolderType
import com.quanelio.drivewerner.model.loads.LoadsBaseItem

data class LoadsStopsItem(var items: List<LoadsBaseItem>) : LoadsBaseItem() {

    override fun getItemType(): LoadViewHolderType {
        return LoadViewHolderType.ROW_TYPE_STOPS
    }
}
