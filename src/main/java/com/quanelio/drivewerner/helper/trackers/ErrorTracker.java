/*
 * Reports exceptions caught in two named callbacks, and network queue activity, as analytics
 * events. Each is built with the "Error" constructor argument and sent through
 * AnalyticsUtils.trackEvent. The two exception methods take only the exception's class name, so no
 * stack trace reaches the backends from here.
 */
package com.quanelio.drivewerner.helper.trackers;

import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils;
import com.quanelio.drivewerner.model.analytics.Event;

import java.util.HashMap;
import java.util.Map;

public class ErrorTracker {

    private static ErrorTracker ourInstance = new ErrorTracker();

    private ErrorTracker() {
    }

    public static ErrorTracker getInstance() {
        return ourInstance;
    }

    /**
     * track an exception thrown in onDetach
     */
    public void trackOnDetachExceptions(String exceptionClassName) {
        // For "NullPointerException" the first argument reads "OnDetach: NullPointerException" and
        // the action reads "OnDetach threw a NullPointerException".
        Event event = new Event("OnDetach: " + exceptionClassName, "Error", "");
        event.setAction("OnDetach threw a " + exceptionClassName);
        Map params = new HashMap();
        params.put("Method", "OnDetach");
        event.setParams(params);

        AnalyticsUtils.getInstance().trackEvent(event);
    }

    /**
     * track an exception thrown in onInterceptTouchEvent
     */
    public void trackOnInterceptTouchEventDrawerExceptions(String exceptionClassName) {
        // Same shape as the onDetach event, with the method name changed in both texts and in the
        // "Method" parameter.
        Event event = new Event("OnInterceptTouchEvent: " + exceptionClassName, "Error", "");
        event.setAction("OnInterceptTouchEvent threw a " + exceptionClassName);
        Map params = new HashMap();
        params.put("Method", "OnInterceptTouchEvent");
        event.setParams(params);

        AnalyticsUtils.getInstance().trackEvent(event);
    }

    /**
     * track a request added to the network queue
     */
    public void trackOnNetworkQueueApiCallAdded(String apiRequestClassName) {
        Event event = new Event("Network Queue", "Error", "");
        event.setAction("API_EVENT Request Added to Network Queue");
        Map params = new HashMap();
        params.put("Method", "Network Queue");
        // The request's class name is the only per-call detail this event carries.
        params.put("Request", apiRequestClassName);
        event.setParams(params);

        AnalyticsUtils.getInstance().trackEvent(event);
    }

    /**
     * track a network queue retry attempt
     */
    public void trackOnNetworkQueueRetry() {
        Event event = new Event("Network Queue", "Error", "");
        // No parameter map is set here, so this event carries only its fixed texts.
        event.setAction("Network Queue Retry Attempt");

        AnalyticsUtils.getInstance().trackEvent(event);
    }
}
