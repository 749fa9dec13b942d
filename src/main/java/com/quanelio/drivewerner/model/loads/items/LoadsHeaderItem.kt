/*
 * Carries the shipper order number for a list row whose item type selects the header view holder.
 */
package com.quanelio.drivewerner.model.loads.items

import com.quanelio.drivewerner.model.loads.LoadViewHolderType
import com.quanelio.drivewerner.model.loads.LoadsBaseItem

/**
 * Header row for shipper order number
 */
data class LoadsHeaderItem(
    var shipperOrderNumber: String
) : LoadsBaseItem() {
    override fun getItemType() = LoadViewHolderType.ROW_TYPE_HEADER
}
