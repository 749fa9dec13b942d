/*
 * Queries points of interest with a GET to "poi" using caller-supplied parameters. The reply is a
 * JSON object whose keys name a stop category and whose values are arrays of stops. Each element
 * is turned into the matching Stop subclass, and the results are collected into one flat list,
 * grouped by key.
 */
package com.quanelio.drivewerner.network.api.map;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.model.map.ChainBank;
import com.quanelio.drivewerner.model.map.DropYard;
import com.quanelio.drivewerner.model.map.GasStop;
import com.quanelio.drivewerner.model.map.RestArea;
import com.quanelio.drivewerner.model.map.Stop;
import com.quanelio.drivewerner.model.map.Terminal;
import com.quanelio.drivewerner.model.map.TruckScale;
import com.quanelio.drivewerner.model.map.TruckStop;
import com.quanelio.drivewerner.model.map.TruckWash;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIMapRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StopsRequest extends APIMapRequest<List<Stop>> {
    public StopsRequest(DriveWernerApplication application, Map<String, String> parms, APIRequest.APIResponseListener<List<Stop>> apiResponseListener) {
        // The parameter map is passed through unchanged; this class adds no entries of its own.
        super(Request.Method.GET, "poi", parms,application, apiResponseListener);
    }

    /**
     * The key is matched case-insensitively, but the original spelling is passed on: "TruckStops"
     * is matched as "truckstops" and builds a TruckStop with type "TruckStops". An unrecognised
     * key returns null.
     */
    private Stop buildFromType(JSONObject json, String type) throws JSONException {
        switch (type.toLowerCase()) {
            case "truckstops": return new TruckStop(json, type);
            case "terminals": return new Terminal(json, type);
            case "fuelstops": return new GasStop(json, type);
            case "scales": return new TruckScale(json, type);
            case "restareas": return new RestArea(json, type);
            case "chainbanks": return new ChainBank(json, type);
            case "dropyards": return new DropYard(json, type);
            case "truckwashes": return new TruckWash(json, type);
            default: return null;
        }
    }

    @Override
    protected List<Stop> parseSuccessResponse(NetworkResponse response) throws JSONException {
        List<Stop> list = new ArrayList<>();
        JSONObject json = new JSONObject(new String(response.data));
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // getJSONArray throws if any key's value is not an array, including JSON null, which
            // fails the whole parse rather than skipping that key.
            JSONArray jsonArray = json.getJSONArray(key);
            for (int i = 0; i < jsonArray.length(); i++) {
                Stop s = buildFromType(jsonArray.getJSONObject(i), key);
                // Elements under unrecognised keys come back as null and are dropped here, so
                // unknown categories are ignored silently.
                if (s != null) list.add(s);
            }
        }
        return list;
    }
}
