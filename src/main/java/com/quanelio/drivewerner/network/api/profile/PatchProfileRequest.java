/*
 * Sends a PATCH to "profile" that changes at most one phone number and one email address, then
 * parses the reply as a UserProfile. Either argument may be null, in which case its part of the
 * body is left out.
 */
package com.quanelio.drivewerner.network.api.profile;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.model.profile.ProfileEmail;
import com.quanelio.drivewerner.model.profile.ProfilePhone;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIProfileRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatchProfileRequest extends APIProfileRequest<UserProfile> {

    public PatchProfileRequest(DriveWernerApplication application, ProfilePhone phone, ProfileEmail email, APIRequest.APIResponseListener<UserProfile> listener) throws JSONException {
        super(Request.Method.PATCH, "profile", buildBody(phone, email), application, listener);
    }

    /**
     * With both arguments null the body is just "{}". With only a phone of area code "555" and
     * number "0100" it is {"phones":[{"internationalCode":"1","areaCode":"555","number":"0100"}]}.
     */
    private static String buildBody(ProfilePhone phone, ProfileEmail email) throws JSONException {
        JSONObject request = new JSONObject();

        if (phone != null) {
            JSONObject phoneObject = new JSONObject();
            // Fixed to the string "1" whatever the phone object holds; only the area code and
            // number are taken from it.
            phoneObject.put("internationalCode", "1");
            phoneObject.put("areaCode", phone.getAreaCode());
            phoneObject.put("number", phone.getNumber());

            JSONArray array = new JSONArray();
            array.put(phoneObject);
            request.put("phones", array);
        }

        if (email != null) {
            // Only the address is sent, with no id, type or flags.
            JSONObject emailObject = new JSONObject();
            emailObject.put("emailAddress", email.getEmailAddress());
            JSONArray array = new JSONArray();
            array.put(emailObject);
            request.put("emailAddresses", array);
        }

        return request.toString();
    }

    @Override
    protected UserProfile parseSuccessResponse(NetworkResponse response) throws JSONException {
        return new UserProfile(new JSONObject(new String(response.data)));
    }
}
