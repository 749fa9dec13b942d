/*
 * Holds the state for one critical event's detail screen. The caller stores the event id with
 * setEventId and then calls retrieveEventDetails, which asks the repository for that id. The
 * details, the loading flag and the error all come back through the repository's LiveData. If
 * setEventId is skipped, the request goes out for id 0.
 */
package com.quanelio.drivewerner.viewmodel.critical_events

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.android.volley.VolleyError
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.model.safety.CriticalEventDetails
import com.quanelio.drivewerner.model.safety.CriticalEventType
import com.quanelio.drivewerner.repository.critical_events.CriticalEventsRepository

class CriticalEventsDetailsViewModel(application: Application) : AndroidViewModel(application) {

    private val criticalEventsRepository = CriticalEventsRepository(getApplication<Application>() as DriveWernerApplication)
    /**
     * This stays 0 until setEventId runs, and it is read only when retrieveEventDetails is called.
     */
    private var eventId: Int = 0
    /**
     * title and eventType are kept here for the screen, and the fetch does not use them. They
     * default to an empty string and OTHER.
     */
    var title: String = ""
    var eventType: CriticalEventType = CriticalEventType.OTHER

    val eventDetailsErrorLiveData: LiveData<VolleyError>
        get() = criticalEventsRepository.getEventDetailsErrorLiveData()

    val eventDetailsLiveData: LiveData<CriticalEventDetails>
        get() = criticalEventsRepository.getEventDetailsLiveData()

    val eventDetailsLoadingLiveData: LiveData<Boolean>
        get() = criticalEventsRepository.getEventDetailsLoadingLiveData()

    fun retrieveEventDetails() {
        criticalEventsRepository.retrieveEventDetails(eventId)
    }

    fun setEventId(eventId: Int) {
        this.eventId = eventId
    }
}
