/*
 * Abstract base for payroll requests that always carry a userId and params, forwarded unchanged to
 * APIRequest together with the fixed argument "1".
 */
package com.quanelio.drivewerner.network.category;

import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.network.APIRequest;

import java.util.Map;

public abstract class APIPayrollRequest<T> extends APIRequest<T> {
    public APIPayrollRequest(int method, String url, String userId, Map params, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, userId, params, driveWernerApplication, apiResponseListener, "1");
    }
}
