/*
 * Fetches the map filters for one endpoint segment, keeps only those the app supports, and returns
 * them sorted by their order value. The reply is a JSON object keyed by filter name; each
 * non-null, supported entry becomes a MapFilter.
 */
package com.quanelio.drivewerner.network.api.map;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.FiltersUtils;
import com.quanelio.drivewerner.model.map.MapFilter;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIMapRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FiltersRequest extends APIMapRequest<ArrayList<MapFilter>> {
    /**
     * The template has one %s slot and is handed to the superclass both filled in and raw.
     */
    private static String pureUrl = "poi/filters/%s";

    public FiltersRequest(DriveWernerApplication application, String endPoint, APIRequest.APIResponseListener<ArrayList<MapFilter>> apiResponseListener) {
        super(Request.Method.GET, getEndPoint(endPoint), pureUrl, new HashMap<>(),application, apiResponseListener);
    }

    private static String getEndPoint(String endPoint) {
        // For example, "fuel" gives "poi/filters/fuel", and null gives "poi/filters/null".
        return String.format(pureUrl, endPoint);
    }

    @Override
    protected ArrayList<MapFilter> parseSuccessResponse(NetworkResponse response) throws JSONException {
        ArrayList<MapFilter> result = new ArrayList<>();
        String resp = new String(response.data);
        // The whole response body is written to the debug log before parsing.
        Log.d(APIRequest.TAG, "parseSuccessResponse: FILTERS STRING" + resp);
        JSONObject filtersJson = new JSONObject(resp);
        Iterator<String> keys = filtersJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Keys whose value is JSON null are skipped, and so are keys FiltersUtils says the app
            // does not support, so the result can be empty even for a non-empty reply.
            if (!filtersJson.isNull(key) && FiltersUtils.getInstance().appDoesSupport(key))
                result.add(new MapFilter(filtersJson.optJSONObject(key)));
        }
        // Sort filters by ascending order
        Collections.sort(result, new Comparator<MapFilter>() {
            @Override
            public int compare(MapFilter lhs, MapFilter rhs) {
                // Sorts ascending by getOrder: orders 3, 1, 2 become 1, 2, 3. Equal orders compare
                // as 0, and because Collections.sort is stable, ties keep the order in which keys
                // were iterated.
                return rhs.getOrder() < lhs.getOrder() ? 1 : (lhs.getOrder() < rhs.getOrder() ? -1 : 0);
            }
        });
        return result;
    }
}
