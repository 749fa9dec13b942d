/*
 * Fetches a single wait-list account by its code with a GET and builds one WaitListAccount from
 * the JSON object reply. It shares the "DriverPlacement/account" path with the city and zip
 * lookups, but sends only a "code" parameter and expects an object rather than an array.
 */
package com.quanelio.drivewerner.network.api.placement;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.placement.WaitListAccount;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIDriverPlacementRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlacementGetAccountRequest extends APIDriverPlacementRequest<WaitListAccount> {

    private final static String TAG =
            WLog.makeLogTag(PlacementGetAccountRequest.class);

    public PlacementGetAccountRequest(DriveWernerApplication app, String code, APIRequest.APIResponseListener<WaitListAccount> listener) throws JSONException {
        super(Method.GET,
                getEndPoint(),
                buildParams(code),
                app,
                listener);
    }

    private static Map<String, String> buildParams(String code) {
        Map<String, String> params = new HashMap<>();

        params.put("code", code);

        return params;
    }

    private static String getEndPoint() {
        return "DriverPlacement/account";
    }

    @Override
    protected WaitListAccount parseSuccessResponse(NetworkResponse networkResponse) throws JSONException {
        // If the server answers with a JSON array, the JSONObject constructor throws
        // JSONException, so this request parses only an object body.
        JSONObject resp = new JSONObject(new String(networkResponse.data));
        return new WaitListAccount(resp);
    }
}
