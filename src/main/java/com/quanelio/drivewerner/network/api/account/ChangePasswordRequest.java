/*
 * Posts a password change for a user to a fixed account path, with the new and confirmed passwords
 * in a JSON body. The reply is returned as a plain JSONObject.
 */
package com.quanelio.drivewerner.network.api.account;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIAccountRequest;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordRequest extends APIAccountRequest<JSONObject>
{

	public ChangePasswordRequest(DriveWernerApplication app, String userName, String newPassword, String confirmedPassword,
			APIRequest.APIResponseListener<JSONObject> listener) throws JSONException
	{
		super(Method.POST, getEndPoint(), buildBody(userName, newPassword, confirmedPassword, app), app, listener);

	}


	@SneakyThrows
	private static String buildBody(String userName, String newPassword, String confirmedPassword, DriveWernerApplication app)
	{
		JSONObject body = new JSONObject();

		body.put("userName", userName);
		body.put("newPassword", newPassword);
		// The key sent is "confirmPassword", not the parameter's name. The server reads the key.
		body.put("confirmPassword", confirmedPassword);

		return body.toString();
	}


	private static String getEndPoint()
	{
		return "account/changePassword";
	}


	@Override
	protected JSONObject parseSuccessResponse(NetworkResponse response) throws JSONException
	{
		// A non-JSON reply throws JSONException out of this method.
		return new JSONObject(new String(response.data));
	}
}
