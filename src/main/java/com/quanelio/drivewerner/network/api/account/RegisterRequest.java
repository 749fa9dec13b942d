/*
 * Registers a new account. It builds a nested JSON body from a RegisterRequestObject and the
 * device details, posts it to a fixed account path, and splits the reply into a session part and a
 * profile part. The result map holds two entries: "session" maps to a LoginResponse and "profile"
 * to a UserProfile. Values are typed Object, so callers cast by key. Body construction happens in
 * the constructor and any JSONException goes to its caller.
 */
package com.quanelio.drivewerner.network.api.account;

import android.os.Build;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.AndroidUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.model.register.RegisterRequestObject;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIAccountRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends APIAccountRequest<Map<String, Object>>
{
	private static final String TAG = WLog.makeLogTag(RegisterRequest.class);


	public RegisterRequest(DriveWernerApplication app, RegisterRequestObject requestObject,
			APIRequest.APIResponseListener<Map<String, Object>> listener) throws JSONException
	{
		super(Method.POST, getEndPoint(), buildBody(requestObject, app), app, listener);
	}


	private static String buildBody(RegisterRequestObject requestObject, DriveWernerApplication app) throws JSONException
	{
		JSONObject jo = new JSONObject();

		jo.put("firstName", requestObject.getFirstName());
		jo.put("lastName", requestObject.getLastName());
		jo.put("userName", requestObject.getUsername());
		// Both password fields are sent as the getters return them, with no change here.
		jo.put("encryptedPassword", requestObject.getHashedPassword());
		jo.put("encryptedConfirmedPassword", requestObject.getHashedCPassword());

		// Phone goes as a nested object with areaCode and number, not as top-level keys.
		JSONObject phone = new JSONObject();
		phone.put("areaCode", requestObject.getAreaCode());
		phone.put("number", requestObject.getPhoneNumber());
		jo.put("phone", phone);

		jo.put("challengeQuestionId", requestObject.getChallengeQuestionID());
		// The answer comes from getHashedAnswer and goes beside the question id at the top level
		// of the body.
		jo.put("challengeQuestionAnswer", requestObject.getHashedAnswer());

		// Unlike the login body, this one has no applicationIdentifier or ipAddress.
		jo.put("deviceUniqueIdentifier", app.getDeviceId_2());
		jo.put("deviceName", app.getDeviceName());
		jo.put("deviceOsInfo", String.format("%s %s", app.getDeviceOs(), Build.VERSION.RELEASE));
		jo.put("appVersion", AndroidUtils.getVersion(app));
		jo.put("appBuild", String.valueOf(AndroidUtils.getVersionCode(app)));

		return jo.toString();
	}


	private static String getEndPoint()
	{
		return "account/Register";
	}


	@Override
	protected Map<String, Object> parseSuccessResponse(NetworkResponse response) throws JSONException
	{
		Map<String, Object> result = new HashMap<>();

		// The reply must contain both a "session" and a "profile" object. getJSONObject throws
		// JSONException if either is missing, so the listener never receives a map with only one
		// entry.
		result.put("session", new LoginResponse(new JSONObject(new String(response.data)).getJSONObject("session")));
		result.put("profile", new UserProfile(new JSONObject(new String(response.data)).getJSONObject("profile")));

		return result;
	}
}
