/*
 * Sends app lifecycle, user and error information to Firebase Crashlytics, as breadcrumb log lines
 * and recorded exceptions, behind the AnalyticsInterface contract. Each method fetches the
 * Crashlytics instance itself, so no state is kept here. init turns collection on, screen views
 * are passed through trackEvent, and timing calls are dropped.
 */
package com.quanelio.drivewerner.helper.analytics

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.activity.BaseActivity
import com.quanelio.drivewerner.model.analytics.Event

import java.util.Locale

class CrashlyticsWrapper : AnalyticsInterface {

    override fun init(application: DriveWernerApplication) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }

    override fun onActivityStart(activity: BaseActivity) {
        FirebaseCrashlytics.getInstance().log("Activity Entered: " + activity.activityName)
    }

    override fun onActivityEnd(activity: BaseActivity) {
        FirebaseCrashlytics.getInstance().log("Activity Exited: " + activity.activityName)
    }

    override fun onFragmentStart(fragmentName: String) {
        FirebaseCrashlytics.getInstance().log("Fragment Entered: " + fragmentName)
    }

    override fun onFragmentEnd(fragmentName: String) {
        FirebaseCrashlytics.getInstance().log("Fragment Exited: " + fragmentName)
    }

    override fun setTrackingUserId(value: String) {
        FirebaseCrashlytics.getInstance().setUserId(value)
    }

    /**
     * Both the throwable and the message are sent, but the message goes only as a separate log
     * line, not as part of the recorded exception.
     */
    override fun trackError(value: String, cause: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(cause)
        FirebaseCrashlytics.getInstance().log(value)
    }

    /**
     * Only the action text is logged, while name, category and params are dropped. An action "Open
     * Map" logs "open_map", and a null action logs "event". Lowercasing uses the default locale.
     */
    override fun trackEvent(event: Event) {
        var actionTitle = "event"
        event.action?.let {
            actionTitle = it.replace(" ", "_").lowercase(Locale.getDefault())
        }
        FirebaseCrashlytics.getInstance().log(actionTitle)
    }

    override fun trackScreenView(value: String, params: Map<String, String>) {
        // Because this goes through trackEvent, the params map is never recorded.
        trackEvent(Event(value, "SCREEN_VIEW", "",params))
    }

    /**
     * Timing events produce no Crashlytics output.
     */
    override fun trackTiming(event: Event) {}
}
