/*
 * Logs the current device off by posting the application and device identifiers to a fixed account
 * path. The JSON reply is reduced to a single boolean.
 */
package com.quanelio.drivewerner.network.api.account;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIAccountRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoffRequest extends APIAccountRequest<Boolean>
{
	public LogoffRequest(DriveWernerApplication app, APIRequest.APIResponseListener<Boolean> listener)
		throws JSONException
	{
		super(
			Method.POST,
			getEndPoint(),
			buildBody(app),
			app,
			listener);
	}


	private static String buildBody(DriveWernerApplication app)
		throws JSONException
	{
		JSONObject jo = new JSONObject();

		// The body carries no user name, only identifiers of the app and device.
		jo.put("applicationIdentifier", app.getApplicationIdentifier());
		jo.put("deviceUniqueIdentifier", app.getDeviceId_2());

		return jo.toString();
	}


	private static String getEndPoint()
	{
		return "account/logOff";
	}


	@Override
	protected Boolean parseSuccessResponse(NetworkResponse response) throws JSONException
	{
		JSONObject jo = new JSONObject(new String(response.data));

		// The has check turns a missing "success" key into false instead of an exception. A
		// present value that is not a boolean, or the strings "true" or "false", still throws.
		return jo.has("success") && jo.getBoolean("success");
	}
}
