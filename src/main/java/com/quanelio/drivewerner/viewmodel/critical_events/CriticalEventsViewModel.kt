/*
 * Feeds the critical events list. retrieveEvents starts a fetch in the repository, and the list,
 * the loading flag and the error are read back through getters that go to the repository on every
 * access. No event data is held in this class itself.
 */
package com.quanelio.drivewerner.viewmodel.critical_events

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.android.volley.VolleyError
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.model.safety.CriticalEvent
import com.quanelio.drivewerner.repository.critical_events.CriticalEventsRepository

class CriticalEventsViewModel(application: Application) : AndroidViewModel(application) {

    private val criticalEventsRepository = CriticalEventsRepository(getApplication<Application>() as DriveWernerApplication)

    val eventsErrorLiveData: LiveData<VolleyError>
        get() = criticalEventsRepository.getEventsErrorLiveData()

    val eventsLiveData: LiveData<List<CriticalEvent>>
        get() = criticalEventsRepository.getEventsLiveData()

    val eventsLoadingLiveData: LiveData<Boolean>
        get() = criticalEventsRepository.getEventsLoadingLiveData()
    var alreadyOnDialogShowing = false
        private set

    /**
     * This only starts the fetch. Results arrive later through eventsLiveData or
     * eventsErrorLiveData.
     */
    fun retrieveEvents() {
        criticalEventsRepository.retrieveEvents()
    }
}
