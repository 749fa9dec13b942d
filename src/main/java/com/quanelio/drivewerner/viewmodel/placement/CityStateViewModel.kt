/*
 * Runs city/state and wait-list account searches for observers: each search gives the repository a
 * success callback that posts results into LiveData, and a shared error callback that posts to
 * exception. The name and zip searches read the current keyword, so it must be set first; if it is
 * unset, null content is passed on.
 */
package com.quanelio.drivewerner.viewmodel.placement

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.model.placement.CityState
import com.quanelio.drivewerner.model.placement.CityStateSearchCondition
import com.quanelio.drivewerner.model.placement.WaitListAccount
import com.quanelio.drivewerner.repository.placement.PlacementRepository

class CityStateViewModel(application: DriveWernerApplication) : ViewModel() {

    // keyword
    val keyword = MutableLiveData<CityStateSearchCondition>()

    // live data
    val cityStates = MutableLiveData<List<CityState>>()
    val waitListAccount = MutableLiveData<List<WaitListAccount>>()

    // exception
    val exception = MutableLiveData<Exception>()

    // callbacks
    private val errorCallback: (Exception) -> Unit = {exception.postValue(it)}
    /**
     * The city-code and zip searches share this callback, so both write into the same
     * waitListAccount list.
     */
    private val waitListSuccessCallback: (List<WaitListAccount>) -> Unit = { this.waitListAccount.postValue(it) }

    // repository
    private val placementRepository = PlacementRepository(application)

    // function that gets account by city code
    fun getAccountsByCityCode(cityState: CityState) {
        placementRepository.getAccountsByCityCode(cityState, waitListSuccessCallback, errorCallback)
    }

    override fun onCleared() {
        super.onCleared()
        // Clears the held values so that any observer still attached sees null.
        keyword.value = null
        cityStates.value = null
        waitListAccount.value = null
    }

    fun searchCityStatesByCityName() {
        // Built on each call; it posts the list from whatever thread the repository calls back on.
        val successCallback: (List<CityState>) -> Unit = {cityStates -> this.cityStates.postValue(cityStates)}
        placementRepository.findCityStatesByCityName(keyword.value?.content, successCallback, errorCallback)
    }

    fun searchWaitListAccountsByZip() {
        placementRepository.findWaitListAccountsByZipCode(keyword.value?.content, waitListSuccessCallback, errorCallback)
    }

}
