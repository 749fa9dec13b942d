/*
 * Abstract base for driver-placement requests: each of its three constructors passes its arguments
 * straight to the matching APIRequest overload, always adding the fixed argument "1", so
 * subclasses choose an overload by whether they carry a userId, params or both.
 */
package com.quanelio.drivewerner.network.category;

import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.network.APIRequest;

import java.util.Map;

public abstract class APIDriverPlacementRequest<T> extends APIRequest<T> {

    public APIDriverPlacementRequest(int method, String url, String userId, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, userId, driveWernerApplication, apiResponseListener, "1");
    }

    /**
     * Supplying both userId and params selects the APIRequest overload that takes an id string
     * plus a map.
     */
    public APIDriverPlacementRequest(int method, String url, String userId, Map params, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, userId, params, driveWernerApplication, apiResponseListener, "1");
    }

    public APIDriverPlacementRequest(int method, String url, Map params, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, params, driveWernerApplication, apiResponseListener, "1");
    }
}
