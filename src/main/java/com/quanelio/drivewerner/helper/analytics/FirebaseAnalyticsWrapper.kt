/*
 * Turns AnalyticsInterface calls into Firebase Analytics events, each built as a Bundle of
 * parameters and sent with logEvent. init must run before any tracking call, because it sets the
 * lateinit fields that every logging method reads; an earlier call throws
 * UninitializedPropertyAccessException. A fragment start becomes a "view_item" event. Activity
 * starts, activity ends and fragment ends send nothing. Event names come from the event's action
 * text, lowercased, with spaces turned into underscores.
 */
package com.quanelio.drivewerner.helper.analytics

import android.content.Context
import android.os.Bundle

import com.google.android.gms.analytics.StandardExceptionParser
import com.google.firebase.analytics.FirebaseAnalytics
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.activity.BaseActivity
import com.quanelio.drivewerner.model.analytics.Event

import java.util.Locale

class FirebaseAnalyticsWrapper(private val context: Context) : AnalyticsInterface {
    /**
     * Assigned only in init.
     */
    private lateinit var analytics: FirebaseAnalytics
    /**
     * Copy of the constructor context, set in init and used by trackError to build the exception
     * parser.
     */
    private lateinit var mContext: Context

    override fun init(application: DriveWernerApplication?) {
        // Obtain the FirebaseAnalytics instance.
        mContext = context
        analytics = FirebaseAnalytics.getInstance(mContext)
    }

    override fun onActivityStart(activity: BaseActivity?) {}

    override fun onActivityEnd(activity: BaseActivity?) {}

    override fun onFragmentStart(fragmentName: String?) {
        trackScreenView(fragmentName)
    }

    override fun onFragmentEnd(fragmentName: String?) {}

    override fun setTrackingUserId(value: String?) {
        analytics.setUserId(value)
    }

    /**
     * Reported as an "exception" event. The description comes from the thread name and throwable,
     * "fatal" is always the string "false", and "value" carries the message.
     */
    override fun trackError(value: String?, cause: Throwable?) {
        val params = Bundle().apply {
            // A null cause gives no description.
            putString("description", cause?.let { StandardExceptionParser(mContext, null).getDescription(Thread.currentThread().name, it) })
            putString("fatal", "false")
            putString("value", value)

        }
        analytics.logEvent("exception", params)
    }

    override fun trackEvent(event: Event?) {
        val params = Bundle().apply {
            // Float, Int, Boolean and Double values keep their type. Any other value is stored
            // through toString.
            event?.params?.forEach { (key, value) ->
                when (value) {
                    is Float -> putFloat(key, value)
                    is Int -> putInt(key, value)
                    is Boolean -> putBoolean(key, value)
                    is Double -> putDouble(key, value)
                    else -> putString(key, value.toString())
                }
            }
            // Written after the params loop, so these overwrite any event param named "label" or
            // "item_category". A null event stores null for both.
            putString("label", event?.name)
            putString("item_category", event?.category)
        }


        // With a null event or a null action the event is named "event". An action "Add Stop"
        // becomes "add_stop".
        var actionTitle = "event"
        event?.action?.let {
            actionTitle = it.replace(" ", "_").lowercase(Locale.getDefault())
        }
        analytics.logEvent(actionTitle, params)
    }

    /**
     * Overload outside the interface. It always tags the event with category "screen" and puts the
     * name in "item_name".
     */
    fun trackScreenView(screenName: String?) {
        val params = Bundle().apply {
            putString("item_category", "screen")
            putString("item_name", screenName)
        }
        analytics.logEvent("view_item", params)
    }

    /**
     * The params map is ignored here.
     */
    override fun trackScreenView(value: String?, params: Map<String, String>?) {
        trackScreenView(value)
    }


    override fun trackTiming(event: Event?) {
        val params = Bundle().apply {
            // A null event or a null timing gives the string "null", because toString on a
            // nullable receiver returns it.
            putString("value", event?.timing.toString())
            putString("item_category", event?.category)
            putString("label", event?.name)
            putString("action", event?.action)
        }

        // Falls back to "timing" rather than "event" when there is no action.
        var actionTitle = "timing"
        event?.action?.let {
            actionTitle = it.replace(" ", "_").lowercase(Locale.getDefault())
        }

        analytics.logEvent(actionTitle, params)
    }

}
