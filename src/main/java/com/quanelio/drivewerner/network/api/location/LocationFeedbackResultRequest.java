/*
 * Posts a driver's feedback on a location, made up of comment text, attached images, per-question
 * answers and an overall rating, to "Location/Feedback". buildBody flattens the two lists into
 * JSON arrays of small objects before the superclass receives the string. The reply body is not
 * read: success is reported as an empty map.
 */
package com.quanelio.drivewerner.network.api.location;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.location.LocationFeedbackImage;
import com.quanelio.drivewerner.model.location.QuestionAnswer;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.category.APITripRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationFeedbackResultRequest extends APITripRequest<Map<String, Object>> {
	static {
        WLog.makeLogTag(LocationFeedbackResultRequest.class);
	}

	public LocationFeedbackResultRequest(DriveWernerApplication application, String tripId, String locationCode, String categoryIdentifier, String comments,
                                         List<LocationFeedbackImage> images, List<QuestionAnswer> answers, float overallRating, APIRequest.APIResponseListener<Map<String, Object>> apiResponseListener) throws JSONException {
		// Besides the body and listener, two extra boolean flags (true, false) go to the
		// superclass; their effect is set there, not here.
		super(Request.Method.POST, "Location/Feedback", buildBody(tripId, locationCode, categoryIdentifier, comments, images, answers, overallRating),application,
				apiResponseListener, true, false);
	}

	/**
	 * Both lists must be non-null, because iterating a null list throws NullPointerException. An
	 * empty list produces an empty JSON array, so "images" and "answers" are always present in the
	 * body.
	 */
	private static String buildBody(String tripId, String locationCode, String categoryIdentifier, String comments, List<LocationFeedbackImage> images,
                                    List<QuestionAnswer> answers, float overallRating) throws JSONException {
		JSONObject jsonBody = new JSONObject();
		jsonBody.put("tripId", tripId);
		jsonBody.put("locationCode", locationCode);
		jsonBody.put("categoryIdentifier", categoryIdentifier);
		// The parameter is named comments, but the server key is the singular "comment".
		jsonBody.put("comment", comments);
		JSONArray jsonImages = new JSONArray();
		// Each image becomes {"image":…,"mimeType":…}, in list order.
		for (LocationFeedbackImage image : images) {
			JSONObject jsonImage = new JSONObject();
			jsonImage.put("image", image.getImage());
			jsonImage.put("mimeType", image.getMimeType());
			jsonImages.put(jsonImage);
		}
		jsonBody.put("images", jsonImages);
		JSONArray jsonAnswers = new JSONArray();
		// Each answer becomes {"templateQuestionId":…,"answerValue":…}, keeping list order so
		// answers line up with the caller's list.
		for (QuestionAnswer answer : answers) {
			JSONObject jsonAnswer = new JSONObject();
			jsonAnswer.put("templateQuestionId", answer.getTemplateQuestionId());
			jsonAnswer.put("answerValue", answer.getAnswerValue());
			jsonAnswers.put(jsonAnswer);
		}
		jsonBody.put("answers", jsonAnswers);
		// The float is widened to double, so 4.3f is sent as 4.300000190734863; a NaN or infinite
		// rating throws JSONException.
		jsonBody.put("overallRating", overallRating);
		return jsonBody.toString();
	}

	@Override
	protected Map<String, Object> parseSuccessResponse(NetworkResponse response) {
		// Every success yields a fresh empty map, whatever the server returned.
		Map<String, Object> responseMap = new HashMap<>();
        return responseMap;
	}
}
