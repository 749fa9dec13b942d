/*
 * Polls the configuration status endpoint and records the outcome on the application object
 * itself. The constructor supplies its own listener, so callers pass none. On success it stores
 * ApiStatus.OK and broadcasts "API_STATUS_BROADCAST_ACTION"; on failure it stores
 * ApiStatus.UNKNOWN and broadcasts "API_STATUS_FAIL". The query map carries the platform name and
 * app version.
 */
package com.quanelio.drivewerner.network.api.summary;

import android.content.Context;
import android.content.Intent;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.AndroidUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.ApiStatus;
import com.quanelio.drivewerner.network.category.APIConfigurationRequest;

import java.util.HashMap;
import java.util.Map;

public class ApiStatusRequest extends APIConfigurationRequest<String> {
    public static final String TAG = WLog.makeLogTag(ApiStatusRequest.class);

    public ApiStatusRequest(DriveWernerApplication application) {
        super(Request.Method.GET, "configuration/status", buildParams(application), application, new APIRequest.APIResponseListener<String>() {
            @Override
            public void onError(DriveWernerApplication application, VolleyError error) {
                // Runs for any VolleyError. The status is reset to UNKNOWN before the broadcast,
                // so receivers of "API_STATUS_FAIL" see the new value.
                WLog.e(TAG, error.getMessage(), error);
                application.setApiStatus(ApiStatus.UNKNOWN);
                application.getApplicationContext().sendBroadcast(new Intent("API_STATUS_FAIL"));
            }

            @Override
            public void onSuccess(DriveWernerApplication application, String response) {
                // The status is set before the broadcast for the same reason. The raw body from
                // parseSuccessResponse is only logged.
                application.setApiStatus(ApiStatus.OK);
                WLog.d(TAG, "API_EVENT Status Response: " + response);
                application.getApplicationContext().sendBroadcast(new Intent("API_STATUS_BROADCAST_ACTION"));
            }
        });
        // Logged after super returns, so it marks construction of the request, not a response.
        WLog.i(TAG, "API_EVENT Status Request");
    }

    /**
     * Takes a Context, so the application is passed in directly. The keys are lowercase "platform"
     * and "version", unlike the capitalised keys the version check sends.
     */
    private static Map<String, String> buildParams(Context context) {
        Map<String, String> params = new HashMap<>(2);
        params.put("platform", "Android");
        params.put("version", AndroidUtils.getVersion(context));
        return params;
    }

    @Override
    protected String parseSuccessResponse(NetworkResponse response) {
        // Nothing is parsed: the body text, decoded with the default charset, is what onSuccess
        // logs.
        return new String(response.data);
    }
}
