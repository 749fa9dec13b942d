/*
 * Cancels a driver placement by sending a DELETE to the fixed "DriverPlacement" path with the id
 * and account code in a params map, then reads the JSON object reply into a
 * GenericSuccessResponse. PostDriverPlacement sends the same two values to the same path with
 * POST, but as a JSON body string rather than a map.
 */
package com.quanelio.drivewerner.network.api.placement;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.GenericSuccessResponse;
import com.quanelio.drivewerner.network.category.APIDriverPlacementRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelDriverPlacement extends APIDriverPlacementRequest<GenericSuccessResponse> {

    private final static String TAG =
            WLog.makeLogTag(CancelDriverPlacement.class);

    public CancelDriverPlacement(DriveWernerApplication app, String id, String accountCode, APIRequest.APIResponseListener<GenericSuccessResponse> listener) throws JSONException {
        super(Method.DELETE,
                getEndPoint(),
                buildParams(id, accountCode),
                app,
                listener);
    }

    /**
     * HashMap accepts null values, so a null id or accountCode is stored under its key rather than
     * dropped.
     */
    private static Map<String, String> buildParams(String id, String accountCode) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("accountCode", accountCode);
        return params;
    }

    private static String getEndPoint() {
        return "DriverPlacement";
    }


    @Override
    protected GenericSuccessResponse parseSuccessResponse(NetworkResponse networkResponse) throws JSONException {
        return new GenericSuccessResponse(new JSONObject(new String(networkResponse.data)));
    }
}
