/*
 * Fetches recommended loads with a GET to the trip load-selection endpoint and turns the body into
 * a list of RecommendedLoad for the listener. A literal null body counts as no loads, and any
 * other body must be an object holding a recommendedLoads array.
 */
package com.quanelio.drivewerner.network.api.trip

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.model.loads.RecommendedLoad
import com.quanelio.drivewerner.network.APIRequest.APIResponseListener
import com.quanelio.drivewerner.network.category.APITripRequest

import org.json.JSONException
import org.json.JSONObject

/**
 * Request for loadselection API
 * Pass in a Success listener and Error listener
 */
class LoadsSearchRequest
/**
 * Constructor accepts APIResponseListener for callback to the app
 */
(application: DriveWernerApplication, listener: APIResponseListener<List<RecommendedLoad>>) : APITripRequest<List<RecommendedLoad>>(
        Request.Method.GET,
        "trip/loadselection",
        HashMap<String, String>(),
        application,
        listener
) {

    /**
     * This is where we parse the JSON response into a POJO
     */
    @Throws(JSONException::class)
    override fun parseSuccessResponse(response: NetworkResponse): List<RecommendedLoad> {
        val recommendedLoads: List<RecommendedLoad>
        val responseString = String(response.data)
        // A body that is exactly the text null gives an empty list rather than a JSON parse error.
        if (responseString == "null") {
            recommendedLoads = emptyList()
        } else {
            val postData = JSONObject(responseString)
            // getJSONArray throws JSONException if the key is missing or is not an array, which
            // fails the whole parse.
            val jsonRecommendedLoads = postData.getJSONArray("recommendedLoads")
            val loads = ArrayList<RecommendedLoad>()
            // The range runs from 0 to length minus 1, so an empty array skips the loop and gives
            // an empty list. Each element must be an object, or getJSONObject throws.
            for (i in 0..jsonRecommendedLoads.length() - 1) {
                val recommendedLoadObject = jsonRecommendedLoads.getJSONObject(i)
                val recommendedLoadPOJO = RecommendedLoad(recommendedLoadObject)
                loads.add(recommendedLoadPOJO)
            }
            recommendedLoads = loads
        }
        return recommendedLoads
    }
}
