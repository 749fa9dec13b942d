/*
 * Passes current-load data from LoadsRepository to the UI. Callers observe the load, error and
 * retrieving-flag LiveData, then call retrieveCurrentLoad to start a fetch. The view model builds
 * its own repository instance in init and adds no logic of its own.
 */
package com.quanelio.drivewerner.viewmodel.loads

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.android.volley.VolleyError
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.model.loads.Load
import com.quanelio.drivewerner.repository.loads.LoadsRepository

class CurrentLoadViewModel(application: Application) : AndroidViewModel(application) {

    private val loadsRepository: LoadsRepository

    init {
        loadsRepository = LoadsRepository(getApplication<Application>() as DriveWernerApplication)
    }

    fun getCurrentLoadErrorLiveData(): LiveData<VolleyError> {
        return loadsRepository.currentLoadErrorLiveData
    }

    /**
     * The load type is nullable, so observers must handle a null value.
     */
    fun getCurrentLoadLiveData(): LiveData<Load?> {
        return loadsRepository.currentLoadLiveData
    }

    fun getCurrentLoadRetrievingLiveData(): LiveData<Boolean> {
        return loadsRepository.currentLoadRetrievingLiveData
    }

    fun retrieveCurrentLoad() {
        loadsRepository.retrieveCurrentLoad()
    }
}
