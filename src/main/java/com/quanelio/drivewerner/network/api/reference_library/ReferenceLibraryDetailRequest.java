/*
 * Fetches one quick reference entry by token with a GET. The token fills the "QuickReference/%s"
 * template, and the reply, which must be a JSON array, becomes a ReferenceLibraryDetailResponse.
 */
package com.quanelio.drivewerner.network.api.reference_library;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.model.reference_library.ReferenceLibraryDetailResponse;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIReferencesRequest;

import org.json.JSONArray;
import org.json.JSONException;

public class ReferenceLibraryDetailRequest extends APIReferencesRequest<ReferenceLibraryDetailResponse> {
    /**
     * The unformatted template also goes to the superclass beside the formatted path, so the two
     * differ only by the token.
     */
    private static String pureUrl = "QuickReference/%s";

    public ReferenceLibraryDetailRequest(DriveWernerApplication application, String token, APIRequest.APIResponseListener<ReferenceLibraryDetailResponse> listener) {
        // String.format turns a null token into the text "null" in the path. The empty string is
        // the fourth superclass argument.
        super(Request.Method.GET, String.format(pureUrl, token), pureUrl, "", application, listener);
    }

    @Override
    protected ReferenceLibraryDetailResponse parseSuccessResponse(NetworkResponse response) throws JSONException {
        // The reply must be a JSON array here; an object body throws JSONException.
        JSONArray json = new JSONArray(new String(response.data));
        return new ReferenceLibraryDetailResponse(json);
    }
}
