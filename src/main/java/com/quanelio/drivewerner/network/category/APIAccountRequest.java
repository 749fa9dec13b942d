/*
 * Abstract base for account-category requests: each constructor forwards its arguments unchanged
 * to the matching APIRequest overload and appends the fixed final argument "1", so subclasses only
 * supply the method, URL, ids or params, and the listener.
 */
package com.quanelio.drivewerner.network.category;

import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.network.APIRequest;

import java.util.Map;

public abstract class APIAccountRequest<T> extends APIRequest<T> {

    public APIAccountRequest(int method, String url, String appId, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, appId, driveWernerApplication, apiResponseListener, "1");
    }

    /**
     * locationId and messageId fill the two string slots of the APIRequest overload in this order,
     * so swapping them would move each value into the other slot.
     */
    public APIAccountRequest(int method, String url, String locationId, String messageId, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, locationId, messageId, driveWernerApplication, apiResponseListener, "1");
    }

    public APIAccountRequest(int method, String url, String locationId, Map params, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, locationId, params, driveWernerApplication, apiResponseListener, "1");
    }

    /**
     * The params-only form picks the APIRequest overload that takes no id string.
     */
    public APIAccountRequest(int method, String url, Map params, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, params, driveWernerApplication, apiResponseListener, "1");
    }
}
