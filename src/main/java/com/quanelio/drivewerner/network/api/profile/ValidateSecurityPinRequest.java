/*
 * Checks a PIN with a POST to "preferences/pin/validate", sending the PIN and an encrypted
 * password, and exposes the reply through SecurityPinResponse.isSuccess. The body has the same
 * shape as in the create and change requests; only the method and path differ.
 */
package com.quanelio.drivewerner.network.api.profile;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIPreferencesRequest;
import com.quanelio.drivewerner.security.SecurityUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateSecurityPinRequest extends APIPreferencesRequest<SecurityPinResponse> {

    static {
        WLog.makeLogTag(ValidateSecurityPinRequest.class);
    }

    public ValidateSecurityPinRequest(DriveWernerApplication application, String password, String salt,
                                      String pin, APIRequest.APIResponseListener<SecurityPinResponse> listener) throws JSONException {
        super(Request.Method.POST, "preferences/pin/validate", buildBody(password, salt, pin), application, listener);
    }

    /**
     * Static because it is called inside super(...). encryptPassword runs on each construction, so
     * the password and salt must be available when the request is built.
     */
    private static String buildBody(String password, String salt, String pin) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("id", pin);
        jsonObject.put("pin", SecurityUtils.encryptPassword(password, salt));

        return jsonObject.toString();
    }

    @Override
    protected SecurityPinResponse parseSuccessResponse(NetworkResponse response) throws JSONException {
        // An empty or non-JSON reply throws JSONException here instead of yielding a response with
        // success false.
        return new SecurityPinResponse(new JSONObject(new String(response.data)));
    }
}
