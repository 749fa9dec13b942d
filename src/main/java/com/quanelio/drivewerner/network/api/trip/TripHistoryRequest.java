/*
 * Fetches the trip history with a GET on "trip/history" and turns the reply array into a list of
 * Loads.
 */
package com.quanelio.drivewerner.network.api.trip;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.model.loads.Load;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APITripRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripHistoryRequest extends APITripRequest<List<Load>> {
    public TripHistoryRequest(DriveWernerApplication application, APIRequest.APIResponseListener<List<Load>> listener) throws JSONException {
        super(Request.Method.GET, "trip/history", new HashMap<String, String>(), application, listener);
    }

    @Override
    protected List<Load> parseSuccessResponse(NetworkResponse response) throws JSONException {
        // There are three outcomes. The literal text null gives a null list rather than an empty
        // one, "[]" gives an empty list, and any other array gives one Load per element in array
        // order. A body that is not an array, or an element that is not an object, throws
        // JSONException.
        String strResponse = new String(response.data);
        if (strResponse.equals("null")) {
            return null;
        } else {
            List<Load> result = new ArrayList<>();
            JSONArray list = new JSONArray(strResponse);
            for (int index = 0; index < list.length(); index++) {
                JSONObject json = list.getJSONObject(index);
                result.add(new Load(json));
            }
            return result;
        }
    }
}
