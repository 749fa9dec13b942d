/*
 * Fetches critical safety events from the API, either the full list or the details of one event,
 * and publishes each outcome through LiveData that callers observe. Each of the two flows has its
 * own data, error and loading holders, so a list request and a detail request can run at the same
 * time without touching each other's state. A retrieve call posts loading as true and sends the
 * request. The listener later posts either the response or the VolleyError, then posts loading as
 * false.
 */
package com.quanelio.drivewerner.repository.critical_events

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.volley.VolleyError
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.model.SingleLiveEvent
import com.quanelio.drivewerner.model.safety.CriticalEvent
import com.quanelio.drivewerner.model.safety.CriticalEventDetails
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.api.performance.PerformanceCriticalEventRequest
import com.quanelio.drivewerner.network.api.performance.PerformanceCriticalEventsRequest

class CriticalEventsRepository(private val application: DriveWernerApplication) {
    // Critical Events
    private val eventsLiveData: SingleLiveEvent<List<CriticalEvent>> = SingleLiveEvent()
    private val eventsErrorLiveData: SingleLiveEvent<VolleyError> = SingleLiveEvent()
    /**
     * Loading flags are plain MutableLiveData, so a new observer receives the last posted value.
     * Because each flag is a single Boolean, overlapping calls to the same retrieve method share
     * it, and the first request to complete posts false.
     */
    private val eventsLoadingLiveData: MutableLiveData<Boolean> = MutableLiveData()

    // Event Details
    private val eventDetailsLiveData: SingleLiveEvent<CriticalEventDetails> = SingleLiveEvent()
    private val eventDetailsErrorLiveData: SingleLiveEvent<VolleyError> = SingleLiveEvent()
    private val eventDetailsLoadingLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /*
        Event Details LiveData
     */

    fun getEventDetailsErrorLiveData(): LiveData<VolleyError> = eventDetailsErrorLiveData

    fun getEventDetailsLiveData(): LiveData<CriticalEventDetails> = eventDetailsLiveData

    fun getEventDetailsLoadingLiveData(): LiveData<Boolean> = eventDetailsLoadingLiveData

    /*
        Events LiveData
     */

    fun getEventsErrorLiveData(): LiveData<VolleyError> = eventsErrorLiveData

    fun getEventsLiveData(): LiveData<List<CriticalEvent>> = eventsLiveData

    fun getEventsLoadingLiveData(): LiveData<Boolean> = eventsLoadingLiveData

    /**
     * eventId is passed unchanged to the request. On success the details are posted before loading
     * is cleared.
     */
    fun retrieveEventDetails(eventId: Int) {
        eventDetailsLoadingLiveData.postValue(true)

        val request = PerformanceCriticalEventRequest(
            application,
            eventId,
            object: APIRequest.APIResponseListener<CriticalEventDetails> {
                override fun onError(application: DriveWernerApplication, e: VolleyError) {
                    eventDetailsErrorLiveData.postValue(e)
                    eventDetailsLoadingLiveData.postValue(false)
                }

                override fun onSuccess(
                    application: DriveWernerApplication,
                    response: CriticalEventDetails
                ) {
                    eventDetailsLiveData.postValue(
                        response
                    )
                    eventDetailsLoadingLiveData.postValue(false)
                }
            })

        request.send()
    }

    /**
     * Follows the same pattern as retrieveEventDetails but takes no parameter. The whole list
     * arrives as one post, and errors are forwarded as the raw VolleyError rather than as a
     * message string.
     */
    fun retrieveEvents() {
        eventsLoadingLiveData.postValue(true)

        val request = PerformanceCriticalEventsRequest(application, object : APIRequest.APIResponseListener<List<CriticalEvent>> {
            override fun onError(
                application: DriveWernerApplication,
                e: VolleyError
            ) {
                eventsErrorLiveData.postValue(e)

                eventsLoadingLiveData.postValue(false)
            }

            override fun onSuccess(
                application: DriveWernerApplication,
                response: List<CriticalEvent>
            ) {
                eventsLiveData.postValue(response)

                eventsLoadingLiveData.postValue(false)
            }
        })

        request.send()
    }
}
