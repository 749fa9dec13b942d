/*
 * Abstract base for map requests: both constructors forward to APIRequest with the fixed argument
 * "1", one with an id string ahead of the params and one without.
 */
package com.quanelio.drivewerner.network.category;

import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.network.APIRequest;

import java.util.Map;

public abstract class APIMapRequest<T> extends APIRequest<T> {
    public APIMapRequest(int method, String url, String id, Map params, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, id, params, driveWernerApplication, apiResponseListener, "1");
    }

    /**
     * Use this form when the call needs no id, which selects the APIRequest overload without one.
     */
    public APIMapRequest(int method, String url, Map params, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, params, driveWernerApplication, apiResponseListener, "1");
    }
}
