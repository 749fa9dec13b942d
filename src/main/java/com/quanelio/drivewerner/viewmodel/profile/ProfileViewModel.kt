/*
 * Passes profile loading through to ProfileRepository: retrieveProfile starts the request, and the
 * profile or a Volley error arrives on the repository's LiveData, which this class exposes
 * unchanged.
 */
package com.quanelio.drivewerner.viewmodel.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.android.volley.VolleyError
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.model.UserProfile
import com.quanelio.drivewerner.repository.profile.ProfileRepository

class ProfileViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast requires the app's Application to be a DriveWernerApplication; any other type
     * throws ClassCastException when the view model is built.
     */
    private val profileRepository: ProfileRepository = ProfileRepository(getApplication<Application>() as DriveWernerApplication)

    val profileLiveData: LiveData<UserProfile>
        get() = profileRepository.profileLiveData

    val profileErrorLiveData: LiveData<VolleyError>
        get() = profileRepository.profileErrorLiveData

    fun retrieveProfile() {
        profileRepository.retrieveProfile()
    }

}
