/*
 * Fetches the list of critical safety events with a GET on a fixed path and maps each element of
 * the JSON array response to a CriticalEvent. Because the path has no placeholders, it uses the
 * superclass constructor that takes no separate URL template.
 */
package com.quanelio.drivewerner.network.api.performance;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.model.safety.CriticalEvent;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIPerformanceRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PerformanceCriticalEventsRequest extends APIPerformanceRequest<List<CriticalEvent>> {

    public PerformanceCriticalEventsRequest(DriveWernerApplication app, APIRequest.APIResponseListener<List<CriticalEvent>> listener) {
        super(Method.GET,
                "Safety/criticalevents",
                new HashMap<String, String>(),
                app,
                listener);
    }

    @Override
    protected List<CriticalEvent> parseSuccessResponse(NetworkResponse networkResponse) throws JSONException {
        List<CriticalEvent> result = new ArrayList<>();

        JSONArray array = new JSONArray(new String(networkResponse.data));

        for (int j = 0; j < array.length(); ++j) {
            // optJSONObject returns null for an element that is not an object instead of throwing,
            // so such an element reaches CriticalEvent as null rather than aborting the list.
            result.add(new CriticalEvent(array.optJSONObject(j)));
        }

        return result;
    }


}
