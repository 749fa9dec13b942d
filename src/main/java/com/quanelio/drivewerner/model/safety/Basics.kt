/*
 * Holds a CSA basic's id and name, either left empty by default or read from JSON keys basicId and
 * basicName.
 */
package com.quanelio.drivewerner.model.safety

import android.os.Parcelable
import com.quanelio.drivewerner.model.BaseModel
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
data class Basics(
    var basicId: String = "",
    var basicName: String = ""
) : BaseModel(), Parcelable {
    /**
     * The fields are assigned after the default constructor runs.
     */
    constructor(jsonObject: JSONObject) : this() {
        basicId = getString(jsonObject, "basicId")
        basicName = getString(jsonObject, "basicName")
    }
}
