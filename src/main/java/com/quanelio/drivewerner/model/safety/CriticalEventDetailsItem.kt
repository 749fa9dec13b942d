package com.quanelio.drivewerner.model.safety

/**
 * One title/value row of a critical event's details.
 */
class CriticalEventDetailsItem(val title: String, val description: String?)
