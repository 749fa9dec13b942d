/*
 * Registers a push token with the backend by POSTing it to "notification/push/register" together
 * with a fixed app code and the instance ID. The success parser does not read the reply, so the
 * listener only learns that the call succeeded.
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
 * Register user with backend
 */
public class NotificationPostRegisterRequest extends APINotificationRequest<Integer> {
    private static final String TAG = WLog.makeLogTag(NotificationPostRegisterRequest.class);

    private static String getEndPoint() {
        return "notification/push/register";
    }

    private static String buildBody(String token, String instanceId) throws JSONException {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("Token", token);
        // "AppCode" is a constant, not a parameter, so every registration built by this class
        // sends the same value.
        jsonBody.put("AppCode", "drive-werner");
        jsonBody.put("InstanceId", instanceId);
        return jsonBody.toString();
    }


    public NotificationPostRegisterRequest(DriveWernerApplication application, String token, String instanceId,
                                           APIRequest.APIResponseListener<Integer> listener) throws JSONException {
        super(Method.POST,
                getEndPoint(),
                buildBody(token, instanceId),
                application,
                listener);
    }

    @Override
    protected Integer parseSuccessResponse(NetworkResponse successResponse) {
        // Returns the fixed value 1 for any success response, whatever the body holds. No
        // JSONException is possible here.
        return 1;
    }
}
