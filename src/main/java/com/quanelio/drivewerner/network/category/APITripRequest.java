/*
 * Abstract base for trip requests: each of its five constructors forwards its arguments unchanged
 * to the matching APIRequest overload and appends the fixed argument "2", with variants for a
 * userId alone, a userId with an applicationId, a userId with params, params alone, and a userId
 * with cache and error-message flags.
 */
package com.quanelio.drivewerner.network.category;

import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.network.APIRequest;

import java.util.Map;

public abstract class APITripRequest<T> extends APIRequest<T> {

    public APITripRequest(int method, String url, String userId, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, userId, driveWernerApplication, apiResponseListener, "2");
    }

    /**
     * The two flags go straight to the APIRequest overload that takes them; the other constructors
     * do not set them.
     */
    public APITripRequest(int method, String url, String userId, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener, boolean useCache, boolean bypassErrorMessages) {
        super(method, url, userId, driveWernerApplication, apiResponseListener, "2", useCache, bypassErrorMessages);
    }

    /**
     * applicationId fills the second string slot of the APIRequest overload, after userId.
     */
    public APITripRequest(int method, String url, String userId, String applicationId, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, userId, applicationId, driveWernerApplication, apiResponseListener, "2");
    }

    public APITripRequest(int method, String url, String userId, Map params, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, userId, params, driveWernerApplication, apiResponseListener, "2");
    }

    public APITripRequest(int method, String url, Map params, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, params, driveWernerApplication, apiResponseListener, "2");
    }
}
