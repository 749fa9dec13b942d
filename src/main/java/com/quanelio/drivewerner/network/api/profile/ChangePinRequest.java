/*
 * Sends a PUT to "preferences/pin/<pin>" carrying the PIN and an encrypted password, and reads the
 * reply as a SecurityPinResponse. The path is formatted from a template before super(...) runs,
 * and both the formatted path and the raw template go to APIPreferencesRequest.
 */
package com.quanelio.drivewerner.network.api.profile;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIPreferencesRequest;
import com.quanelio.drivewerner.security.SecurityUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePinRequest extends APIPreferencesRequest<SecurityPinResponse> {

    /**
     * Template with one %s slot that getEndPoint fills, so pin "1234" gives
     * "preferences/pin/1234".
     */
    private static String pureUrl = "preferences/pin/%s";

    public ChangePinRequest(DriveWernerApplication application, String password, String salt,
                            String pin, APIRequest.APIResponseListener<SecurityPinResponse> listener) throws JSONException {
        super(Request.Method.PUT, getEndPoint(pin), pureUrl, buildBody(password, salt, pin), application, listener);
    }

    /**
     * The PIN goes under "id" and the output of SecurityUtils.encryptPassword(password, salt)
     * under "pin".
     */
    private static String buildBody(String password, String salt, String pin) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("id", pin);
        jsonObject.put("pin", SecurityUtils.encryptPassword(password, salt));

        return jsonObject.toString();
    }

    private static String getEndPoint(String pin) {
        return String.format(pureUrl, pin);
    }

    @Override
    protected SecurityPinResponse parseSuccessResponse(NetworkResponse response) throws JSONException {
        return new SecurityPinResponse(new JSONObject(new String(response.data)));
    }
}
