/*
 * Sends one analytics event each time a reference document is viewed, using the document title as
 * the first constructor argument and the same "UX" argument as account creation.
 */
package com.quanelio.drivewerner.helper.trackers;

import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils;
import com.quanelio.drivewerner.model.analytics.Event;

public class ReferenceLibraryTracker {

    private static ReferenceLibraryTracker ourinstance = new ReferenceLibraryTracker();

    private ReferenceLibraryTracker() {
    }

    public static ReferenceLibraryTracker getInstance() {
        return ourinstance;
    }

    /**
     * track a reference document view
     */
    public void trackDocView(String title) {
        Event event = new Event(title, "UX", "");
        event.setAction("Viewed Reference Doc");

        AnalyticsUtils.getInstance().trackEvent(event);
    }
}
