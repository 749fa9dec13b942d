/*
 * Abstract base for preferences requests: each constructor passes its arguments unchanged to the
 * matching APIRequest overload and appends the fixed argument "1", with variants for a userId
 * alone, a userId with a componentId, or a userId with params.
 */
package com.quanelio.drivewerner.network.category;

import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.network.APIRequest;

import java.util.Map;

public abstract class APIPreferencesRequest<T> extends APIRequest<T> {

    public APIPreferencesRequest(int method, String url, String userId, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, userId, driveWernerApplication, apiResponseListener, "1");
    }

    /**
     * componentId fills the second string slot of the APIRequest overload, after userId.
     */
    public APIPreferencesRequest(int method, String url, String userId, String componentId, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, userId, componentId, driveWernerApplication, apiResponseListener, "1");
    }

    public APIPreferencesRequest(int method, String url, String userId, Map params, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, userId, params, driveWernerApplication, apiResponseListener, "1");
    }
}
