/*
 * Fetches the whole quick reference list with a GET on "QuickReference" and parses the reply,
 * which must be a JSON array, into a ReferenceLibraryResponse.
 */
package com.quanelio.drivewerner.network.api.reference_library;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.model.reference_library.ReferenceLibraryResponse;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIReferencesRequest;

import org.json.JSONArray;
import org.json.JSONException;

public class ReferenceLibraryRequest extends APIReferencesRequest<ReferenceLibraryResponse> {
    public ReferenceLibraryRequest(DriveWernerApplication application, APIRequest.APIResponseListener<ReferenceLibraryResponse> listener) {
        // Uses the four-argument superclass constructor, without the separate template argument
        // that the detail request passes.
        super(Request.Method.GET, "QuickReference", "", application, listener);
    }

    @Override
    protected ReferenceLibraryResponse parseSuccessResponse(NetworkResponse response) throws JSONException {
        // A JSON object or an empty body throws JSONException instead of producing a response.
        JSONArray json = new JSONArray(new String(response.data));
        return new ReferenceLibraryResponse(json);
    }
}
