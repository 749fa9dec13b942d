/*
 * Builds one analytics event for each stage of a document scan (started, cancelled, failed, image
 * quality and success) and sends each through AnalyticsUtils.trackEvent. Every event shares the
 * "Doc Scan" constructor argument and names its stage in the action. Each also carries the
 * username under "Username" in its parameter map, with extra keys for some stages.
 */
package com.quanelio.drivewerner.helper.trackers;

import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils;
import com.quanelio.drivewerner.model.analytics.Event;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks document scan analytics events.
 */
public class DocumentScanTracker {

    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static DocumentScanTracker ourInstance = new DocumentScanTracker();

    private DocumentScanTracker() {
    }

    public static DocumentScanTracker getInstance() {
        return ourInstance;
    }

    /**
     * Log the event to the Analytics Tracker.
     */
    public void trackScanCancel(String username) {
        Event event = new Event("The scan operation was cancelled", "Doc Scan", "");
        event.setAction("Doc Scan Cancelled");
        Map params = new HashMap();
        params.put("Username", username);
        event.setParams(params);

        AnalyticsUtils.getInstance().trackEvent(event);
    }

    /**
     * Log the event to the Analytics Tracker.
     */
    public void trackScanError(String username, String errorMessage) {
        // The error message is both the first constructor argument and the "Message" parameter, so
        // it appears twice in the event.
        Event event = new Event(errorMessage, "Doc Scan", "");
        event.setAction("Doc Scan Failed");
        Map params = new HashMap();
        params.put("Username", username);
        params.put("Message", errorMessage);
        event.setParams(params);

        AnalyticsUtils.getInstance().trackEvent(event);
    }

    /**
     * Log the event to the Analytics Tracker.
     */
    public void trackScanImageQuality(String username, int quality) {
        String qualityString;
        // Only 1 and 2 have labels; any other value, such as 0 or 3, is reported as "Unknown".
        switch(quality){
            case 1:
                qualityString = "Questionable";
                break;
            case 2:
                qualityString = "Good";
                break;
            default:
                qualityString = "Unknown";
                break;
        }

        // For quality 2 the first argument reads "Quality: Good" and the "Quality" parameter holds
        // "Good".
        Event event = new Event("Quality: " + qualityString, "Doc Scan", "");
        event.setAction("Doc Scan Image");
        Map params = new HashMap();
        params.put("Username", username);
        params.put("Quality", qualityString);
        event.setParams(params);

        AnalyticsUtils.getInstance().trackEvent(event);
    }

    /**
     * Log the event to the Analytics Tracker.
     */
    public void trackScanStarted(String username) {
        Event event = new Event("", "Doc Scan", "");
        event.setAction("Doc Scan Started");
        Map params = new HashMap();
        params.put("Username", username);
        event.setParams(params);

        AnalyticsUtils.getInstance().trackEvent(event);
    }

    /**
     * Log the event to the Analytics Tracker.
     */
    public void trackScanSuccess(String username, String transactionTime, int pageCount, String message) {
        // With pageCount 3 the first argument reads "Number of pages: 3" and the "Number of Pages"
        // parameter holds "3", since map values are text.
        Event event = new Event("Number of pages: " + pageCount, "Doc Scan", "");
        event.setAction("Doc Scan Success");
        Map params = new HashMap();
        params.put("Username", username);
        params.put("Date", transactionTime);
        params.put("Number of Pages", pageCount + "");
        // The message argument is stored under "Confirmation Code".
        params.put("Confirmation Code", message);
        event.setParams(params);

        AnalyticsUtils.getInstance().trackEvent(event);
    }
}
