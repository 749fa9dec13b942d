/*
 * Posts a user's chosen challenge question and answer, together with an identity key, to a fixed
 * account path. The reply JSON is returned as is.
 */
package com.quanelio.drivewerner.network.api.account;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIAccountRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SetChallengeQuestionRequest extends APIAccountRequest<JSONObject>
{

	public SetChallengeQuestionRequest(DriveWernerApplication app, String userName, String identityKey, long questionId,
			String answer, APIRequest.APIResponseListener<JSONObject> listener)
		throws JSONException
	{
		// Uses POST on a fixed path, and the question id travels only in the body.
		// ChangeChallengeQuestionAnswerRequest uses PUT and also puts the id in the path.
		super(Method.POST, "account/challengeQuestion", buildBody(userName, identityKey, questionId, answer), app, listener);
	}


	/**
	 * Takes no app argument, so the body holds exactly these four fields and no device details.
	 */
	private static String buildBody(String userName, String identityKey, long questionId, String answer)
		throws JSONException
	{
		JSONObject body = new JSONObject();

		body.put("userName", userName);
		body.put("identityKey", identityKey);
		body.put("questionId", questionId);
		body.put("answer", answer);

		return body.toString();
	}


	@Override
	protected JSONObject parseSuccessResponse(NetworkResponse response) throws JSONException
	{
		// A reply that is not a JSON object throws JSONException.
		return new JSONObject(new String(response.data));
	}
}
