/*
 * Removes a push instance association by POSTing the instance ID and a deactivation code to
 * "notification/push/disassociate". The constructor passes two extra true arguments to
 * APINotificationRequest, which no other request in this package does. The success parser ignores
 * the body and reports 1.
 */
package com.quanelio.drivewerner.network.api.notification;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APINotificationRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPostDisassociateRequest extends APINotificationRequest<Integer> {
    private static final String TAG = WLog.makeLogTag(NotificationPostDisassociateRequest.class);

    private static String getEndPoint() {
        return "notification/push/disassociate";
    }

    /**
     * The keys are capitalised. For example, ("abc", "xyz") gives
     * {"InstanceId":"abc","DeactivationCode":"xyz"}.
     */
    private static String buildBody(String instanceId, String deactivationCode) throws JSONException {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("InstanceId", instanceId);
        jsonBody.put("DeactivationCode", deactivationCode);
        return jsonBody.toString();
    }


    public NotificationPostDisassociateRequest(DriveWernerApplication application, String instanceId, String deactivationCode,
                                               APIRequest.APIResponseListener<Integer> listener) throws JSONException {
        super(Method.POST,
                getEndPoint(),
                buildBody(instanceId, deactivationCode),
                application,
                listener, true, true);
    }

    @Override
    protected Integer parseSuccessResponse(NetworkResponse successResponse) {
        // The body is never read, so any success response yields 1, even an empty or non-JSON one.
        // This override declares no JSONException.
        return 1;
    }
}
