/*
 * Broadcasts analytics calls to a list of backends: a Crashlytics wrapper created in the
 * constructor and a Firebase wrapper appended by init. Each public method checks the enabled flag,
 * then forwards the same arguments to every backend in list order, so Crashlytics gets each call
 * before Firebase. The tracking user id is kept in a static field and added to the properties of
 * each screen view. Trackers reach this class through getInstance. init should run before other
 * calls so that both backends exist and have been initialized.
 */
package com.quanelio.drivewerner.helper.analytics;

import android.content.Context;

import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.activity.BaseActivity;
import com.quanelio.drivewerner.model.analytics.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for facilitating analytics logic.
 */
public class AnalyticsUtils {

    private static final AnalyticsUtils INSTANCE = new AnalyticsUtils();
    /**
     * Set to true here and in the constructor and never changed in the shown code, so every
     * forwarding method currently dispatches.
     */
    private boolean ANALYTICS_ENABLED = true;
    /**
     * Static, so it is shared by every instance; it stays null until setTrackingUserId runs.
     */
    private static String trackingUserId;

    List<AnalyticsInterface> analyticsInterfaceList;


    public AnalyticsUtils() {
        ANALYTICS_ENABLED = true;
        analyticsInterfaceList = new ArrayList();
        analyticsInterfaceList.add(new CrashlyticsWrapper());
    }

    public static AnalyticsUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the Firebase wrapper and initializes all analytics clients.
     */
    public void init(DriveWernerApplication driveWernerApplication) {
        Context context = driveWernerApplication.getApplicationContext();

        // The Firebase wrapper needs the application context, so it is created here rather than in
        // the constructor; each call to init appends another one.
        analyticsInterfaceList.add(new FirebaseAnalyticsWrapper(context));

        if (ANALYTICS_ENABLED) {
            for (AnalyticsInterface analyticsInterface: analyticsInterfaceList) {
                analyticsInterface.init(driveWernerApplication);
            }
        }
    }

    public void onActivityEnd(BaseActivity activity) {
        if (ANALYTICS_ENABLED) {
            for (AnalyticsInterface analyticsInterface: analyticsInterfaceList) {
                analyticsInterface.onActivityEnd(activity);
            }
        }
    }

    public void onActivityStart(BaseActivity activity) {
        if (ANALYTICS_ENABLED) {
            for (AnalyticsInterface analyticsInterface: analyticsInterfaceList) {
                analyticsInterface.onActivityStart(activity);
            }
        }
    }

    public void onFragmentEnd(String fragmentName) {
        if (ANALYTICS_ENABLED) {
            for (AnalyticsInterface analyticsInterface: analyticsInterfaceList) {
                analyticsInterface.onFragmentEnd(fragmentName);
            }
        }
    }

    public void onFragmentStart(String fragmentName ) {
        if (ANALYTICS_ENABLED) {
            for (AnalyticsInterface analyticsInterface: analyticsInterfaceList) {
                analyticsInterface.onFragmentStart(fragmentName);
            }
        }
    }

    /**
     * Set the tracking user id. This identifier will be added to all screen views.
     */
    public void setTrackingUserId(String trackingUserId) {
        // Stored before the enabled check, so later screen views pick up the id even if dispatch
        // was off at this moment.
        AnalyticsUtils.trackingUserId = trackingUserId;
        if (ANALYTICS_ENABLED) {
            for (AnalyticsInterface analyticsInterface: analyticsInterfaceList) {
                analyticsInterface.setTrackingUserId(trackingUserId);
            }
        }
    }

    public void trackError(String fileName, Throwable error) {
        if (ANALYTICS_ENABLED) {
            for (AnalyticsInterface analyticsInterface: analyticsInterfaceList) {
                analyticsInterface.trackError(fileName, error);
            }
        }
    }

    /**
     * track Event
     */
    public void trackEvent(Event event) {
        if (ANALYTICS_ENABLED) {
            for (AnalyticsInterface analyticsInterface: analyticsInterfaceList) {
                analyticsInterface.trackEvent(event);
            }
        }
    }

    /**
     * track a screen view with no optional parameters
     */
    public void trackScreenView(String screenName) {
        if (ANALYTICS_ENABLED) {
            // A fresh mutable map is passed so the overload below can add the userId entry.
            trackScreenView(screenName, new HashMap<String, String>());
        }
    }

    /**
     * track a screen view with optional parameters
     */
    public void trackScreenView(String screenName, Map<String,String> properties) {
        if (ANALYTICS_ENABLED) {
            if (trackingUserId != null) {
                // Writes into the caller's map, so when an id is set the map must be mutable and
                // non-null; an id of "abc" leaves the caller's map holding userId=abc after the
                // call.
                properties.put("userId", trackingUserId);
            }
            for (AnalyticsInterface analyticsInterface: analyticsInterfaceList) {
                analyticsInterface.trackScreenView(screenName, properties);
            }
        }
    }

    /**
     * track timing
     */
    public void trackTiming(Event event) {
        if (ANALYTICS_ENABLED) {
            for (AnalyticsInterface analyticsInterface: analyticsInterfaceList) {
                analyticsInterface.trackTiming(event);
            }
        }
    }
}
