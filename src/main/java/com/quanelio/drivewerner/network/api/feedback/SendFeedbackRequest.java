/*
 * Posts a caller-built JSON object to the "Feedback" endpoint and parses the reply as a
 * GenericSuccessResponse.
 */
package com.quanelio.drivewerner.network.api.feedback;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.GenericSuccessResponse;
import com.quanelio.drivewerner.network.category.APIFeedbackRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SendFeedbackRequest extends APIFeedbackRequest<GenericSuccessResponse> {
    public SendFeedbackRequest(DriveWernerApplication application, JSONObject postBody, APIRequest.APIResponseListener<GenericSuccessResponse> apiResponseListener) throws JSONException {
        // The caller's object is serialised as it stands, so its keys make up the whole body; a
        // null postBody throws before the superclass runs.
        super(Request.Method.POST, "Feedback", postBody.toString(),application, apiResponseListener);
    }
    @Override
    protected GenericSuccessResponse parseSuccessResponse(NetworkResponse response) throws JSONException {
        // The reply must be one JSON object, and an empty body throws JSONException.
        return new GenericSuccessResponse(new JSONObject(new String(response.data)));
    }
}
