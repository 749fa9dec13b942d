/*
 * Records acceptance of an SMS notification agreement by POSTing its version number to
 * "notification/sms/agreement", the same path the agreement GET reads. buildBody runs inside the
 * super(...) argument list, so a JSONException from it leaves the constructor before any request
 * object exists. The reply's "success" field is returned as a string.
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
 * Register agreement as accepted
 */
public class NotificationPostAgreementRequest extends APINotificationRequest<String> {
    private static final String TAG = WLog.makeLogTag(NotificationPostAgreementRequest.class);

    private static String getEndPoint() {
        return "notification/sms/agreement";
    }

    /**
     * The int is sent under the key "agreementID", so version 3 gives the body {"agreementID":3}.
     */
    private static String buildBody(int agreementVersion) throws JSONException {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("agreementID", agreementVersion);
        return jsonBody.toString();
    }


    public NotificationPostAgreementRequest(DriveWernerApplication application, int agreementVersion,
                                            APIRequest.APIResponseListener<String> listener) throws JSONException {
        super(Method.POST,
                getEndPoint(),
                buildBody(agreementVersion),
                application,
                listener);
    }

    @Override
    protected String parseSuccessResponse(NetworkResponse successResponse) throws JSONException {
        JSONObject json = new JSONObject(new String(successResponse.data));
        // optString yields "" when "success" is missing and otherwise its text form, so a JSON
        // true arrives as "true".
        String response = json.optString("success");
        return response;
    }
}
