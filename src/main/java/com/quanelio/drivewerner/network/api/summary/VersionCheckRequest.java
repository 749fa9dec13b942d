/*
 * Asks the configuration service for the status of this app version. Five device and app values go
 * into the query map, and the JSON object reply becomes a VersionStatus passed to the listener.
 */
package com.quanelio.drivewerner.network.api.summary;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.AndroidUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.VersionStatus;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIConfigurationRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckRequest extends APIConfigurationRequest<VersionStatus> {
    private static final String TAG = WLog.makeLogTag(VersionCheckRequest.class);

    public VersionCheckRequest(DriveWernerApplication application, APIRequest.APIResponseListener<VersionStatus> listener) {
        super(Request.Method.GET, "configuration/versionstatus", buildParams(application.getApplicationContext()), application, listener);
    }

    /**
     * The keys are capitalised, unlike the status request's "platform" and "version". "Platform"
     * and "AppId" are fixed values. Installation id, OS version and app version are read from the
     * device once, when the request is built.
     */
    private static Map<String, String> buildParams(Context context) {
        Map<String, String> params = new HashMap<>(2);

        params.put("Platform", "Android");
        params.put("AppId", "DriveWerner");
        params.put("AppInstallationId", AndroidUtils.getDeviceId(context));
        params.put("PlatformVersion", AndroidUtils.getOsVersion());
        params.put("AppVersion", AndroidUtils.getVersion(context));
        return params;
    }

    @Override
    protected VersionStatus parseSuccessResponse(NetworkResponse response) throws JSONException {
        // A body that is not a JSON object throws JSONException rather than yielding a
        // VersionStatus.
        JSONObject json = new JSONObject(new String(response.data));
        return new VersionStatus(json);
    }
}
