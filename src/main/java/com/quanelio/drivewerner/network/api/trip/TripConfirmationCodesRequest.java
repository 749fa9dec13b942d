/*
 * Lists the confirmation code documents of one trip. The trip id fills the
 * "trip/%s/paperwork/confirmationCodes" template for a GET, and each element of the array reply
 * becomes a Document.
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

public class TripConfirmationCodesRequest extends APITripRequest<List<Document>> {
    /**
     * Passed to the superclass both formatted and raw.
     */
    private static String pureUrl = "trip/%s/paperwork/confirmationCodes";

    public TripConfirmationCodesRequest(DriveWernerApplication application, String trip, APIRequest.APIResponseListener<List<Document>> listener) throws JSONException {
        super(Request.Method.GET, String.format(pureUrl, trip), pureUrl, new HashMap<String, String>(), application, listener);
    }

    @Override
    protected List<Document> parseSuccessResponse(NetworkResponse response) throws JSONException {
        // An empty array gives an empty list, never null, and the list keeps the array order.
        // Unlike the single-trip requests, this parse does not special-case the literal null, so
        // that text throws JSONException. An element that is not an object makes getJSONObject
        // throw, and the whole parse fails.
        List<Document> result = new ArrayList<>();

        JSONArray array = new JSONArray(new String(response.data));
        for (int index = 0; index < array.length(); index++) {
            JSONObject json = array.getJSONObject(index);
            result.add(new Document(json));
        }

        return result;
    }
}
