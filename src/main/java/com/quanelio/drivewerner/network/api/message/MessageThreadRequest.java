/*
 * Fetches one message thread by its numeric id with a GET and parses the reply into a
 * MessageThread. The same parsing appears in both send requests, so all three produce the same
 * thread model.
 */
package com.quanelio.drivewerner.network.api.message;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.model.messages.MessageThread;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIMessageRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageThreadRequest extends APIMessageRequest<MessageThread> {
	private static String pureUrl = "Message/%s";

	public MessageThreadRequest(DriveWernerApplication application, long threadId, APIRequest.APIResponseListener<MessageThread> apiResponseListener) throws JSONException {
		// The filled path and the raw template go to the superclass, with an empty parameter map.
		super(Request.Method.GET, getEndPoint(threadId), pureUrl, new HashMap<>(),application, apiResponseListener);
	}

	private static String getEndPoint(long threadId) {
		// The long is formatted in decimal, so threadId 7 gives "Message/7".
		return String.format(pureUrl, threadId);
	}

	@Override
	protected MessageThread parseSuccessResponse(NetworkResponse response) throws JSONException {
		// The reply must be a JSON object; otherwise JSONException is thrown.
		return new MessageThread(new JSONObject(new String(response.data)));
	}
}
