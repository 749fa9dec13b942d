/*
 * Checks a user's answer to a challenge question by posting it with the identity key and device
 * details to a fixed account path, then returns the reply JSON. Body building and reply parsing
 * both catch JSONException and log it rather than throwing. As a result, the constructor declares
 * no checked exception.
 */
package com.quanelio.drivewerner.network.api.account;

import android.os.Build;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIAccountRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateChallengeQuestionAnswerRequest extends APIAccountRequest<JSONObject>
{
	public static final String TAG = WLog.makeLogTag(ValidateChallengeQuestionAnswerRequest.class);

	public ValidateChallengeQuestionAnswerRequest(DriveWernerApplication app, String userName, long questionId,
			String answer, String identityKey, APIRequest.APIResponseListener<JSONObject> listener)
	{
		super(
			Method.POST,
			"account/validateAnswer",
			buildBody(app, userName, questionId, answer, identityKey),
			app,
			listener);
	}


	private static String buildBody(DriveWernerApplication app, String userName, long questionId, String answer, String identityKey)
	{
		JSONObject jo = new JSONObject();

		// If a put throws, the keys added before it stay, the later ones are left out, and that
		// partial body is still sent.
		try
		{
			jo.put("applicationIdentifier", app.getApplicationIdentifier());
			jo.put("identityKey", identityKey);
			jo.put("userName", userName);
			jo.put("questionId", questionId);
			jo.put("answer", answer);
			jo.put("deviceUniqueIdentifier", app.getDeviceId_2());
			jo.put("deviceName", app.getDeviceName());
			// OS name and Build.VERSION.RELEASE joined by one space.
			jo.put("deviceOsInfo", String.format("%s %s", app.getDeviceOs(), Build.VERSION.RELEASE));
		}
		catch (JSONException e)
		{
			WLog.e(TAG, "Error parsing JSON", e);
		}

		return jo.toString();
	}


	@Override
	protected JSONObject parseSuccessResponse(NetworkResponse response)
	{
		try
		{
			JSONObject jo = new JSONObject(new String(response.data));
			// Logs the whole reply, pretty-printed with a three-space indent.
			WLog.d(TAG, "Response data: \n" + jo.toString(3));
			return jo;
		}
		catch (JSONException e)
		{
			WLog.e(TAG, "Error parsing JSON", e);
			// A malformed reply gives null as the result instead of an exception.
			return null;
		}
	}
}
