/*
 * Replies to an existing thread with a POST to "Message/reply", naming the thread, the text and
 * the sender identity. The reply is parsed into a MessageThread.
 */
package com.quanelio.drivewerner.network.api.message;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.model.messages.MessageThread;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIMessageRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SendReplyMessageRequest extends APIMessageRequest<MessageThread> {

	public SendReplyMessageRequest(DriveWernerApplication application, long threadId, String body, String identityId, APIRequest.APIResponseListener<MessageThread> apiResponseListener) throws JSONException {
		// Unlike the thread fetch, the thread id travels in the JSON body, not in the path.
		super(Request.Method.POST, "Message/reply", buildBody(threadId, body, identityId),application, apiResponseListener);
	}

	/**
	 * threadId is written as a JSON number, for example
	 * {"threadId":42,"body":"Ok","identityId":"abc"}; a null body or identityId leaves that key
	 * out.
	 */
	private static String buildBody(long threadId, String body, String identityId) throws JSONException {
		JSONObject jsonBody = new JSONObject();
		jsonBody.put("threadId", threadId);
		jsonBody.put("body", body);
		jsonBody.put("identityId", identityId);
		return jsonBody.toString();
	}

	@Override
	protected MessageThread parseSuccessResponse(NetworkResponse response) throws JSONException {
		// Only a JSON object reply succeeds; an empty body throws JSONException.
		return new MessageThread(new JSONObject(new String(response.data)));
	}
}
