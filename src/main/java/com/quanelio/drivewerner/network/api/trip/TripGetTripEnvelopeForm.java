/*
 * Downloads the trip envelope image for a load with a GET on "trip/trippak/{loadId}" and returns
 * its decoded bytes.
 */
package com.quanelio.drivewerner.network.api.trip;

import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APITripRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TripGetTripEnvelopeForm extends APITripRequest<byte[]> {

    public TripGetTripEnvelopeForm(DriveWernerApplication application, String loadId, APIRequest.APIResponseListener<byte[]> listener) {
        super(Request.Method.GET, String.format("trip/trippak/%s", loadId), new HashMap<String, String>(), application, listener);
    }

    @Override
    protected byte[] parseSuccessResponse(NetworkResponse response) throws JSONException {
        JSONObject obj = new JSONObject(new String(response.data));
        // optString returns an empty string instead of throwing when "imageContent" is missing, so
        // a reply without the image is not treated as a JSON error. Flag 0 is Base64.DEFAULT.
        // Malformed Base64 makes decode throw IllegalArgumentException, which is not a
        // JSONException.
        String imgContent = obj.optString("imageContent");
        return Base64.decode(imgContent, 0);
    }
}
