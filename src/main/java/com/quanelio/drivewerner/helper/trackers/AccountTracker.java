/*
 * Records an account creation as one analytics event, with the username placed under "Username" in
 * the event's parameter map, and sends it through AnalyticsUtils.
 */
package com.quanelio.drivewerner.helper.trackers;

import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils;
import com.quanelio.drivewerner.model.analytics.Event;

import java.util.HashMap;
import java.util.Map;

public class AccountTracker {

    private static AccountTracker ourInstance = new AccountTracker();

    private AccountTracker() {
    }

    public static AccountTracker getInstance() {
        return ourInstance;
    }

    /**
     * create an account tracker event
     */
    public void trackCreateAccount(String username) {
        Event event = new Event("Did Create Account", "UX", "");
        event.setAction("Create Account");
        // A raw HashMap, so keys and values are unchecked; only string pairs are put here.
        Map params = new HashMap();
        params.put("Username", username);
        event.setParams(params);

        AnalyticsUtils.getInstance().trackEvent(event);
    }
}
