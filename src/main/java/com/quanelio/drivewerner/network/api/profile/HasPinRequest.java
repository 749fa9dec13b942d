/*
 * Asks with a GET whether a PIN exists for a user name, putting the name into the path and reading
 * the reply as a SecurityPinResponse.
 */
package com.quanelio.drivewerner.network.api.profile;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIPreferencesRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HasPinRequest extends APIPreferencesRequest<SecurityPinResponse> {

    /**
     * The user name "driver1" fills the slot to give "preferences/pin/hasPin/driver1";
     * String.format inserts the name unchanged.
     */
    private static String pureUrl = "preferences/pin/hasPin/%s";

    public HasPinRequest(DriveWernerApplication application, String userName,
                         APIRequest.APIResponseListener<SecurityPinResponse> listener) {
        // No body is built; an empty map fills the superclass's body slot.
        super(Request.Method.GET, getEndPoint(userName), pureUrl, new HashMap<String, String>(), application, listener);

    }

    private static String getEndPoint(String userName) {
        return String.format(pureUrl, userName);
    }

    @Override
    protected SecurityPinResponse parseSuccessResponse(NetworkResponse response) throws JSONException {
        return new SecurityPinResponse(new JSONObject(new String(response.data)));
    }
}
