/*
 * Fetches scanned paperwork confirmation codes without a trip id, using the fixed
 * "trip/paperwork/confirmationCodes" path. It builds one Document per array element, exactly as
 * the per-trip confirmation code request does.
 */
package com.quanelio.drivewerner.network.api.trip;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.model.loads.Document;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APITripRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripScanHistoryRequest extends APITripRequest<List<Document>> {
    public TripScanHistoryRequest(DriveWernerApplication application, APIRequest.APIResponseListener<List<Document>> listener) throws JSONException {
        super(Request.Method.GET, "trip/paperwork/confirmationCodes", new HashMap<String, String>(), application, listener);
    }

    @Override
    protected List<Document> parseSuccessResponse(NetworkResponse response) throws JSONException {
        // Returns a list in every successful case, empty for "[]". The literal null or a non-array
        // body throws JSONException instead of returning null.
        List<Document> result = new ArrayList<>();

        JSONArray array = new JSONArray(new String(response.data));
        for (int index = 0; index < array.length(); index++) {
            JSONObject json = array.getJSONObject(index);
            result.add(new Document(json));
        }

        return result;
    }
}
