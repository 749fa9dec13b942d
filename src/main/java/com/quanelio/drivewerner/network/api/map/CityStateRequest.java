/*
 * Sends a GET to the map API's citystate path with the typed text as the single input query
 * parameter. The JSON array reply becomes a list of Suggestion objects, kept in the order the
 * server sent them.
 */
package com.quanelio.drivewerner.network.api.map;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.model.map.Suggestion;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIMapRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * City/state suggestions for the text typed in the map search box (GET v1/poi/citystate?input=...).
 * Each result carries the magicKey that the stops search sends with the chosen suggestion.
 */
public class CityStateRequest extends APIMapRequest<List<Suggestion>> {

    public CityStateRequest(DriveWernerApplication application, String input, APIRequest.APIResponseListener<List<Suggestion>> apiResponseListener) {
        // buildQueryParams has to be static because it runs inside the super call, before this
        // instance exists.
        super(Request.Method.GET, "poi/citystate", buildQueryParams(input), application, apiResponseListener);
    }

    private static Map<String, String> buildQueryParams(String input) {
        Map<String, String> params = new HashMap<>();
        params.put("input", input);
        return params;
    }

    @Override
    protected List<Suggestion> parseSuccessResponse(NetworkResponse response) throws JSONException {
        // An empty JSON array yields an empty list, not null.
        List<Suggestion> result = new ArrayList<>();
        // The bytes are decoded with the platform's default charset. A body that is not a JSON
        // array makes this constructor throw JSONException, which the method passes on.
        JSONArray array = new JSONArray(new String(response.data));
        for (int i = 0; i < array.length(); i++) {
            result.add(new Suggestion(array.getJSONObject(i)));
        }
        return result;
    }
}
