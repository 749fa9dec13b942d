/*
 * Fetches the menu item configuration with a GET on "configuration/menuItems", sending an empty
 * parameter map, and builds a Configuration from the JSON object reply.
 */
package com.quanelio.drivewerner.network.api.summary;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.model.Configuration;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIConfigurationRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TilesRequest extends APIConfigurationRequest<Configuration> {

    public TilesRequest(DriveWernerApplication application, APIRequest.APIResponseListener<Configuration> listener) {
        super(Request.Method.GET, "configuration/menuItems", new HashMap<String, String>(), application, listener);
    }

    @Override
    protected Configuration parseSuccessResponse(NetworkResponse response) throws JSONException {
        // The reply must be a single JSON object; anything else throws JSONException before
        // Configuration sees it.
        JSONObject json = new JSONObject(new String(response.data));
        return new Configuration(json);
    }
}
