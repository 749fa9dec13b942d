/*
 * Fetches the list of message points of contact with a parameterless GET. The reply is a top-level
 * JSON array, and each element becomes a MessagePoc.
 */
package com.quanelio.drivewerner.network.api.message;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.model.messages.MessagePoc;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIMessageRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PocsRequest extends APIMessageRequest<List<MessagePoc>> {
	public PocsRequest(DriveWernerApplication application, APIRequest.APIResponseListener<List<MessagePoc>> apiResponseListener) throws JSONException {
		// This uses the superclass constructor without a path template, because the path has no
		// variable parts.
		super(Request.Method.GET, "Message/pocs", new HashMap<>(),application, apiResponseListener);
	}

	@Override
	protected List<MessagePoc> parseSuccessResponse(NetworkResponse response) throws JSONException {
		List<MessagePoc> pocList = new ArrayList<>();

		// The body must be a JSON array; a top-level object throws JSONException, and an empty
		// array gives an empty list.
		JSONArray pocs = new JSONArray(new String(response.data));
		for (int i = 0; i < pocs.length(); i++) {
			// Elements are added in array order; any element that is not an object throws and
			// stops the parse.
			pocList.add(new MessagePoc(pocs.getJSONObject(i)));
		}
		return pocList;
	}
}
