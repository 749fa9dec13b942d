/*
 * Maps a JSON object into a direct deposit entry that holds a deposit string and its per-account
 * split items, kept in array order.
 */
package com.quanelio.drivewerner.model.payroll

import com.quanelio.drivewerner.model.BaseModel

import org.json.JSONObject

data class DirectDepositItem (var directDeposit  : String, var accountDetail  : ArrayList<DirectDepositSplitItem>?) :BaseModel() {
    /**
     * Starts from an empty string and an empty list, so the loop below appends into a non-null
     * list.
     */
    constructor(jsonObject: JSONObject) : this("", ArrayList<DirectDepositSplitItem>()) {
        directDeposit = getString(jsonObject, "directDeposit")
        val jsonArray = getJSONArray(jsonObject, "accountDetail")
        val len = jsonArray.length()
        for (i in 0 until len) {
            val splitJsonObj = jsonArray.optJSONObject(i)
            val directDepositSplitItem = DirectDepositSplitItem(splitJsonObj)
            accountDetail?.add(directDepositSplitItem)
        }
    }

}
