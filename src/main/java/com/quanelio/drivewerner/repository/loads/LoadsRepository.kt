/*
 * Fetches three sets of trip data from the server: the assigned load, the current load and the
 * load history. Each set is published through three LiveData: the result, the error and a
 * retrieving flag. Every retrieve method posts true to its flag, sends a request with a listener,
 * and in either callback posts the outcome and then clears the flag. History results are filtered
 * and sorted by latest arrival before they are posted.
 */
package com.quanelio.drivewerner.repository.loads

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.android.volley.VolleyError
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.model.loads.Load
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.api.trip.TripAssignedRequest
import com.quanelio.drivewerner.network.api.trip.TripCurrentRequest
import com.quanelio.drivewerner.network.api.trip.TripHistoryRequest
import com.quanelio.drivewerner.helper.DateUtils

class LoadsRepository(private val application: DriveWernerApplication) {

    /**
     * Each mutable field is private and exposed only through a read-only LiveData, so only this
     * repository can post values.
     */
    private val _assignedLoadLiveData = MutableLiveData<Load?>()
    val assignedLoadLiveData: LiveData<Load?> = _assignedLoadLiveData
    private val _assignedLoadErrorLiveData = MutableLiveData<VolleyError>()
    val assignedLoadErrorLiveData: LiveData<VolleyError> = _assignedLoadErrorLiveData
    private val _assignedLoadRetrievingLiveData = MutableLiveData<Boolean>()
    val assignedLoadRetrievingLiveData: LiveData<Boolean> = _assignedLoadRetrievingLiveData

    private val _currentLoadLiveData = MutableLiveData<Load?>()
    val currentLoadLiveData: LiveData<Load?> = _currentLoadLiveData
    private val _currentLoadErrorLiveData = MutableLiveData<VolleyError>()
    val currentLoadErrorLiveData: LiveData<VolleyError> = _currentLoadErrorLiveData
    private val _currentLoadRetrievingLiveData = MutableLiveData<Boolean>()
    val currentLoadRetrievingLiveData: LiveData<Boolean> = _currentLoadRetrievingLiveData

    private val _loadsHistoryLiveData = MutableLiveData<List<Load?>?>()
    val loadsHistoryLiveData: LiveData<List<Load?>?> = _loadsHistoryLiveData
    private val _loadsHistoryErrorLiveData = MutableLiveData<VolleyError>()
    val loadsHistoryErrorLiveData: LiveData<VolleyError> = _loadsHistoryErrorLiveData
    private val _loadsHistoryRetrievingLiveData = MutableLiveData<Boolean>()
    val loadsHistoryRetrievingLiveData: LiveData<Boolean> = _loadsHistoryRetrievingLiveData

    /**
     * Calling this again while a request is in flight sends a second request, and each response
     * posts on its own.
     */
    fun retrieveAssignedLoad() {
        _assignedLoadRetrievingLiveData.postValue(true)
        TripAssignedRequest(application, object : APIRequest.APIResponseListener<Load?> {
            override fun onSuccess(application: DriveWernerApplication?, response: Load?) {
                // A null response is posted as null, which observers can tell apart from an error
                // because errors use a separate LiveData.
                _assignedLoadLiveData.postValue(response)
                _assignedLoadRetrievingLiveData.postValue(false)
            }

            override fun onError(application: DriveWernerApplication?, error: VolleyError?) {
                // The previously posted assigned load is left unchanged when an error is posted.
                _assignedLoadErrorLiveData.postValue(error)
                _assignedLoadRetrievingLiveData.postValue(false)
            }
        }).send()
    }

    fun retrieveCurrentLoad() {
        _currentLoadRetrievingLiveData.postValue(true)
        TripCurrentRequest(application, object : APIRequest.APIResponseListener<Load?> {
            override fun onSuccess(application: DriveWernerApplication?, response: Load?) {
                // The response is posted as-is, including null.
                _currentLoadLiveData.postValue(response)
                _currentLoadRetrievingLiveData.postValue(false)
            }

            override fun onError(application: DriveWernerApplication?, error: VolleyError?) {
                _currentLoadErrorLiveData.postValue(error)
                _currentLoadRetrievingLiveData.postValue(false)
            }
        }).send()
    }

    /**
     * Publishes only loads that have trip segments whose last segment has load stops, ordered
     * newest first by the arrival time of that final stop.
     */
    fun retrieveLoadsHistory() {
        _loadsHistoryRetrievingLiveData.postValue(true)
        TripHistoryRequest(application, object: APIRequest.APIResponseListener<List<Load?>?> {
            override fun onSuccess(application: DriveWernerApplication?, response: List<Load?>?) {
                //Filter loads with no segments or loadstops
                val segmentsAndLoadStopsLoads = arrayListOf<Load?>()
                // A null response skips the loop, so an empty list is posted rather than null.
                response?.forEach { load ->
                    when {
                        // The safe call makes a null load yield null here, so null loads are
                        // dropped along with loads that have no segments.
                        load?.tripSegments.isNullOrEmpty() -> {}
                        // The !! is reached only for non-null loads, because the branch above
                        // caught null ones; only the last segment's load stops are checked.
                        load!!.tripSegments.last().loadStops.isEmpty() -> { }
                        else -> segmentsAndLoadStopsLoads.add(load)
                    }
                }
                // A list of 0 or 1 loads is already in order.
                if (segmentsAndLoadStopsLoads.size > 1) {
                    // The !! cannot fail here because the filter kept only non-null loads whose
                    // last segment has stops.
                    segmentsAndLoadStopsLoads.sortWith { first, second ->
                        val secondArrival = DateUtils.getDateToFormat(second!!.tripSegments.last().loadStops.last().arrivalDatetime)
                        val firstArrival = DateUtils.getDateToFormat(first!!.tripSegments.last().loadStops.last().arrivalDatetime)
                        // The arguments are passed as second then first, which sorts in descending
                        // order: arrivals at 10:00 and 12:00 end up with the 12:00 load first. If
                        // getDateToFormat returns null, compareValues treats null as smallest, so
                        // those loads go last.
                        compareValues(secondArrival, firstArrival)
                    }
                }
                // The filtered list is posted, never the raw response.
                _loadsHistoryLiveData.postValue(segmentsAndLoadStopsLoads)
                _loadsHistoryRetrievingLiveData.postValue(false)
            }

            override fun onError(application: DriveWernerApplication?, error: VolleyError?) {
                // The last posted history list stays unchanged when an error is posted.
                _loadsHistoryErrorLiveData.postValue(error)
                _loadsHistoryRetrievingLiveData.postValue(false)
            }
        }).send()
    }
}
