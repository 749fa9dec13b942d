/*
 * Fetches the inbox for one identity with a GET to a path built from that id. The single JSON
 * object in the reply becomes a MessageResponseList.
 */
package com.quanelio.drivewerner.network.api.message;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.model.messages.MessageResponseList;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIMessageRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxRequest extends APIMessageRequest<MessageResponseList> {
	private static String pureUrl = "Message/%s/inbox";

	public InboxRequest(DriveWernerApplication application, String identityId, APIRequest.APIResponseListener<MessageResponseList> apiResponseListener) throws JSONException {
		// The filled path and the raw template both go to the superclass, with no query
		// parameters.
		super(Request.Method.GET, getEndPoint(identityId), pureUrl, new HashMap<>(),application, apiResponseListener);
	}

	private static String getEndPoint(String identityId) {
		// For example, "abc" gives "Message/abc/inbox", and null gives "Message/null/inbox".
		return String.format(pureUrl, identityId);
	}

	@Override
	protected MessageResponseList parseSuccessResponse(NetworkResponse response) throws JSONException {
		// An empty or non-object body throws JSONException before MessageResponseList is built.
		return new MessageResponseList(new JSONObject(new String(response.data)));
	}
}
