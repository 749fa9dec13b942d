/*
 * Creates and sends the two location-feedback calls, fetching a feedback template by id and
 * posting a completed feedback result, and adapts each APIRequest listener to a small caller
 * interface. On either network outcome the helper calls onSuccess or onError first and then
 * onComplete, so onComplete marks the end of the call regardless of result. A JSONException caught
 * while the request is being created or sent leads to onError without onComplete. Both methods
 * return the request object after send(), or null if a JSONException stopped its creation.
 */
package com.quanelio.drivewerner.network.helper;

import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.model.location.LocationFeedbackImage;
import com.quanelio.drivewerner.model.location.LocationFeedbackTemplate;
import com.quanelio.drivewerner.model.location.QuestionAnswer;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.location.LocationFeedbackResultRequest;
import com.quanelio.drivewerner.network.api.location.LocationFeedbackTemplateRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Network helper class for location
 */
public class LocationHelper {
    /**
     * Created eagerly when the class loads; the helper keeps no other fields, so the shared
     * instance carries no state between calls.
     */
    private static final LocationHelper ourInstance = new LocationHelper();

    private LocationHelper() {
    }

    public static LocationHelper getInstance() {
        return ourInstance;
    }

    /**
     * Request for get template
     *
     * @param driveWernerApplication driveWernerApplication
     * @param templateId      Id of template
     * @return LocationFeedbackTemplateRequest
     */
    public LocationFeedbackTemplateRequest getTemplate(DriveWernerApplication driveWernerApplication, String templateId,
                                                       final CompleteGetTemplateRequest completionHandler) {

        // Stays null if a JSONException stops construction, and that null is what the caller gets
        // back.
        LocationFeedbackTemplateRequest locationFeedbackTemplateRequest = null;
        try {
            if (false) {
                throw (JSONException) null;
            }
            locationFeedbackTemplateRequest = new LocationFeedbackTemplateRequest(driveWernerApplication, templateId,
                    new APIRequest.APIResponseListener<LocationFeedbackTemplate>() {
                        @Override
                        public void onError(DriveWernerApplication driveWernerApplication, VolleyError volleyError) {
                            // The Volley message is reported first and onComplete second, so
                            // onComplete runs after both failure and success.
                            completionHandler.onError(volleyError.getMessage());
                            completionHandler.onComplete();
                        }

                        @Override
                        public void onSuccess(DriveWernerApplication driveWernerApplication, LocationFeedbackTemplate response) {
                            // The parsed template goes to the handler before onComplete, so the
                            // handler already has the data when completion is signalled.
                            completionHandler.onSuccess(response);
                            completionHandler.onComplete();
                        }
                    });
            // The request is sent here, so the object returned to the caller is already
            // dispatched.
            locationFeedbackTemplateRequest.send();
        } catch (JSONException e) {
            // On this path only onError is called; onComplete is not, unlike both listener paths
            // above.
            completionHandler.onError(e.getMessage());
        }
        return locationFeedbackTemplateRequest;
    }

    /**
     * Request for post the feedback
     *
     * @param driveWernerApplication driveWernerApplication
     * @param templateId
     * @param userId
     * @param locationId
     * @param comment
     * @param imageList
     * @param answerList
     * @param overallRating
     * @return LocationFeedbackResultRequest
     */
    public LocationFeedbackResultRequest postFeedback(DriveWernerApplication driveWernerApplication, final String templateId, String userId, final String locationId, final String comment,
                                                      final List<LocationFeedbackImage> imageList, final List<QuestionAnswer> answerList,
                                                      float overallRating, final CompletePostFeedbackRequest completePostFeedbackRequest) {
        // Stays null if a JSONException stops construction, and that null is returned.
        LocationFeedbackResultRequest locationFeedbackResultRequest = null;
        try {
            // All inputs are passed through unchanged; this helper does no checking of the lists,
            // the ids or the rating.
            locationFeedbackResultRequest = new LocationFeedbackResultRequest(driveWernerApplication, templateId, userId, locationId, comment, imageList, answerList, overallRating,
                    new APIRequest.APIResponseListener<Map<String, Object>>() {
                        @Override
                        public void onError(DriveWernerApplication driveWernerApplication, VolleyError volleyError) {
                            completePostFeedbackRequest.onError(volleyError.getMessage());
                            completePostFeedbackRequest.onComplete();
                        }

                        @Override
                        public void onSuccess(DriveWernerApplication driveWernerApplication, Map<String, Object> response) {
                            // The response map is dropped, so the handler learns only that the
                            // post succeeded.
                            completePostFeedbackRequest.onSuccess();
                            completePostFeedbackRequest.onComplete();
                        }
                    });
            locationFeedbackResultRequest.send();
        } catch (JSONException e) {
            completePostFeedbackRequest.onError(e.getMessage());
        }
        return locationFeedbackResultRequest;
    }

    /**
     * Callbacks for getTemplate: after a network result either onSuccess or onError runs, followed
     * by onComplete; a caught JSONException yields onError alone.
     */
    public interface CompleteGetTemplateRequest {
        void onComplete();

        void onError(String error);

        void onSuccess(LocationFeedbackTemplate response);
    }

    /**
     * Callbacks for postFeedback with the same order as the template handler, except that
     * onSuccess carries no data.
     */
    public interface CompletePostFeedbackRequest {
        void onComplete();

        void onError(String error);

        void onSuccess();
    }
}
