/*
 * Asks the server to check a password for a user by posting both in a small JSON body. The reply
 * is wrapped in a GenericSuccessResponse.
 */
package com.quanelio.drivewerner.network.api.account;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.GenericSuccessResponse;
import com.quanelio.drivewerner.network.category.APIAccountRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidatePasswordRequest extends APIAccountRequest<GenericSuccessResponse>
{
	private static final String TAG = WLog.makeLogTag(ValidatePasswordRequest.class);

	/**
	 * Parameters come password first, then userName, and buildBody takes them in the same order.
	 */
	public ValidatePasswordRequest(DriveWernerApplication app, String password, String userName,
			APIRequest.APIResponseListener<GenericSuccessResponse> listener) throws JSONException
	{
		super(Method.POST, "account/validatePassword", buildBody(password, userName), app, listener);
	}


	private static String buildBody(String password, String username) throws JSONException
	{
		JSONObject body = new JSONObject();

		// Key is lower-case "username", unlike the "userName" key used by the other account
		// bodies.
		body.put("username", username);
		// The password is sent as passed in, under the key "password".
		body.put("password", password);

		return body.toString();
	}


	@Override
	protected GenericSuccessResponse parseSuccessResponse(NetworkResponse response) throws JSONException
	{
		// A reply that is not a JSON object throws JSONException before GenericSuccessResponse is
		// built.
		return new GenericSuccessResponse(new JSONObject(new String(response.data)));
	}

}
