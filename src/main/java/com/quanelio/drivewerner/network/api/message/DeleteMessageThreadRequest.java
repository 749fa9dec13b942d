/*
 * Deletes one message thread for an identity with a DELETE request whose path carries both ids.
 * The reply is reduced to the boolean in its "success" field.
 */
package com.quanelio.drivewerner.network.api.message;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIMessageRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMessageThreadRequest extends APIMessageRequest<Boolean> {
	private static String pureUrl = "Message/deleteThread/%s/%s";

	public DeleteMessageThreadRequest(DriveWernerApplication application, long threadId, String identityId, APIRequest.APIResponseListener<Boolean> apiResponseListener) throws JSONException {
		// Both the filled path and the raw template go to the superclass, along with an empty
		// parameter map.
		super(Request.Method.DELETE, getEndPoint(threadId, identityId), pureUrl, new HashMap<>(),application, apiResponseListener);
	}

	private static String getEndPoint(long threadId, String identityId) {
		// For example, threadId 42 and identityId "abc" give "Message/deleteThread/42/abc".
		return String.format(pureUrl, threadId, identityId);
	}

	@Override
	protected Boolean parseSuccessResponse(NetworkResponse response) throws JSONException {
		JSONObject json = new JSONObject(new String(response.data));
		// A missing "success" key gives false, not an exception; a value that can't be read as a
		// boolean throws JSONException.
		return Boolean.valueOf(json.has("success") && json.getBoolean("success"));
	}
}
