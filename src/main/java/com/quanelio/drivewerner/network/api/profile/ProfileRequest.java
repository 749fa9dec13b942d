/*
 * Fetches the current user's profile with a GET to "profile" and parses the reply into a
 * UserProfile.
 */
package com.quanelio.drivewerner.network.api.profile;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIProfileRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileRequest extends APIProfileRequest<UserProfile> {

    public ProfileRequest(DriveWernerApplication application, APIRequest.APIResponseListener<UserProfile> listener) throws JSONException {
        // No body is sent; an empty map fills the superclass's body slot.
        super(Request.Method.GET, "profile", new HashMap<String, String>(), application, listener);
    }

    @Override
    protected UserProfile parseSuccessResponse(NetworkResponse response) throws JSONException {
        // A reply that is not a JSON object makes the JSONObject constructor throw JSONException
        // out of this method.
        return new UserProfile(new JSONObject(new String(response.data)));
    }
}
