/*
 * Fetches two technical details, whether the API is reachable and the app version status, and
 * publishes each as LiveData. The API status arrives through a broadcast receiver that unregisters
 * itself after one broadcast. The version status arrives through a Volley response listener. Each
 * result also posts false to a retrieving flag.
 */
package com.quanelio.drivewerner.repository.help

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.android.volley.VolleyError
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.model.VersionStatus
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.api.summary.ApiStatusRequest
import com.quanelio.drivewerner.network.api.summary.VersionCheckRequest

class TechnicalDetailsRepository(private val application: DriveWernerApplication) {

    /**
     * Handles one broadcast per registration: it unregisters itself before publishing, so each
     * later retrieveApiStatus call must register it again.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the success action counts as online; the other action in the filter,
            // "API_STATUS_FAIL", posts false.
            val apiStatusOnline = intent.action == "API_STATUS_BROADCAST_ACTION"
            // The flag check keeps unregisterReceiver from running for a receiver that is not
            // registered, which Android rejects with IllegalArgumentException.
            if (receiverRegistered) {
                receiverRegistered = false
                application.unregisterReceiver(this)
            }
            technicalDetailsApiStatusLiveData.postValue(apiStatusOnline)
            technicalDetailsApiStatusRetrievingLiveData.postValue(false)
        }
    }

    private val technicalDetailsApiStatusLiveData = MutableLiveData<Boolean>()
    val apiStatusLiveData: LiveData<Boolean> get() = technicalDetailsApiStatusLiveData
    private val technicalDetailsApiStatusRetrievingLiveData = MutableLiveData<Boolean>()
    /**
     * Shared by onReceive and retrieveApiStatus to keep register and unregister calls paired.
     */
    private var receiverRegistered = false

    private val technicalDetailsVersionStatusLiveData = MutableLiveData<VersionStatus>()
    val versionStatusLiveData: LiveData<VersionStatus> get() = technicalDetailsVersionStatusLiveData
    private val technicalDetailsVersionStatusErrorLiveData = MutableLiveData<VolleyError>()
    private val technicalDetailsVersionStatusRetrievingLiveData = MutableLiveData<Boolean>()

    fun retrieveApiStatus() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("API_STATUS_BROADCAST_ACTION")
        intentFilter.addAction("API_STATUS_FAIL")
        // Skips registering when already registered, so overlapping calls share one registration.
        if (!receiverRegistered) {
            application.registerReceiver(receiver, intentFilter)
            receiverRegistered = true
        }
        // The receiver is registered before the request is sent, so a broadcast triggered by this
        // request cannot arrive while nothing is listening.
        ApiStatusRequest(application).send()
    }

    fun retrieveVersionStatus() {
        // postValue can be called from any thread, and observers receive the value on the main
        // thread.
        technicalDetailsVersionStatusRetrievingLiveData.postValue(true)
        VersionCheckRequest(application, object : APIRequest.APIResponseListener<VersionStatus?> {
            override fun onSuccess(application: DriveWernerApplication?, response: VersionStatus?) {
                technicalDetailsVersionStatusLiveData.postValue(response)
                technicalDetailsVersionStatusRetrievingLiveData.postValue(false)
            }

            override fun onError(application: DriveWernerApplication?, error: VolleyError) {
                // Errors go to their own LiveData, so the last posted version status stays as it
                // was.
                technicalDetailsVersionStatusErrorLiveData.postValue(error)
                technicalDetailsVersionStatusRetrievingLiveData.postValue(false)
            }
        }).send()
    }
}
