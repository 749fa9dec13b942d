/*
 * Submits a PIN to "notification/sms/verifypin" as a one-field JSON body and returns the reply's
 * "success" field as text. As in the other SMS requests here, an empty string means the field was
 * absent.
 */
package com.quanelio.drivewerner.network.api.notification;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APINotificationRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPostVerifyPinRequest extends APINotificationRequest<String> {
    private static final String TAG = WLog.makeLogTag(NotificationPostVerifyPinRequest.class);

    private static String getEndPoint() {
        return "notification/sms/verifypin";
    }

    /**
     * The PIN is kept as a String, so leading zeros survive: "0123" is sent as {"pin":"0123"}, not
     * as a number.
     */
    private static String buildBody(String pin) throws JSONException {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("pin", pin);
        return jsonBody.toString();
    }

    public NotificationPostVerifyPinRequest(DriveWernerApplication application, String pin,
                                            APIRequest.APIResponseListener<String> listener) throws JSONException {
        super(Method.POST,
                getEndPoint(),
                buildBody(pin), application,
                listener);
    }

    @Override
    protected String parseSuccessResponse(NetworkResponse successResponse) throws JSONException {
        JSONObject json = new JSONObject(new String(successResponse.data));
        // optString returns "" when "success" is missing and "true" for a JSON true. The method
        // throws only when the body is not a JSON object.
        String response = json.optString("success");
        return response;
    }
}
