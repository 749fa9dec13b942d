/*
 * Abstract base for notification requests; all three constructors pass the fixed argument "2" to
 * APIRequest, and one of them also forwards cache and error-message flags.
 */
package com.quanelio.drivewerner.network.category;

import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.network.APIRequest;

import java.util.Map;

public abstract class APINotificationRequest<T> extends APIRequest<T> {

    public APINotificationRequest(int method, String url, String userId, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, userId, driveWernerApplication, apiResponseListener, "2");
    }

    /**
     * useCache and bypassErrorMessages are handed straight to the APIRequest overload that accepts
     * them; the other constructors here leave those settings to the shorter APIRequest overloads.
     */
    public APINotificationRequest(int method, String url, String userId, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener, boolean useCache, boolean bypassErrorMessages) {
        super(method, url, userId, driveWernerApplication, apiResponseListener, "2", useCache, bypassErrorMessages);
    }

    public APINotificationRequest(int method, String url, Map params, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, params, driveWernerApplication, apiResponseListener, "2");
    }
}
