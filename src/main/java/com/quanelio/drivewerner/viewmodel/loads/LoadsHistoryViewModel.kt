/*
 * Passes load-history data from LoadsRepository to the UI. Callers observe the list, error and
 * retrieving-flag LiveData, then call retrieveLoadsHistory to start a fetch. The view model builds
 * its own repository instance in init and adds no other logic.
 */
package com.quanelio.drivewerner.viewmodel.loads

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.android.volley.VolleyError
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.model.loads.Load
import com.quanelio.drivewerner.repository.loads.LoadsRepository

class LoadsHistoryViewModel(application: Application) : AndroidViewModel(application) {

    private val loadsRepository: LoadsRepository

    init {
        loadsRepository = LoadsRepository(getApplication<Application>() as DriveWernerApplication)
    }

    fun getLoadsHistoryErrorLiveData(): LiveData<VolleyError> {
        return loadsRepository.loadsHistoryErrorLiveData
    }

    fun getLoadsHistoryLiveData(): LiveData<List<Load>> {
        // The cast narrows the repository's LiveData to the List<Load> type that callers observe.
        return loadsRepository.loadsHistoryLiveData as LiveData<List<Load>>
    }

    fun getLoadsHistoryRetrievingLiveData(): LiveData<Boolean> {
        return loadsRepository.loadsHistoryRetrievingLiveData
    }

    fun retrieveLoadsHistory() {
        loadsRepository.retrieveLoadsHistory()
    }
}
