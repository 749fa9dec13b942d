/*
 * Fetches the driver's current trip with a GET on "trip/current" and produces a Load or null;
 * parsing matches the next-trip request.
 */
package com.quanelio.drivewerner.network.api.trip;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.model.loads.Load;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APITripRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TripCurrentRequest extends APITripRequest<Load> {
    public TripCurrentRequest(DriveWernerApplication application, APIRequest.APIResponseListener<Load> listener) throws JSONException {
        super(Request.Method.GET, "trip/current", new HashMap<String, String>(), application, listener);
    }

    @Override
    protected Load parseSuccessResponse(NetworkResponse response) throws JSONException {
        // The literal null means there is no current trip and yields null without parsing. Any
        // other text must be a JSON object, or JSONException is thrown.
        String strResponse = new String(response.data);
        if (strResponse.equals("null")) {
            return null;
        } else {
            JSONObject json = new JSONObject(strResponse);
            return new Load(json);
        }
    }
}
