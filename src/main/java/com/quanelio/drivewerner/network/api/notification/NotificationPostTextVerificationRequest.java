/*
 * Starts SMS verification for one profile phone by POSTing its ID and the three parts of its
 * number to "notification/sms/textverification". buildBody maps each ProfilePhone getter onto one
 * JSON key. parseSuccessResponse returns the reply's "success" field as text, or "" when the field
 * is absent.
 */
package com.quanelio.drivewerner.network.api.notification;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.profile.ProfilePhone;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APINotificationRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request new send of text verification code to user's phone
 */
public class NotificationPostTextVerificationRequest extends APINotificationRequest<String> {
    private static final String TAG = WLog.makeLogTag(NotificationPostTextVerificationRequest.class);

    private static String getEndPoint() {
        return "notification/sms/textverification";
    }

    /**
     * jsonBody = {
     * "phoneID": phone.getPhoneId(),
     * "internationalCode" : phone.getInternationalCode(),
     * "areaCode" : phone.getAreaCode(),
     * "number" : phone.getNumber()
     * }
     */
    private static String buildBody(ProfilePhone phone) throws JSONException {
        // Any getter that returns null makes put omit that key, so the body may carry fewer than
        // four fields. A null phone throws NullPointerException at the first getter, inside the
        // constructor's super call.
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("phoneID", phone.getPhoneId());
        jsonBody.put("internationalCode", phone.getInternationalCode());
        jsonBody.put("areaCode", phone.getAreaCode());
        jsonBody.put("number", phone.getNumber());
        return jsonBody.toString();
    }

    public NotificationPostTextVerificationRequest(DriveWernerApplication application, ProfilePhone phone,
                                                   APIRequest.APIResponseListener<String> listener) throws JSONException {
        super(Method.POST,
                getEndPoint(),
                buildBody(phone), application,
                listener);
    }

    @Override
    protected String parseSuccessResponse(NetworkResponse successResponse) throws JSONException {
        // The bytes are decoded with the platform default charset, and a reply that is not a JSON
        // object throws JSONException.
        JSONObject json = new JSONObject(new String(successResponse.data));
        String response = json.optString("success");
        return response;
    }
}
