/*
 * Authenticates a user by posting a JSON body that joins the credential with device and app
 * details to a fixed account path, then wraps the JSON reply in a LoginResponse. The body is built
 * in the constructor, so every device and version lookup happens when the request object is
 * created. It is not repeated when the request is sent.
 */
package com.quanelio.drivewerner.network.api.account;

import android.os.Build;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.AndroidUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIAccountRequest;
import com.quanelio.drivewerner.security.Credential;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends APIAccountRequest<LoginResponse>
{
	public static final String TAG = WLog.makeLogTag(LoginRequest.class);

	public LoginRequest(DriveWernerApplication application, Credential credential, APIRequest.APIResponseListener<LoginResponse> listener)
	{
		super(Method.POST, getEndPoint(), buildBody(credential, application), application, listener);
	}


	@SneakyThrows
	private static String buildBody(Credential credential, DriveWernerApplication app)
	{
		JSONObject jo = new JSONObject();
		jo.put("userName", credential.getUsername());
		// Sends whatever getHashedPassword returns, with no further change here.
		jo.put("encryptedPassword", credential.getHashedPassword());
		jo.put("ipAddress", AndroidUtils.getIpAddress(app));
		jo.put("applicationIdentifier", app.getApplicationIdentifier());
		jo.put("deviceUniqueIdentifier", app.getDeviceId_2());
		jo.put("deviceName", app.getDeviceName());
		// Joins the OS name from the app and Build.VERSION.RELEASE with a single space.
		jo.put("deviceOsInfo", String.format("%s %s", app.getDeviceOs(), Build.VERSION.RELEASE));
		jo.put("appVersion", AndroidUtils.getVersion(app));
		// The version code is turned into a string, so appBuild reaches the server as a JSON
		// string, not a number.
		jo.put("appBuild", String.valueOf(AndroidUtils.getVersionCode(app)));

		return jo.toString();
	}


	private static String getEndPoint()
	{
		return "account/AuthenticateUser";
	}


	@Override
	protected LoginResponse parseSuccessResponse(NetworkResponse response) throws JSONException
	{
		// A reply that is not a JSON object throws JSONException. Missing fields are handled
		// inside LoginResponse.
		return new LoginResponse(new JSONObject(new String(response.data)));
	}
}
