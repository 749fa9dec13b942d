package com.quanelio.drivewerner.network.api.trip

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.model.loads.TripAssignmentStatus
import com.quanelio.drivewerner.network.APIRequest.APIResponseListener
import com.quanelio.drivewerner.network.category.APITripRequest

import org.json.JSONException
import org.json.JSONObject

/**
 * Request for trip/assignment API
 *
 *
 * Pass in a Success listener and Error listener
 */

class LoadsSearchAssignmentRequest private constructor(application: DriveWernerApplication, listener: APIResponseListener<TripAssignmentStatus>, postData: String) : APITripRequest<TripAssignmentStatus>(
        Request.Method.POST,
        "trip/assignment",
        postData,
        application,
        listener
) {
    /**
     * Public entry point. The JSON body is built first, so a JSONException from buildBody surfaces
     * here before any request object exists.
     */
    @Throws(JSONException::class)
    constructor(application: DriveWernerApplication, listener: APIResponseListener<TripAssignmentStatus>, tripId: String, splitNumber: Int, useRecommendedSplit: String) : this(application, listener, LoadsSearchAssignmentRequest.buildBody(tripId, splitNumber, useRecommendedSplit))         /* Constructor accepts APIResponseListener for callback to the app */

    /**
     * This is where we parse the JSON response into a POJO
     */
    @Throws(JSONException::class)
    override fun parseSuccessResponse(response: NetworkResponse): TripAssignmentStatus {
        val responseString = String(response.data)
        var assignmentStatus: TripAssignmentStatus
        // A literal "null" body means there is no assignment status. It maps to a false status
        // with an empty string instead of a parse error. Any other non-object body throws.
        if (responseString == "null") {
            assignmentStatus = TripAssignmentStatus(false, "")
        } else {
            val postData = JSONObject(responseString)
            assignmentStatus = TripAssignmentStatus(postData)
        }
        return assignmentStatus
    }


    companion object {

        /**
         * Builds the POST data that selects the given split of a trip.
         */
        @Throws(JSONException::class)
        private fun buildBody(tripId: String, splitNumber: Int, useRecommendedSplit: String): String {
            val body = JSONObject()
            // Example body: {"tripId":"T1","splitNumber":2,"useRecommendedSplit":"no"}.
            // useRecommendedSplit is sent as a JSON string, not a boolean.
            body.put("tripId", tripId)
            body.put("splitNumber", splitNumber)
            body.put("useRecommendedSplit", useRecommendedSplit)

            return body.toString()
        }
    }
}
