/*
 * Starts a new message thread with a POST to "Message", sending routing type, subject, body and
 * sender identity as JSON. The reply is parsed into a MessageThread, the same model that the
 * thread fetch returns.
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

public class SendMessageRequest extends APIMessageRequest<MessageThread> {
	public SendMessageRequest(DriveWernerApplication application, int routingType, String subject, String body, String identityId, APIRequest.APIResponseListener<MessageThread> apiResponseListener) throws JSONException {
		// buildBody runs before the superclass, so a JSONException means no request object is
		// created.
		super(Request.Method.POST, "Message", buildBody(routingType, subject, body, identityId),application, apiResponseListener);
	}

	/**
	 * For example, (2, "Hi", "Text", "abc") gives
	 * {"routingType":2,"subject":"Hi","body":"Text","identityId":"abc"}; a null string leaves its
	 * key out.
	 */
	private static String buildBody(int routingType, String subject, String body, String identityId) throws JSONException {
		JSONObject jsonBody = new JSONObject();
		jsonBody.put("routingType", routingType);
		jsonBody.put("subject", subject);
		jsonBody.put("body", body);
		jsonBody.put("identityId", identityId);
		return jsonBody.toString();
	}

	@Override
	protected MessageThread parseSuccessResponse(NetworkResponse response) throws JSONException {
		// The reply must be a single JSON object; anything else throws JSONException.
		return new MessageThread(new JSONObject(new String(response.data)));
	}
}
