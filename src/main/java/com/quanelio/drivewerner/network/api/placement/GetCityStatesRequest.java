/*
 * Resolves a city name to matching city and state entries with a GET and parses the JSON array
 * reply into CityState objects, the type GetAccountsByCityCodeRequest takes as its input. The only
 * parameter is the city name, put in a map that the superclass receives together with the fixed
 * path "DriverPlacement/citystates".
 */
package com.quanelio.drivewerner.network.api.placement;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.placement.CityState;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIDriverPlacementRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GetCityStatesRequest extends APIDriverPlacementRequest<List<CityState>> {

    private final static String TAG =
            WLog.makeLogTag(GetCityStatesRequest.class);

    public GetCityStatesRequest(DriveWernerApplication app,
                                String cityName,
                                APIRequest.APIResponseListener<List<CityState>> listener) {
        super(Method.GET,
                getEndPoint(),
                buildQueryParams(cityName),
                app,
                listener);
    }


    /**
     * Public, so other code can build the same single-entry map, e.g. {"cityName": "Omaha"}; a
     * null name is stored as a null value.
     */
    public static Map<String, String> buildQueryParams(String cityName) {
        Map<String, String> params = new HashMap<>();

        params.put("cityName", cityName);

        return params;
    }

    private static String getEndPoint() {
        return "DriverPlacement/citystates";
    }

    @Override
    protected List<CityState> parseSuccessResponse(NetworkResponse networkResponse) throws JSONException {
        List<CityState> result = new ArrayList<>();

        JSONArray array = new JSONArray(new String(networkResponse.data));

        // Any element that is not a JSON object makes getJSONObject throw JSONException, and no
        // partial list is returned.
        for (int j = 0; j < array.length(); ++j) {
            result.add(new CityState(array.getJSONObject(j)));
        }

        return result;
    }
}
