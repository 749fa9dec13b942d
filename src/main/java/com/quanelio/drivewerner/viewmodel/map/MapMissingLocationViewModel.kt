/*
 * Collects details about a stop that is missing from the map and sends them as feedback.
 * onSaveDetailsClicked checks the name and phone input. It then either posts an error through
 * showAlert or passes the JSON body to the feedback repository, whose progress, success and error
 * LiveData are exposed below. buildLocationDetailPostBody joins the entered fields,
 * selectedStopType and currentLatLng into one delimited string. finishMissingLocation resets the
 * position and signals the screen to finish.
 */
package com.quanelio.drivewerner.viewmodel.map

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.google.android.gms.maps.model.LatLng
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.helper.StringUtils
import com.quanelio.drivewerner.model.SingleLiveEvent
import com.quanelio.drivewerner.model.map.CustomAlert
import com.quanelio.drivewerner.model.map.MapFilter
import com.quanelio.drivewerner.repository.feedback.FeedbackRepository
import com.quanelio.drivewerner.repository.profile.UserProfileRepository

import org.json.JSONObject

class MapMissingLocationViewModel(application: Application) : AndroidViewModel(application) {

    //Latlng of the user
    var currentLatLng: LatLng? = null
    var currentZoom: Float = 0.0F

    //Marker data
    var selectedStopType: String? = null

    //Repositories
    private val userProfileRepository = UserProfileRepository(getApplication<Application>().let {
        it as DriveWernerApplication
    })

    private val feedbackRepository = FeedbackRepository(getApplication<Application>().let {
        it as DriveWernerApplication
    })

    var mapFilters = listOf<MapFilter>()

    private val finishMissingLocationEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()

    //Alert
    val showAlert: SingleLiveEvent<CustomAlert> = SingleLiveEvent()

    private fun submitFeedback(feedbackPostBody: JSONObject) {
        feedbackRepository.submitFeedback(feedbackPostBody)
    }

    fun buildLocationDetailPostBody(
        locationName: String,
        phone: String,
        comments: String
    ): String {
        val builder = StringBuilder("Name:")
        // For name "A", phone "1", comments "c" and stop type "T", the result is
        // "Name:A<p/>Phone:1<p/>:c<p>T|lat:lng". The comments have no label, only a leading ":".
        builder.append(locationName).append("<p/>").append("Phone:").append(phone).append(
            "<p/>:"
        ).append(comments).append("<p>").append(selectedStopType).append("|")
        // With no currentLatLng, both coordinates fall back to 0.0F, so the string ends in
        // "|0.0:0.0".
        builder.append(currentLatLng?.latitude ?: 0.0F).append(":").append(currentLatLng?.longitude ?: 0.0F)
        return builder.toString()
    }

    fun finishMissingLocation() {
        // Cleared before the event, so a later buildLocationDetailPostBody uses zero coordinates.
        currentLatLng = null
        finishMissingLocationEvent.postValue(true)
    }

    // region LiveData

    val finishMissingLocationLiveData: LiveData<Boolean>?
        get() = finishMissingLocationEvent

    val feedbackErrorLiveData
        get() = feedbackRepository.getFeedbackErrorLiveData()

    val feedbackSuccessLiveData
        get() = feedbackRepository.getFeedbackSuccessLiveData()

    val isSubmittingFeedbackLiveData
        get() = feedbackRepository.getIsSubmittingFeedbackLiveData()

    val userProfileLiveData
        get() = userProfileRepository.userProfileLiveData

    // endregion

    fun onSaveDetailsClicked(locationName: String, phone: String, showPhoneOrEmailErrorMessage: Boolean, feedbackObject: JSONObject) {
        val saveButtonErrorMessageBuilder = StringBuilder("")
        if(StringUtils.isNullOrEmpty(locationName)){
            saveButtonErrorMessageBuilder.append("Please enter a location name to proceed.")
        }
        // The phone message is added only when a phone was entered and the caller marks it
        // invalid; an empty phone passes.
        if(!StringUtils.isNullOrEmpty(phone) && showPhoneOrEmailErrorMessage){
            // A newline goes in only when the name message is already present, keeping the two
            // messages on separate lines.
            saveButtonErrorMessageBuilder.append(if(StringUtils.isNullOrEmpty(saveButtonErrorMessageBuilder.toString())) "" else "\n")
            saveButtonErrorMessageBuilder.append("Please enter a valid phone number to proceed.")
        }
        if (!StringUtils.isNullOrEmpty(saveButtonErrorMessageBuilder.toString())){
            // Assigning value instead of posting means this must run on the main thread. Any
            // message here blocks the submission.
            showAlert.value = CustomAlert(R.string.generic_error_title, message = saveButtonErrorMessageBuilder.toString())
        } else {
            submitFeedback(feedbackObject)
        }
    }

    fun retrieveUserProfile(){
        userProfileRepository.retrieveUserProfileDB()
    }
}
