/*
 * Each retrieveUserProfileDB call posts sessionManager.currentUser to userProfileLiveData, so
 * observers receive whatever user the session manager holds at that moment.
 */
package com.quanelio.drivewerner.repository.profile

import androidx.lifecycle.LiveData

import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.model.SingleLiveEvent
import com.quanelio.drivewerner.model.UserProfile

class UserProfileRepository(private val application: DriveWernerApplication) {
    private val _userProfileLiveData = SingleLiveEvent<UserProfile>()
    val userProfileLiveData: LiveData<UserProfile>
        get() = _userProfileLiveData

    fun retrieveUserProfileDB() {
        _userProfileLiveData.postValue(application.sessionManager.currentUser)
    }
}
