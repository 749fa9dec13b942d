/*
 * Reads the user's current SMS notification enrollment with a GET to "notification/sms/enrollment"
 * and wraps the JSON object reply in an EnrollmentStatus. Unlike the agreement GET, this
 * constructor builds no body and declares no JSONException.
 */
package com.quanelio.drivewerner.network.api.notification;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.notification.EnrollmentStatus;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APINotificationRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get user enrollment status for notifications
 */
public class NotificationGetCurrentEnrollmentStatusRequest extends APINotificationRequest<EnrollmentStatus> {
    private static final String TAG = WLog.makeLogTag(NotificationGetCurrentEnrollmentStatusRequest.class);

    private static String getEndPoint() {
        return "notification/sms/enrollment";
    }


    public NotificationGetCurrentEnrollmentStatusRequest(DriveWernerApplication application, APIRequest.APIResponseListener<EnrollmentStatus> listener) {
        super(Method.GET,
                getEndPoint(),
                "", application,
                listener);
    }

    @Override
    protected EnrollmentStatus parseSuccessResponse(NetworkResponse successResponse) throws JSONException {
        // The bytes are decoded with the platform default charset. Anything other than a JSON
        // object fails with JSONException instead of returning a status.
        JSONObject json = new JSONObject(new String(successResponse.data));
        return new EnrollmentStatus(json);
    }
}
