/*
 * Holds one split's label and currency-formatted amount, both read from JSON; a missing name or
 * amount key makes the org.json getters throw.
 */
package com.quanelio.drivewerner.model.payroll

import com.quanelio.drivewerner.helper.StringUtils

import org.json.JSONObject

data class DirectDepositSplitItem(val label:String, val amount:String) {

    constructor(jsonObject: JSONObject) : this(
        jsonObject.getString("name"),
        StringUtils.formatCurrency(jsonObject.getDouble("amount").toString())
    )

}
