/*
 * Abstract base for profile requests: both constructors forward to APIRequest with the fixed
 * argument "2", one keyed by a userId and one built from params, unlike the categories that pass
 * "1".
 */
package com.quanelio.drivewerner.network.category;

import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.network.APIRequest;

import java.util.Map;

public abstract class APIProfileRequest<T> extends APIRequest<T> {

    public APIProfileRequest(int method, String url, String userId, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, userId, driveWernerApplication, apiResponseListener, "2");
    }

    public APIProfileRequest(int method, String url, Map params, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, params, driveWernerApplication, apiResponseListener, "2");
    }
}
