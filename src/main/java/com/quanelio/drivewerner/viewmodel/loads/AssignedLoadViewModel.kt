/*
 * Passes assigned-load data from LoadsRepository to the UI. Callers observe the load, error and
 * retrieving-flag LiveData, then call retrieveAssignedLoad to start a fetch. The view model builds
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

class AssignedLoadViewModel(application: Application) : AndroidViewModel(application) {

    private val loadsRepository: LoadsRepository

    init {
        loadsRepository = LoadsRepository(getApplication<Application>() as DriveWernerApplication)
    }

    fun getAssignedLoadErrorLiveData(): LiveData<VolleyError> {

        return loadsRepository.assignedLoadErrorLiveData
    }

    /**
     * The load type is nullable, so observers must handle a null value.
     */
    fun getAssignedLoadLiveData(): LiveData<Load?> {

        return loadsRepository.assignedLoadLiveData
    }

    fun getAssignedLoadRetrievingLiveData(): LiveData<Boolean> {

        return loadsRepository.assignedLoadRetrievingLiveData
    }

    fun retrieveAssignedLoad() {
        loadsRepository.retrieveAssignedLoad()
    }
}
