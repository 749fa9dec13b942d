/*
 * Asks the backend to resend the SMS verification code with a POST to
 * "notification/sms/retrytextverification" that carries an empty body string. The reply's
 * "success" field is returned as text. The constructor builds no JSON but still declares
 * JSONException.
 */
package com.quanelio.drivewerner.network.api.notification;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APINotificationRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Re-request text verification code to be sent
 */
public class NotificationPostRetryTextVerificationRequest extends APINotificationRequest<String> {
    private static final String TAG = WLog.makeLogTag(NotificationPostRetryTextVerificationRequest.class);

    private static String getEndPoint() {
        return "notification/sms/retrytextverification";
    }

    public NotificationPostRetryTextVerificationRequest(DriveWernerApplication application, APIRequest.APIResponseListener<String> listener) throws JSONException {
        // No phone fields are sent, unlike NotificationPostTextVerificationRequest, which puts the
        // phone ID and number parts in its body.
        super(Method.POST,
                getEndPoint(),
                "", application,
                listener);
    }

    @Override
    protected String parseSuccessResponse(NetworkResponse successResponse) throws JSONException {
        JSONObject json = new JSONObject(new String(successResponse.data));
        // A missing "success" gives "", and a JSON true gives "true".
        String response = json.optString("success");
        return response;
    }
}
