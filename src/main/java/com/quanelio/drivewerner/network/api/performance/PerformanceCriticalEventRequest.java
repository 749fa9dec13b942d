/*
 * Loads the details of one critical safety event by its numeric id with a GET and builds a
 * CriticalEventDetails from the JSON object in the body. The path is filled inline in the
 * constructor, so id 57 gives "Safety/criticalevents/57", and the template itself is also passed
 * to the superclass.
 */
package com.quanelio.drivewerner.network.api.performance;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.model.safety.CriticalEventDetails;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIPerformanceRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceCriticalEventRequest extends APIPerformanceRequest<CriticalEventDetails> {

    private static String pureUrl = "Safety/criticalevents/%s";

    public PerformanceCriticalEventRequest(DriveWernerApplication app, int eventId, APIRequest.APIResponseListener<CriticalEventDetails> listener) {
        super(Method.GET,
                String.format(pureUrl, eventId),
                pureUrl,
                new HashMap<String, String>(),
                app,
                listener);
    }

    @Override
    protected CriticalEventDetails parseSuccessResponse(NetworkResponse networkResponse) throws JSONException {
        // The body must be a JSON object; an array or malformed text throws JSONException.
        return new CriticalEventDetails(new JSONObject(new String(networkResponse.data)));
    }
}
