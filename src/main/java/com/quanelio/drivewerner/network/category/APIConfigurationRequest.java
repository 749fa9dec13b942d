/*
 * Abstract base for configuration requests built from params alone; its single constructor hands
 * everything to APIRequest and appends the fixed argument "1".
 */
package com.quanelio.drivewerner.network.category;

import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.network.APIRequest;

import java.util.Map;

public abstract class APIConfigurationRequest<T> extends APIRequest<T> {

    public APIConfigurationRequest(int method, String url, Map params, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, params, driveWernerApplication, apiResponseListener, "1");
    }

}
