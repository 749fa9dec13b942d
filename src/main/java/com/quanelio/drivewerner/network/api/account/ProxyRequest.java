/*
 * Posts a user name with device and app details to a fixed account path and reads the reply into
 * the same LoginResponse that ordinary login uses. The body carries no password, and the name goes
 * under "name" rather than "userName".
 */
package com.quanelio.drivewerner.network.api.account;

import android.os.Build;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.AndroidUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIAccountRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to authenticate a proxy user.
 */
public class ProxyRequest extends APIAccountRequest<LoginResponse>
{

	private static final String TAG = WLog.makeLogTag(ProxyRequest.class);

	public ProxyRequest(DriveWernerApplication app, String userName, APIRequest.APIResponseListener<LoginResponse> listener)
		throws JSONException
	{
		super(Method.POST, getEndPoint(), buildBody(userName, app), app, listener);
	}


	/**
	 * JSONException from put is declared here and passes through the constructor to its caller.
	 */
	private static String buildBody(String userName, DriveWernerApplication app) throws JSONException
	{
		JSONObject jo = new JSONObject();
		jo.put("name", userName);
		jo.put("ipAddress", AndroidUtils.getIpAddress(app));
		jo.put("applicationIdentifier", app.getApplicationIdentifier());
		jo.put("deviceUniqueIdentifier", app.getDeviceId_2());
		jo.put("deviceName", app.getDeviceName());
		// OS name and Build.VERSION.RELEASE joined by one space.
		jo.put("deviceOsInfo", String.format("%s %s", app.getDeviceOs(), Build.VERSION.RELEASE));
		jo.put("appVersion", AndroidUtils.getVersion(app));
		// Version code is sent as a string, not a number.
		jo.put("appBuild", String.valueOf(AndroidUtils.getVersionCode(app)));

		return jo.toString();
	}


	private static String getEndPoint()
	{
		return "account/proxy";
	}


	@Override protected LoginResponse parseSuccessResponse(NetworkResponse response) throws JSONException
	{
		// A non-JSON reply throws JSONException out of this method.
		return new LoginResponse(new JSONObject(new String(response.data)));
	}

}
