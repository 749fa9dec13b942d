/*
 * Links a push instance ID to the user by POSTing it to "notification/push/associate" and returns
 * the "deactivateCode" from the reply. The disassociate request in this package takes a
 * deactivation code alongside the same "InstanceId" key.
 */
package com.quanelio.drivewerner.network.api.notification;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APINotificationRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPostAssociateRequest extends APINotificationRequest<String> {
    private static final String TAG = WLog.makeLogTag(NotificationPostAssociateRequest.class);

    private static String getEndPoint() {
        return "notification/push/associate";
    }

    /**
     * If instanceId is null, put drops the key and the body becomes {}.
     */
    private static String buildBody(String instanceId) throws JSONException {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("InstanceId", instanceId);
        return jsonBody.toString();
    }

    public NotificationPostAssociateRequest(DriveWernerApplication application, String instanceId,
                                            APIRequest.APIResponseListener<String> listener) throws JSONException {
        super(Method.POST,
                getEndPoint(),
                buildBody(instanceId), application,
                listener);
    }

    @Override
    protected String parseSuccessResponse(NetworkResponse successResponse) throws JSONException {
        JSONObject json = new JSONObject(new String(successResponse.data));
        // This uses getString rather than optString, so a reply without "deactivateCode" throws
        // JSONException instead of yielding an empty code.
        String response = json.getString("deactivateCode");
        return response;
    }
}
