/*
 * Abstract base for references requests keyed by a userId, optionally with a componentId,
 * forwarded to APIRequest together with the fixed argument "1".
 */
package com.quanelio.drivewerner.network.category;

import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.network.APIRequest;

public abstract class APIReferencesRequest<T> extends APIRequest<T> {

    public APIReferencesRequest(int method, String url, String userId, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, userId, driveWernerApplication, apiResponseListener, "1");
    }

    /**
     * componentId fills the second string slot of the APIRequest overload, after userId.
     */
    public APIReferencesRequest(int method, String url, String userId, String componentId, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, userId, componentId, driveWernerApplication, apiResponseListener, "1");
    }
}
