/*
 * Fetches orientation content for one module with a GET and builds an Orientation from the JSON
 * object in the response body. The constructor fills the module name into the path template, so
 * "safety" gives "orientation/safety", and also hands the unfilled template to the superclass.
 */
package com.quanelio.drivewerner.network.api.orientation;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.model.orientation.Orientation;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIOrientationRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrientationRequest extends APIOrientationRequest<Orientation> {

    private static String pureUrl = "orientation/%s";

    public OrientationRequest(DriveWernerApplication app, String modulename, APIRequest.APIResponseListener<Orientation> listener) throws JSONException {
        super(Method.GET,
                String.format(pureUrl, modulename),
                pureUrl,
                new HashMap<String, String>(),
                app,
                listener);
    }

    @Override
    protected Orientation parseSuccessResponse(NetworkResponse networkResponse) throws JSONException {
        // The bytes are decoded with the platform default charset, and a body that is not a JSON
        // object makes the JSONObject constructor throw JSONException.
        return new Orientation(new JSONObject(new String(networkResponse.data)));
    }
}
