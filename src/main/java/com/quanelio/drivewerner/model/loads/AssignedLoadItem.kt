/*
 * Plain title and value pair with an optional subvalue that defaults to empty.
 */
package com.quanelio.drivewerner.model.loads

data class AssignedLoadItem(
    var title: String,
    var value: String,
    var subvalue: String = ""
)
