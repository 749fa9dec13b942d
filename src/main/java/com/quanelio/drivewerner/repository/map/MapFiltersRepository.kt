/*
 * Supplies map filters to observers through LiveData, choosing between the copy stored in the
 * local database and a fresh API fetch. retrieveFilters reads the database first and falls back to
 * FiltersRequest when the stored list is missing, empty or stale. A successful fetch flows through
 * updateFilters, which saves the list, stamps the time and posts it. Loading and error state
 * travel on their own LiveData, and the refresh time lives in the companion object, so every
 * instance shares it.
 */
package com.quanelio.drivewerner.repository.map

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.volley.VolleyError
import com.google.android.gms.maps.model.LatLng
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.helper.didMinutesPass
import com.quanelio.drivewerner.helper.FiltersUtils
import com.quanelio.drivewerner.model.SingleLiveEvent
import com.quanelio.drivewerner.model.map.MapFilter
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.api.map.FiltersRequest
import java.sql.SQLException
import java.util.Date
import org.joda.time.DateTime

class MapFiltersRepository(private val application: Application) {

    val omahaTerminalLatLng = LatLng(41.157478, -96.138078)

    private val _mapFiltersLiveData = SingleLiveEvent<List<MapFilter>>()
    private val _mapFiltersErrorLiveData = MutableLiveData<VolleyError?>()
    private val _mapFiltersIsLoadingLiveData = MutableLiveData<Boolean>()
    val mapFiltersLiveData: LiveData<List<MapFilter>> = _mapFiltersLiveData
    val mapFiltersErrorLiveData: LiveData<VolleyError?> = _mapFiltersErrorLiveData
    val mapFiltersIsLoadingLiveData: LiveData<Boolean> = _mapFiltersIsLoadingLiveData

    fun cleanErrors() {
        // Uses setValue rather than postValue, so it must run on the main thread, and the error is
        // already null when it returns.
        _mapFiltersErrorLiveData.value = null
    }

    private fun retrieveFiltersFromApi(userID: String) {
        // When the application is not a DriveWernerApplication, nothing is sent and the loading
        // flag is left untouched.
        val application = application as? DriveWernerApplication ?: return
        _mapFiltersIsLoadingLiveData.postValue(true)

        FiltersRequest(
            application,
            userID,
            object:
                APIRequest.APIResponseListener<ArrayList<MapFilter>> {
                override fun onSuccess(
                    application: DriveWernerApplication?,
                    response: ArrayList<MapFilter>?
                ) {
                    response?.let {
                        updateFilters(response)
                        _mapFiltersIsLoadingLiveData.postValue(false)
                    }
                }

                override fun onError(application: DriveWernerApplication?, error: VolleyError?) {
                    // The filters LiveData is not touched on error, so observers keep whatever
                    // list they last received.
                    _mapFiltersErrorLiveData.postValue(error)
                    _mapFiltersIsLoadingLiveData.postValue(false)
                }
            }
        ).send()
    }

    private fun retrieveFiltersFromDatabase(): List<MapFilter>? {
        val application = application as? DriveWernerApplication ?: return null
        return FiltersUtils.getInstance().retrieveFiltersFromDatabase(application)
    }

    // Serves the stored filters unless there are none or they are older than 30 minutes.
    fun retrieveFilters(userID: String) {
        val localFilters =
            try {
                retrieveFiltersFromDatabase()
            } catch (e: SQLException) {
                null
            }

        // Any one of the three conditions triggers a network fetch. Because lastUpdatedFilters
        // starts null in each process, the first call after launch always goes to the API even
        // when the database already holds filters.
        if (localFilters.isNullOrEmpty() || lastUpdatedFilters == null || lastUpdatedFilters!!.didMinutesPass(30)) {
            retrieveFiltersFromApi(userID)
        } else {
            _mapFiltersLiveData.postValue(localFilters)
        }
    }

    fun updateFilters(filters: List<MapFilter>) {
        val application = application as? DriveWernerApplication ?: return

        try {
            // The time is stamped only after a successful save. If saving throws, the old time
            // stays and the list is still posted below, so observers get the data either way.
            FiltersUtils.getInstance().saveFiltersToDatabase(filters, application)
            lastUpdatedFilters = DateTime(Date())
        } catch (e: SQLException) {}

        _mapFiltersLiveData.postValue(filters)
    }

    companion object {
        /**
         * Shared by every repository instance in the process and kept only in memory, so it is
         * null again after the process restarts.
         */
        private var lastUpdatedFilters : DateTime? = null
    }
}
