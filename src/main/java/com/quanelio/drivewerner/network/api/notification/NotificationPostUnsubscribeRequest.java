/*
 * Turns off one subscription on one delivery medium by POSTing the event code, destination and
 * medium to "notification/unsubscribe". The reply is reduced to the same two-entry string map as
 * the subscribe request. "success" is "true" or "false", and "message" defaults to "".
 */
package com.quanelio.drivewerner.network.api.notification;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APINotificationRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unsubscribe from any of the already-available notification subscriptions
 */
public class NotificationPostUnsubscribeRequest extends APINotificationRequest<Map<String, String>> {
    private static final String TAG = WLog.makeLogTag(NotificationPostUnsubscribeRequest.class);

    private static String getEndPoint() {
        return "notification/unsubscribe";
    }

    /**
     * The parameter order differs from the key names: the second argument, phoneNumber, is sent as
     * "destination". For example, ("E1", "5551234", "SMS") gives destination 5551234, eventCode E1
     * and deliveryMedium SMS.
     */
    private static String buildBody(String eventCode, String phoneNumber, String deliveryMedium) throws JSONException {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("destination", phoneNumber);
        jsonBody.put("eventCode", eventCode);
        jsonBody.put("deliveryMedium", deliveryMedium);
        return jsonBody.toString();
    }


    public NotificationPostUnsubscribeRequest(DriveWernerApplication application, String eventCode,
                                              String phoneNumber, String deliveryMedium,
                                              APIRequest.APIResponseListener<Map<String, String>> listener) throws JSONException {
        super(Method.POST,
                getEndPoint(),
                buildBody(eventCode, phoneNumber, deliveryMedium), application,
                listener);
    }

    @Override
    protected Map<String, String> parseSuccessResponse(NetworkResponse successResponse) throws JSONException {
        JSONObject json = new JSONObject(new String(successResponse.data));
        Map<String, String> response = new HashMap<>();

        boolean temp = json.optBoolean("success", false);

        // A missing or non-boolean "success" yields "false", so callers can compare the entry with
        // "true" without a null check.
        response.put("success", json.optBoolean("success", false) ? "true" : "false");
        response.put("message", json.optString("message", ""));
        return response;
    }
}
