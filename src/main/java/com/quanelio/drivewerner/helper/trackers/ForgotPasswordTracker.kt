/*
 * Builds one analytics event for a password reset, with a fixed name, category and action, and
 * sends it through the shared AnalyticsUtils instance.
 */
package com.quanelio.drivewerner.helper.trackers

import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils
import com.quanelio.drivewerner.model.analytics.Event

class ForgotPasswordTracker {
    companion object {
        fun trackForgotPasswordEvent() {
            val event = Event("Forgot Password", "UX", "")
            event.action = "Password Reset"
            AnalyticsUtils.getInstance().trackEvent(event)
        }
    }
}
