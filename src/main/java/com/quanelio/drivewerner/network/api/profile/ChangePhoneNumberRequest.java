/*
 * Sends a PATCH to "profile" whose body carries the full lists of phone numbers and email
 * addresses, and turns the server's reply into a UserProfile. The constructor builds the JSON body
 * through a static helper. It then hands the body, HTTP method and path to the APIProfileRequest
 * superclass, together with the listener that receives the parsed result.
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneNumberRequest extends APIProfileRequest<UserProfile> {

    public ChangePhoneNumberRequest(DriveWernerApplication application, List<ProfilePhone> phoneNumbers, List<ProfileEmail> emails, APIRequest.APIResponseListener<UserProfile> listener) throws JSONException {
        super(Request.Method.PATCH, "profile", buildBody(phoneNumbers, emails), application, listener);
    }

    /**
     * Static because it runs inside the super(...) call, where no instance method may be used yet.
     * Both lists must be non-null, since the for-each loops throw a NullPointerException
     * otherwise. An empty list gives an empty array, so two empty lists yield
     * {"phones":[],"emailAddresses":[]}.
     */
    private static String buildBody(List<ProfilePhone> phoneNumbers, List<ProfileEmail> emails) throws JSONException {
        JSONObject request = new JSONObject();

        JSONArray phones = new JSONArray();
        // Each phone becomes one object with every ProfilePhone field, in list order. A getter
        // that returns null leaves its key out, because org.json's put drops a name whose value is
        // null.
        for (ProfilePhone profilePhone : phoneNumbers) {
            JSONObject phone = new JSONObject();
            phone.put("phoneTypeDescription", profilePhone.getPhoneTypeDescription());
            phone.put("phoneId", profilePhone.getPhoneId());
            phone.put("areaCode", profilePhone.getAreaCode());
            phone.put("internationalCode", profilePhone.getInternationalCode());
            phone.put("number", profilePhone.getNumber());
            phone.put("phoneType", profilePhone.getPhoneType());
            phone.put("isPrimary", profilePhone.isPrimary());
            phone.put("isPrivate", profilePhone.isPrivate());
            phone.put("carrierId", profilePhone.getCarrierId());
            phone.put("formattedNumber", profilePhone.getFormattedNumber());
            phones.put(phone);
        }
        request.put("phones", phones);

        JSONArray emailsArray = new JSONArray();
        for (ProfileEmail profileEmail : emails) {
            JSONObject email = new JSONObject();
            // The email's id goes out under the key "id", not "emailId".
            email.put("id", profileEmail.getEmailId());
            email.put("emailAddress", profileEmail.getEmailAddress());
            email.put("isPrivate", profileEmail.isPrivate());
            email.put("isPrimary", profileEmail.isPrimary());
            email.put("emailTypeDescription", profileEmail.getEmailTypeDescription());
            email.put("emailTypeId", profileEmail.getEmailTypeId());
            emailsArray.put(email);
        }
        request.put("emailAddresses", emailsArray);


        return request.toString();
    }

    @Override
    protected UserProfile parseSuccessResponse(NetworkResponse response) throws JSONException {
        // The raw response bytes are decoded to a String and parsed as one JSON object; a body
        // that is not a JSON object throws JSONException out of this method.
        return new UserProfile(new JSONObject(new String(response.data)));
    }
}
