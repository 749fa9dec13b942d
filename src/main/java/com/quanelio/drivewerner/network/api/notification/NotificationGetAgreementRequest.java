/*
 * Fetches the SMS notification agreement with a GET to "notification/sms/agreement" and turns the
 * JSON object reply into a UserAgreement. The constructor hands the endpoint, an empty body string
 * and the listener to APINotificationRequest. parseSuccessResponse is the hook that converts the
 * raw success bytes into the result.
 */
package com.quanelio.drivewerner.network.api.notification;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.notification.UserAgreement;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APINotificationRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get notification agreement
 */
public class NotificationGetAgreementRequest extends APINotificationRequest<UserAgreement> {
    private static final String TAG = WLog.makeLogTag(NotificationGetAgreementRequest.class);

    private static String getEndPoint() {
        return "notification/sms/agreement";
    }


    public NotificationGetAgreementRequest(DriveWernerApplication application,
                                           APIRequest.APIResponseListener<UserAgreement> listener) throws JSONException {
        super(Method.GET,
                getEndPoint(),
                "", application,
                listener);
    }

    @Override
    protected UserAgreement parseSuccessResponse(NetworkResponse successResponse) throws JSONException {
        // The bytes are decoded with the platform default charset. A reply that is not a JSON
        // object throws JSONException here, before UserAgreement sees it.
        JSONObject json = new JSONObject(new String(successResponse.data));
        UserAgreement agreement = new UserAgreement(json);
        return agreement;
    }
}
