/*
 * Holds one analytics event: a name, category and id, an optional action and timing, and a
 * parameter map. Each constructor fills the fields that fit one kind of event.
 */
package com.quanelio.drivewerner.model.analytics

class Event {
    var name: String? = null
    var category: String? = null
    var action: String? = null
    var timing: Long = 0
    var eventId: String? = null
    var params: Map<String, Any>? = null

    constructor() {
        params = HashMap()
    }

    constructor(name: String, category: String, eventId: String) : this(name, category, eventId, HashMap())

    constructor(name: String, category: String, eventId: String, params: Map<String, Any>) {
        this.name = name
        this.category = category
        this.eventId = eventId
        this.params = params
    }

    /**
     * Timed events go through the four-argument constructor with an empty eventId and empty
     * params, then set action and timing on top.
     */
    constructor(name: String, category: String, action: String, timing: Long)
            : this(name, category, "", HashMap()) {
        this.action = action
        this.timing = timing
    }
}
