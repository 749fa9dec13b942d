/*
 * Mutable alert fields: nullable ids, empty texts and zero delay by default.
 */
package com.quanelio.drivewerner.model.map

class CustomAlert (var titleId: Int? = null,
                     var title: String = "",
                     var messageId: Int? = null,
                     var message: String = "",
                     var delay: Long = 0L)
