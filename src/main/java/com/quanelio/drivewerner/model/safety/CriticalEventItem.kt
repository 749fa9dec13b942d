package com.quanelio.drivewerner.model.safety

/**
 * One row of the critical events list: the event name and its formatted date.
 */
class CriticalEventItem(val eventName: String?, eventCustomDuration: String?) {
    val eventDate: String? = eventCustomDuration
}
