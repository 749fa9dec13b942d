package com.quanelio.drivewerner.model.loads.items

import com.quanelio.drivewerner.model.loads.LoadViewHolderType
import com.quanelio.drivewerner.model.loads.LoadsBaseItem

/**
 * the alert row in the load list view
 */
data class LoadsAlertItem(
    var text: String
) : LoadsBaseItem() {
    /**
     * Fixed per class, so every alert reports ROW_TYPE_ALERT whatever its text.
     */
    override fun getItemType() = LoadViewHolderType.ROW_TYPE_ALERT
}
