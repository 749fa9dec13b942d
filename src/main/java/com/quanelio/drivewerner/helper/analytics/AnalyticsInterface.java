/*
 * Declares the callbacks an analytics backend implements, so AnalyticsUtils can pass each
 * lifecycle, screen, event, timing and error call on to every registered backend in turn.
 */
package com.quanelio.drivewerner.helper.analytics;

import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.activity.BaseActivity;
import com.quanelio.drivewerner.model.analytics.Event;

import java.util.Map;

/**
 * Class for facilitating analytics logic.
 */
public interface AnalyticsInterface {

    /**
     * Receives the application when AnalyticsUtils.init runs; backends get no init call before
     * then.
     */
    public void init(DriveWernerApplication application);

    public void onActivityEnd(BaseActivity activity);

    public void onActivityStart(BaseActivity activity);

    public void onFragmentEnd(String fragmentName);

    public void onFragmentStart(String fragmentName);

    public void setTrackingUserId(String trackingUserID);

    public void trackError(String fileName, Throwable error);

    public void trackEvent(Event event);

    public void trackScreenView(String screenName, Map<String,String> properties);

    public void trackTiming(Event event);
}
