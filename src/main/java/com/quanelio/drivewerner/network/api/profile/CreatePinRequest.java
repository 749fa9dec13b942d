/*
 * Sends a POST to "preferences/pin" with a JSON body of the PIN and an encrypted password, and
 * reads the reply as a SecurityPinResponse. Unlike the change request, the PIN does not appear in
 * the path.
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

public class CreatePinRequest extends APIPreferencesRequest<SecurityPinResponse> {

    public CreatePinRequest(DriveWernerApplication application, String password, String salt,
                            String pin, APIRequest.APIResponseListener<SecurityPinResponse> listener) throws JSONException {
        super(Request.Method.POST, "preferences/pin", buildBody(password, salt, pin), application, listener);
    }

    /**
     * Static so it can run inside super(...). The body is {"id": pin, "pin":
     * encryptPassword(password, salt)}, so a null pin leaves "id" out.
     */
    private static String buildBody(String password, String salt, String pin) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("id", pin);
        jsonObject.put("pin", SecurityUtils.encryptPassword(password, salt));

        return jsonObject.toString();
    }

    @Override
    protected SecurityPinResponse parseSuccessResponse(NetworkResponse response) throws JSONException {
        return new SecurityPinResponse(new JSONObject(new String(response.data)));
    }
}
