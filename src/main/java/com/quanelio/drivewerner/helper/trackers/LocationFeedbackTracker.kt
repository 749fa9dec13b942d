/*
 * Reports location-feedback outcomes to analytics through AnalyticsUtils: a fixed event when the
 * user cancels, or a caller-named event when feedback is sent.
 */
package com.quanelio.drivewerner.helper.trackers

import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils
import com.quanelio.drivewerner.model.analytics.Event

/**
 * The constructor is private, so callers reach this tracker only through the companion's single
 * instance.
 */
class LocationFeedbackTracker private constructor() {
    fun trackLocationFeedbackCanceled() {
        val event = Event("Canceled Location Feedback", "UX", "")
        event.action = "Canceled Location Feedback"
        AnalyticsUtils.getInstance().trackEvent(event)
    }

    /**
     * Unlike the cancel path, no action is set on this event.
     */
    fun trackLocationFeedbackSent(name: String) {
        val event = Event(name, "UX", "")
        AnalyticsUtils.getInstance().trackEvent(event)
    }

    companion object {
        val instance = LocationFeedbackTracker()
    }
}
