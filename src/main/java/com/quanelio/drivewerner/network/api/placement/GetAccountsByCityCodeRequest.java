/*
 * Looks up wait-list accounts for one city with a GET and turns each element of the JSON array
 * reply into a WaitListAccount. buildQueryParams copies the city's code, name, state code and
 * county into a map before the superclass constructor runs. PlacementGetAccountRequest and
 * PlacementGetByZipRequest use the same "DriverPlacement/account" path; they differ only in the
 * params they supply, and the account request also expects a single object rather than an array.
 */
package com.quanelio.drivewerner.network.api.placement;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.placement.CityState;
import com.quanelio.drivewerner.model.placement.WaitListAccount;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIDriverPlacementRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GetAccountsByCityCodeRequest extends APIDriverPlacementRequest<List<WaitListAccount>> {

    private final static String TAG =
            WLog.makeLogTag(GetAccountsByCityCodeRequest.class);

    public GetAccountsByCityCodeRequest(DriveWernerApplication app,
                                        CityState city,
                                        APIRequest.APIResponseListener<List<WaitListAccount>> listener) {
        super(Method.GET,
                getEndPoint(),
                buildQueryParams(city),
                app,
                listener);
    }


    /**
     * A null city throws NullPointerException here, before any request object exists, while a
     * getter that returns null stores a null value under its key.
     */
    private static Map<String, String> buildQueryParams(CityState city) {
        Map<String, String> params = new HashMap<>();

        params.put("cityCode", city.getCityCode());
        params.put("cityName", city.getCityName());
        params.put("stateCode", city.getStateCode());
        params.put("county", city.getCounty());

        return params;
    }

    private static String getEndPoint() {
        return "DriverPlacement/account";
    }

    @Override
    protected List<WaitListAccount> parseSuccessResponse(NetworkResponse networkResponse) throws JSONException {
        List<WaitListAccount> result = new ArrayList<>();

        JSONArray array = new JSONArray(new String(networkResponse.data));

        // Elements are converted in array order, and an element that is not a JSON object makes
        // getJSONObject throw JSONException.
        for (int j = 0; j < array.length(); ++j) {
            result.add(new WaitListAccount(array.getJSONObject(j)));
        }

        return result;
    }
}
