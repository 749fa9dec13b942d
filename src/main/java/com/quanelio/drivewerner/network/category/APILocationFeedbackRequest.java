/*
 * Abstract base for location feedback requests built from params only; unlike most categories
 * alongside it, its constructor passes the fixed argument "2" rather than "1" to APIRequest.
 */
package com.quanelio.drivewerner.network.category;

import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.network.APIRequest;

import java.util.Map;

public abstract class APILocationFeedbackRequest<T> extends APIRequest<T> {

    public APILocationFeedbackRequest(int method, String url, Map params, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, params, driveWernerApplication, apiResponseListener, "2");
    }
}
