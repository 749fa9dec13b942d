/*
 * Sends a PUT that changes a user's challenge-question answer. The question is addressed by id in
 * the path, and the user name, identity key, question id and answer go in a JSON body. The reply
 * body is handed back unchanged as a JSONObject.
 */
package com.quanelio.drivewerner.network.api.account;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIAccountRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeChallengeQuestionAnswerRequest extends APIAccountRequest<JSONObject>
{
	/**
	 * Filled with the long question id, e.g. 42 gives "account/challengeQuestion/42".
	 */
	private static String pureUrl = "account/challengeQuestion/%s";

	public ChangeChallengeQuestionAnswerRequest(DriveWernerApplication app, String userName, String identityKey, long questionId,
			String answer, APIRequest.APIResponseListener<JSONObject> listener) throws JSONException
	{
		super(
			Method.PUT,
			getEndPoint(questionId),
			pureUrl,
			buildBody(userName, identityKey, questionId, answer, app),
			app,
			listener);
	}


	/**
	 * The question id travels twice, once in the path and again in this body under "questionId".
	 */
	private static String buildBody(String userName, String identityKey, long questionId, String answer, DriveWernerApplication app)
		throws JSONException
	{
		JSONObject jo = new JSONObject();

		jo.put("userName", userName);
		jo.put("identityKey", identityKey);
		jo.put("questionId", questionId);
		jo.put("answer", answer);

		return jo.toString();
	}


	private static String getEndPoint(long questionId) {
		return String.format(pureUrl, questionId);
	}


	@Override
	protected JSONObject parseSuccessResponse(NetworkResponse response) throws JSONException
	{
		// A reply that is not a JSON object makes the constructor throw JSONException, which
		// leaves this method.
		return new JSONObject(new String(response.data));
	}

}
