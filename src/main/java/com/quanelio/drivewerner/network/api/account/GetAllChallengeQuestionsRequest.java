/*
 * Fetches every challenge question with a GET and converts the JSON array reply into
 * ChallengeQuestion objects, kept in the order the reply lists them.
 */
package com.quanelio.drivewerner.network.api.account;

import com.android.volley.NetworkResponse;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.model.ChallengeQuestion;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APIAccountRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GetAllChallengeQuestionsRequest extends APIAccountRequest<List<ChallengeQuestion>>
{

	public GetAllChallengeQuestionsRequest(DriveWernerApplication app, APIRequest.APIResponseListener<List<ChallengeQuestion>> listener) throws JSONException
	{
		// Empty map: this request supplies no extra parameters.
		super(Method.GET, "account/challengeQuestions", new HashMap<String, String>(), app, listener);

	}


	@Override
	protected List<ChallengeQuestion> parseSuccessResponse(NetworkResponse response) throws JSONException
	{
		// The reply must be a top-level JSON array. An object or malformed body throws
		// JSONException here.
		JSONArray ja = new JSONArray(new String(response.data));

		List<ChallengeQuestion> questions = new ArrayList<>();

		for (int i = 0; i < ja.length(); i++)
		{
			// getJSONObject throws if any element is not an object, so one bad element fails the
			// whole list. An empty array yields an empty list.
			questions.add(new ChallengeQuestion(ja.getJSONObject(i)));
		}

		return questions;
	}
}
