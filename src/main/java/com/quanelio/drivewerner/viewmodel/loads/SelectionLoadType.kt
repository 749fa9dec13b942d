package com.quanelio.drivewerner.viewmodel.loads

/**
 * The kind of load selection being requested; type is the name used in analytics events.
 */
enum class SelectionLoadType(val type: String) {
    FULL("Full")
}
