/*
 * Finds wait-list accounts for a zip code with a GET and turns each element of the JSON array
 * reply into a WaitListAccount. Before super runs, the constructor calls two static helpers: one
 * returns the fixed path and the other puts the zip under the "zipcode" key. The result type and
 * parsing loop match GetAccountsByCityCodeRequest, which calls the same path with city fields
 * instead.
 */
package com.quanelio.drivewerner.network.api.placement;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.placement.WaitListAccount;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIDriverPlacementRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PlacementGetByZipRequest extends APIDriverPlacementRequest<List<WaitListAccount>> {

    private final static String TAG =
            WLog.makeLogTag(PlacementGetByZipRequest.class);

    public PlacementGetByZipRequest(DriveWernerApplication app,
                                    String zipCode,
                                    APIRequest.APIResponseListener<List<WaitListAccount>> listener) {
        super(Method.GET,
                PlacementGetByZipRequest.getEndPoint(zipCode),
                PlacementGetByZipRequest.buildParams(zipCode),
                app,
                listener);
    }

    /**
     * The key is lowercase "zipcode", so "12345" yields {"zipcode": "12345"}, and a null zip is
     * stored as a null value.
     */
    private static Map<String, String> buildParams(String zipCode) {
        Map<String, String> params = new HashMap<>();

        params.put("zipcode", zipCode);

        return params;
    }

    private static String getEndPoint(String zipCode) {
        return "DriverPlacement/account";
    }

    @Override
    protected List<WaitListAccount> parseSuccessResponse(NetworkResponse networkResponse) throws JSONException {
        List<WaitListAccount> result = new ArrayList<>();

        JSONArray array = new JSONArray(new String(networkResponse.data));

        // An empty array gives an empty list, and a non-object element makes getJSONObject throw
        // JSONException, failing the whole parse.
        for (int j = 0; j < array.length(); ++j) {
            result.add(new WaitListAccount(array.getJSONObject(j)));
        }

        return result;
    }


}
