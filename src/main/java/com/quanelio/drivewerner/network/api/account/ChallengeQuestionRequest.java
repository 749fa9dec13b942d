/*
 * Fetches the challenge question set for one user with a GET on an account path that has the user
 * name filled in, and turns the JSON reply into a ChallengeQuestion. The constructor builds the
 * path with getEndPoint and passes it to the superclass, along with the raw template and an empty
 * map. parseSuccessResponse is the hook that reads the reply body.
 */
package com.quanelio.drivewerner.network.api.account;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.ChallengeQuestion;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIAccountRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeQuestionRequest extends APIAccountRequest<ChallengeQuestion>
{

	public static final String TAG = WLog.makeLogTag(ChallengeQuestionRequest.class);

	/**
	 * Template with one %s slot. getEndPoint fills it, and the unformatted template is also passed
	 * to the superclass beside the filled path.
	 */
	private static String pureUrl = "account/%s/challengeQuestion";


	public ChallengeQuestionRequest(DriveWernerApplication app, String userName, APIRequest.APIResponseListener<ChallengeQuestion> listener) throws JSONException
	{
		super(Method.GET, getEndPoint(userName), pureUrl, new HashMap<String, String>(), app, listener);

	}


	private static String getEndPoint(String userName)
	{
		// The name is inserted as given, e.g. userName "jdoe" gives
		// "account/jdoe/challengeQuestion".
		return String.format(pureUrl, userName);
	}


	@Override
	protected ChallengeQuestion parseSuccessResponse(NetworkResponse response)
	{
		ChallengeQuestion challengeQuestion = new ChallengeQuestion();

		try
		{
			// new String(byte[]) decodes the reply with the platform default charset.
			JSONObject jo = new JSONObject(new String(response.data));

			WLog.d(TAG, "Response data: \n" + jo.toString(3));

			// optLong yields 0 and optString yields "" when a key is missing, so absent fields do
			// not throw.
			challengeQuestion.setQuestionId(jo.optLong("questionId"));
			challengeQuestion.setQuestion(jo.optString("question"));
			challengeQuestion.setIdentityKey(jo.optString("identityKey"));

		}
		catch (JSONException e)
		{
			// If the body is not valid JSON, no setter runs and the caller gets the newly
			// constructed object instead of an exception.
			WLog.e(TAG, "Error parsing JSON", e);
		}

		return challengeQuestion;
	}

}
