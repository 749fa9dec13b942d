/*
 * Fetches recommended loads and exposes the list, the error text and a busy flag as LiveData.
 * fetchLoads cancels any unfinished request, raises the busy flag and starts a new search whose
 * callbacks go to RequestDelegate. On success the delegate drops null entries, records an
 * analytics event with the count and posts the list. On error it posts an empty list and then the
 * error text.
 */
package com.quanelio.drivewerner.viewmodel.loads

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils
import com.quanelio.drivewerner.model.analytics.Event
import com.quanelio.drivewerner.model.loads.RecommendedLoad
import com.quanelio.drivewerner.network.api.trip.LoadsSearchRequest
import com.quanelio.drivewerner.network.helper.LoadsHelper
import com.quanelio.drivewerner.network.helper.LoadsHelper.LoadsSearchRequestDelegate

class LoadsSearchViewModel : ViewModel() {

    private val loads = MutableLiveData<List<RecommendedLoad>>()
    private val loadsFetchError = MutableLiveData<String>()
    private val isFetchingLoads = MutableLiveData<Boolean>()

    private var loadsSearchRequest: LoadsSearchRequest? = null

    /**
     * Acts only on a request that exists and is not yet canceled, and lowers the busy flag after
     * cancelling.
     */
    private fun cancelLoadsFetch() {
        loadsSearchRequest?.run {
            if (!isCanceled) {
                cancel()
                isFetchingLoads.postValue(false)
            }
        }
    }

    /**
     * Posting null lets observers treat the error as handled.
     */
    fun clearLoadsFetchError() {
        loadsFetchError.postValue(null)
    }

    /**
     * Cancelling first keeps at most one search request started by this view model in flight.
     */
    fun fetchLoads(driveWernerApplication: DriveWernerApplication) {
        cancelLoadsFetch()

        isFetchingLoads.postValue(true)
        loadsSearchRequest = LoadsHelper.getLoadsSearchRequest(driveWernerApplication, RequestDelegate(this))
    }

    fun isFetchingLoads(): LiveData<Boolean> {
        return isFetchingLoads
    }

    fun loads(): LiveData<List<RecommendedLoad>> {
        return loads
    }

    fun loadsFetchError(): LiveData<String> {
        return loadsFetchError
    }

    class RequestDelegate(private val viewModel: LoadsSearchViewModel) : LoadsSearchRequestDelegate {
        override fun onComplete() {
            viewModel.isFetchingLoads.postValue(false)
        }

        /**
         * Clears any previously shown loads before reporting the error, so the screen keeps no
         * stale results.
         */
        override fun onError(error: String) {
            viewModel.loads.postValue(emptyList())
            viewModel.loadsFetchError.postValue(error)
        }

        /**
         * Both the list and its entries may be null; for example, [a, null, b] yields two loads,
         * while a null list yields none and still logs a count of 0.
         */
        override fun onSuccess(loads: List<RecommendedLoad?>?) {
            val loadsNotNull = ArrayList<RecommendedLoad>()

            if (loads != null) {
                for (load in loads) {
                    load?.let {
                        loadsNotNull.add(load)
                    }
                }
            }

            val numLoads = loadsNotNull.size
            val params = mapOf("num_loads" to numLoads)
            // The event's parameters carry the filtered count, so null entries are not counted.
            val event = Event("Loads returned", "API Event", "", params)
            event.action = "loads_count"

            AnalyticsUtils.getInstance().trackEvent(event)

            viewModel.loads.postValue(loadsNotNull)
        }
    }
}
