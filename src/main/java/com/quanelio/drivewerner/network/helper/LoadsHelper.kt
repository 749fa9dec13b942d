/*
 * Builds and sends the two load-search trip requests and adapts their APIResponseListener
 * callbacks to simpler delegates. Each method creates its request with an anonymous listener,
 * calls send right away, and then returns the request. The result is null only if the constructor
 * threw JSONException before the request was assigned. Results from the network reach the delegate
 * as onSuccess or onError, each followed by onComplete. A JSONException caught in a method gives
 * onError alone, with no onComplete.
 */
package com.quanelio.drivewerner.network.helper

import com.android.volley.VolleyError
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.model.loads.RecommendedLoad
import com.quanelio.drivewerner.model.loads.TripAssignmentStatus
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.api.trip.LoadsSearchAssignmentRequest
import com.quanelio.drivewerner.network.api.trip.LoadsSearchRequest

import org.json.JSONException

/**
 * Helper methods for the load search API requests
 */

object LoadsHelper {

    /**
     * The list handed to onSuccess is the parsed list from LoadsSearchRequest, which is empty when
     * the server body is null.
     */
    interface LoadsSearchRequestDelegate {
        fun onSuccess(recommendedLoads: List<RecommendedLoad?>?)
        fun onError(errorMessage: String)
        fun onComplete()
    }

    /**
     * onError gets the HTTP status code of the failure, or 0 when there was no response or the
     * failure came from building the request body.
     */
    interface LoadsSearchAssignmentRequestDelegate {
        fun onSuccess(assignmentStatus: TripAssignmentStatus?)
        fun onError(id: Int, errorMessage: String)
        fun onComplete()
    }

    /**
     * Method to perform the LoadsSearch API request
     *
     * @param mApplication
     * @return
     */
    fun getLoadsSearchRequest(mApplication: DriveWernerApplication, completionHandler: LoadsHelper.LoadsSearchRequestDelegate): LoadsSearchRequest? {
        var profileRequest: LoadsSearchRequest? = null
        try {
            profileRequest = LoadsSearchRequest(mApplication, object : APIRequest.APIResponseListener<List<RecommendedLoad>> {

                override fun onSuccess(application: DriveWernerApplication, recommendedLoads: List<RecommendedLoad>) {
                    completionHandler.onSuccess(recommendedLoads)
                    completionHandler.onComplete()
                }

                override fun onError(application: DriveWernerApplication, error: VolleyError) {
                    // A null Volley message is replaced by fixed text, so the delegate always gets
                    // a non-null String.
                    val errorMessage = error.message ?: "Unknown VolleyError"
                    completionHandler.onError(errorMessage)
                    completionHandler.onComplete()
                }
            })
            profileRequest.send()
        } catch (e: JSONException) {
            val errorMessage = e.message ?: "Unknown JSONException"
            completionHandler.onError(errorMessage)
        }
        return profileRequest
    }

    /**
     * Method to perform the LoadsSearchAssignment API request
     *
     * @param mApplication
     * @return
     */
    fun selectLoadsSearchAssignmentRequest(mApplication: DriveWernerApplication, completionHandler: LoadsHelper.LoadsSearchAssignmentRequestDelegate, load: RecommendedLoad?): LoadsSearchAssignmentRequest? {
        val tripId: String
        val splitNumber: Int
        // A null load still sends a request, with an empty tripId and split number 0.
        if (load != null) {
            tripId = load.tripID
            splitNumber = load.splitNumber
        } else {
            tripId = ""
            splitNumber = 0
        }
        var assignmentRequest: LoadsSearchAssignmentRequest? = null
        try {
            // buildBody inside this constructor can throw JSONException, which the catch below
            // reports. useRecommendedSplit is always sent as no.
            assignmentRequest = LoadsSearchAssignmentRequest(
                    mApplication,
                    object : APIRequest.APIResponseListener<TripAssignmentStatus> {

                        override fun onSuccess(application: DriveWernerApplication?, assignmentStatus: TripAssignmentStatus) {
                            completionHandler.onSuccess(assignmentStatus)
                            completionHandler.onComplete()
                        }

                        override fun onError(application: DriveWernerApplication?, error: VolleyError) {
                            // Errors without a server response (e.g. timeouts) report status 0
                            val id: Int = error.networkResponse?.statusCode ?: 0
                            // A null message gets fixed text here too, matching the load search
                            // error path.
                            val errorMessage = error.message ?: "Unknown VolleyError"
                            completionHandler.onError(id, errorMessage)
                            completionHandler.onComplete()
                        }
                    },
                    tripId, splitNumber, "no")
            assignmentRequest.send()
        } catch (e: JSONException) {
            val errorMessage = e.message ?: "Unknown JSONException"
            // The 0 id matches the status used for network errors that carry no response.
            completionHandler.onError(0, errorMessage)
        }
        return assignmentRequest
    }
}
