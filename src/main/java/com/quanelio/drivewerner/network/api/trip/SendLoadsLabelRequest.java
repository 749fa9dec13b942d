/*
 * Sets the label of one paperwork item with a PUT to "trip/paperwork/{id}/label", sending
 * {"label": ...} as the body. The reply content is never read, so any success gives the listener
 * an empty map.
 */
package com.quanelio.drivewerner.network.api.trip;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APITripRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendLoadsLabelRequest extends APITripRequest<Map<String,Object> >{

    private static final String TAG = WLog.makeLogTag(SendLoadsLabelRequest.class);
    /**
     * Template with one %s slot for the paperwork id. It goes to the superclass unformatted, and
     * also formatted through getEndPoint.
     */
    private static String pureUrl = "trip/paperwork/%s/label";

    public SendLoadsLabelRequest(DriveWernerApplication application, String paperworkId, String label, APIRequest.APIResponseListener<Map<String,Object>> listener) throws JSONException {
        // Both helpers are static because they run in the super(...) argument list. A null label
        // drops the key, so the body becomes an empty JSON object.
        super(Request.Method.PUT, getEndPoint(paperworkId), pureUrl, buildBody(label), application, listener);
    }

    private static String buildBody(String label) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("label", label);
        return object.toString();
    }

    private static String getEndPoint(String paperworkId) {
        return String.format(pureUrl, paperworkId);
    }

    @Override
    protected Map<String,Object> parseSuccessResponse(NetworkResponse response) {
        // Returns a fresh empty map on every success, whatever the body holds, so listeners learn
        // only that the call succeeded.
        return new HashMap<>();
    }
}
