/*
 * Turns API call outcomes into analytics events and hands them to AnalyticsUtils: one method for
 * the response code, one for the call's duration.
 */
package com.quanelio.drivewerner.helper.trackers;

import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils;
import com.quanelio.drivewerner.model.analytics.Event;

public class APITracker {

    private static APITracker ourInstance = new APITracker();

    private APITracker() {
    }

    public static APITracker getInstance() {
        return ourInstance;
    }

    /**
     * this method tracks the response code of an API call
     */
    public void trackResponseEvent(String requestJobId, int responseCode) {
        Event event = new Event();
        event.setCategory("API Event");
        event.setAction(requestJobId);
        // Concatenating with an empty string turns the code into text, so 404 becomes the name
        // "404".
        event.setName("" + responseCode);
        event.setEventId(requestJobId);

        AnalyticsUtils.getInstance().trackEvent(event);
    }

    /**
     * this method tracks the duration of an API call
     */
    public void trackResponseTiming(String requestJobId, int responseCode, long ms) {
        // Sent through trackTiming rather than trackEvent, so backends receive it through their
        // timing callback along with ms.
        Event event = new Event(requestJobId, "" + responseCode, "Total Duration", ms);
        AnalyticsUtils.getInstance().trackTiming(event);
    }
}
