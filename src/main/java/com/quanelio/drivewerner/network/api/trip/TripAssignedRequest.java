/*
 * Fetches the next assigned trip with a GET on "trip/next" and turns the reply into a Load, or
 * into null when there is none.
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

public class TripAssignedRequest extends APITripRequest<Load> {
    public TripAssignedRequest(DriveWernerApplication application, APIRequest.APIResponseListener<Load> listener) {
        super(Request.Method.GET, "trip/next", new HashMap<String, String>(), application, listener);
    }

    @Override
    protected Load parseSuccessResponse(NetworkResponse response) throws JSONException {
        // The literal text null, which new JSONObject would reject, is checked first and returned
        // as null, so listeners must handle a null Load. An empty body is not caught here and
        // throws JSONException.
        String strResponse = new String(response.data);
        if (strResponse.equals("null")) {
            return null;
        } else {
            JSONObject json = new JSONObject(strResponse);
            return new Load(json);
        }
    }
}
