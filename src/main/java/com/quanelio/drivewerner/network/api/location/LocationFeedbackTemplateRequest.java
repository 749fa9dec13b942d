/*
 * Loads the feedback template for one location with a GET whose only parameter is the location
 * code. The reply is parsed into a LocationFeedbackTemplate built from a single JSON object.
 */
package com.quanelio.drivewerner.network.api.location;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.model.location.LocationFeedbackTemplate;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APILocationFeedbackRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationFeedbackTemplateRequest extends APILocationFeedbackRequest<LocationFeedbackTemplate>{

	public LocationFeedbackTemplateRequest(DriveWernerApplication application, String locationCode, APIRequest.APIResponseListener<LocationFeedbackTemplate> apiResponseListener) throws JSONException {
		// The parameters go to the superclass as a map rather than being formatted into the path,
		// as the other location call does with its body.
		super(Request.Method.GET, "Location/Feedback/Template", buildParams(locationCode),application, apiResponseListener);
	}

	/**
	 * The result always holds exactly one entry, "LocationCode"; a null code is stored as a null
	 * value, not left out.
	 */
	private static Map<String, String> buildParams(String locationCode) {
		Map<String, String> params = new HashMap<>();
		params.put("LocationCode", locationCode);
		return params;
	}

	@Override
	protected LocationFeedbackTemplate parseSuccessResponse(NetworkResponse response) throws JSONException {
		// The reply must be a JSON object; anything else throws JSONException.
		return new LocationFeedbackTemplate(new JSONObject(new String(response.data)));
	}

}
