/*
 * Sends a driver referral as a POST to the "Referral" endpoint and turns the reply into a
 * GenericSuccessResponse. The constructor builds the JSON body before handing it to the
 * superclass, and the response bytes are parsed back as a single JSON object.
 */
package com.quanelio.drivewerner.network.api.driver_referral;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.GenericSuccessResponse;
import com.quanelio.drivewerner.network.category.APIFeedbackRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverReferralPostRequest extends APIFeedbackRequest<GenericSuccessResponse> {
    public DriverReferralPostRequest(DriveWernerApplication application, String name, String phone, String email, String message, APIRequest.APIResponseListener<GenericSuccessResponse> apiResponseListener) throws JSONException {
        // buildBody runs before the supercall, so a JSONException from it stops construction and
        // no request object is created.
        super(Request.Method.POST, "Referral", buildBody(name, phone, email, message),application, apiResponseListener);
    }
    /**
     * Each argument is stored under a capitalised key, for example
     * {"FullName":…,"Phone":…,"Email":…,"Message":…}; a null argument leaves its key out of the
     * body.
     */
    private static String buildBody(String name, String phone, String email, String message) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("FullName",name);
        body.put("Phone",phone);
        body.put("Email",email);
        body.put("Message",message);
        return body.toString();
    }
    @Override
    protected GenericSuccessResponse parseSuccessResponse(NetworkResponse response) throws JSONException {
        // The bytes are decoded with the platform default charset, and an empty or non-object body
        // throws JSONException.
        return new GenericSuccessResponse(new JSONObject(new String(response.data)));
    }
}
