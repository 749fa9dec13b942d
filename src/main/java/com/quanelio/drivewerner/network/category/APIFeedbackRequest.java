/*
 * Abstract base for feedback requests keyed by a single templateId, which is forwarded with the
 * method, URL and listener to APIRequest along with the fixed argument "1".
 */
package com.quanelio.drivewerner.network.category;

import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.network.APIRequest;

public abstract class APIFeedbackRequest<T> extends APIRequest<T> {

    public APIFeedbackRequest(int method, String url, String templateId, DriveWernerApplication driveWernerApplication, APIResponseListener<T> apiResponseListener) {
        super(method, url, templateId, driveWernerApplication, apiResponseListener, "1");
    }

}
