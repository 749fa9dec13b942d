/*
 * Sends a feedback JSON object to the API and reports the outcome through LiveData: a submitting
 * flag, the success response, or the VolleyError. submitFeedback sets submitting to true and sends
 * a SendFeedbackRequest. Each callback clears the flag before posting its result.
 */
package com.quanelio.drivewerner.repository.feedback

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.volley.VolleyError
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.model.SingleLiveEvent
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.GenericSuccessResponse
import com.quanelio.drivewerner.network.api.feedback.SendFeedbackRequest
import org.json.JSONObject

class FeedbackRepository(private val application: DriveWernerApplication) {
    /**
     * These holders are public and mutable. The getters below hand out the same instances typed as
     * read-only LiveData.
     */
    val feedbackErrorLiveData: SingleLiveEvent<VolleyError> = SingleLiveEvent()
    val feedbackSuccessLiveData: SingleLiveEvent<GenericSuccessResponse> = SingleLiveEvent()
    val isSubmittingFeedbackLiveData: MutableLiveData<Boolean> = MutableLiveData()

    fun getFeedbackErrorLiveData(): LiveData<VolleyError> = feedbackErrorLiveData
    fun getFeedbackSuccessLiveData(): LiveData<GenericSuccessResponse> = feedbackSuccessLiveData
    fun getIsSubmittingFeedbackLiveData(): LiveData<Boolean> = isSubmittingFeedbackLiveData

    fun submitFeedback(feedbackObject: JSONObject) {
        isSubmittingFeedbackLiveData.postValue(true)

        val sendFeedbackRequest = SendFeedbackRequest(application, feedbackObject, object:
            APIRequest.APIResponseListener<GenericSuccessResponse> {
            override fun onError(application: DriveWernerApplication, e: VolleyError) {
                isSubmittingFeedbackLiveData.postValue(false)
                feedbackErrorLiveData.postValue(e)
            }

            // The response is nullable here, so a null success is posted to
            // feedbackSuccessLiveData as it is, and observers must treat null as a success.
            override fun onSuccess(
                application: DriveWernerApplication,
                response: GenericSuccessResponse?
            ) {
                isSubmittingFeedbackLiveData.postValue(false)
                feedbackSuccessLiveData.postValue(response)
            }
        })

        sendFeedbackRequest.send()
    }
}
