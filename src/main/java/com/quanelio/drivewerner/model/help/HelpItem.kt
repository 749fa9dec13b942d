/*
 * Describes one row of a help list: a label with one or two values, an optional click listener,
 * and optional expand and submit texts.
 */
package com.quanelio.drivewerner.model.help

import android.view.View

class HelpItem {
    lateinit var label: String
    lateinit var value: String
    var showThirdColumn: Boolean = false
    var value2: String? = null
    var onClickListener: View.OnClickListener? = null
    var expandable: Boolean = false
    var isExpanded = false
    var expandText: String? = null
    var submitText: String? = null

    constructor(label: String, value: String) {
        showThirdColumn = false
        this.label = label
        this.value = value
    }

    /**
     * Turns on the third column even when value2 is null.
     */
    constructor(label: String, value1: String, value2: String?) {
        showThirdColumn = true
        this.label = label
        this.value = value1
        this.value2 = value2
    }

    /**
     * Delegates to the two-value constructor, so showThirdColumn stays false while expandable
     * becomes true. isExpanded still starts false.
     */
    constructor(label: String, value: String, expandText: String?, submitText: String?) : this(label, value) {
        expandable = true
        this.expandText = expandText
        this.submitText = submitText
    }
}
