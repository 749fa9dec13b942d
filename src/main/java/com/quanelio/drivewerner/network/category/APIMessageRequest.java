/*
 * Abstract base for message requests: every constructor forwards its arguments unchanged to the
 * matching APIRequest overload and appends the fixed argument "1", letting subclasses send a
 * userId, params, or both.
 */
package com.quanelio.drivewerner.network.category;

import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.network.APIRequest;

import java.util.Map;

public abstract class APIMessageRequest<T> extends APIRequest<T> {

    public APIMessageRequest(int method, String url, String userId, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, userId, driveWernerApplication, apiResponseListener, "1");
    }

    /**
     * Supplying both userId and params selects the APIRequest overload taking an id plus a map.
     */
    public APIMessageRequest(int method, String url, String userId, Map params, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, userId, params, driveWernerApplication, apiResponseListener, "1");
    }

    public APIMessageRequest(int method, String url, Map params, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, params, driveWernerApplication, apiResponseListener, "1");
    }
}
