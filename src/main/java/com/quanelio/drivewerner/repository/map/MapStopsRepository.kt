/*
 * Backs map search and stop display with LiveData fed by two API requests. retrieveSearchResults
 * sends a CityStateRequest for typed input and keeps the suggestions, so a later
 * getSearchResultByIdx can pick one by position. retrieveStops sends a StopsRequest built from a
 * query map and posts the stops together with an in-progress flag. Results and errors for each
 * request travel on separate LiveData, and the clear and re-post helpers let the caller reset or
 * replay the current stops.
 */
package com.quanelio.drivewerner.repository.map

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.volley.VolleyError
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.model.SingleLiveEvent
import com.quanelio.drivewerner.model.map.Stop
import com.quanelio.drivewerner.model.map.Suggestion
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.api.map.CityStateRequest
import com.quanelio.drivewerner.network.api.map.StopsRequest

class MapStopsRepository(private val application: Application) {

    private val _searchResultsLiveData = MutableLiveData<List<Suggestion>>()
    private val _searchResultsErrorLiveData = SingleLiveEvent<VolleyError>()
    private val _stopsLiveData = SingleLiveEvent<ArrayList<Stop>?>()
    private val _stopsErrorLiveData = SingleLiveEvent<VolleyError?>()
    private val _stopsRequestInProgressLiveData = SingleLiveEvent<Boolean>()
    val searchResultsLiveData: LiveData<List<Suggestion>> = _searchResultsLiveData
    val searchResultsErrorLiveData: LiveData<VolleyError> = _searchResultsErrorLiveData
    val stopsLiveData: LiveData<ArrayList<Stop>?> = _stopsLiveData
    val stopsErrorLiveData: LiveData<VolleyError?> = _stopsErrorLiveData
    val stopsRequestInProgressLiveData: LiveData<Boolean> = _stopsRequestInProgressLiveData
    /**
     * Holds the most recent stops request; each retrieveStops call replaces it.
     */
    private var stopsRequest: StopsRequest? = null

    fun clearSearchResults() {
        // Posted asynchronously, so a getSearchResultByIdx call made right after this can still
        // see the old list until the main thread applies the null.
        _searchResultsLiveData.postValue(null)
    }

    fun clearStops() {
        // Synchronous setValue, so it must run on the main thread. Afterwards retrieveLocalStops
        // has nothing to replay.
        _stopsLiveData.value = null
    }

    fun getSearchResultByIdx(idx: Int): Suggestion? {
        // Returns null both when no results are held and when idx is out of range, for example idx
        // 3 on a three-item list.
        return _searchResultsLiveData.value?.getOrNull(idx)
    }

    fun retrieveLocalStops() {
        // Re-posts the list already held so observers receive it again. A null or empty list posts
        // nothing.
        _stopsLiveData.value?.let {
            if (it.isNotEmpty()) {
                _stopsLiveData.postValue(it)
            }
        }
    }

    fun retrieveSearchResults(input: String) {
        // Without a DriveWernerApplication the call returns silently, and no result or error is
        // posted.
        val application = application as? DriveWernerApplication ?: return

        CityStateRequest(
            application,
            input,
            object:
                APIRequest.APIResponseListener<List<Suggestion>> {
                override fun onSuccess(application: DriveWernerApplication?, response: List<Suggestion>?) {
                    _searchResultsLiveData.postValue(response)
                }

                override fun onError(application: DriveWernerApplication?, error: VolleyError?) {
                    _searchResultsErrorLiveData.postValue(error)
                }
            }
        ).send()
    }

    fun retrieveStops(queryParamsMap: Map<String,String>) {
        val application = application as? DriveWernerApplication ?: return

        // Posted before sending. Both the success and the error paths post false, so the flag ends
        // false whichever way the request completes.
        _stopsRequestInProgressLiveData.postValue(true)
        stopsRequest = StopsRequest(
            application,
            queryParamsMap,
            object:
                APIRequest.APIResponseListener<List<Stop>> {
                override fun onSuccess(application: DriveWernerApplication?, response: List<Stop>) {
                    // Copies the response into an ArrayList to match the type that stopsLiveData
                    // holds.
                    val stops = ArrayList(response)
                    _stopsLiveData.postValue(stops)
                    _stopsRequestInProgressLiveData.postValue(false)
                }

                override fun onError(application: DriveWernerApplication?, error: VolleyError?) {
                    _stopsErrorLiveData.postValue(error)
                    _stopsRequestInProgressLiveData.postValue(false)
                }
            }
        )
        stopsRequest?.send()
    }
}
