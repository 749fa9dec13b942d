package com.quanelio.drivewerner.network.api.performance

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.model.safety.StatsData
import com.quanelio.drivewerner.network.APIRequest.APIResponseListener
import com.quanelio.drivewerner.network.category.APISafetyRequest

import org.json.JSONObject

/**
 * Fixed URL with no query parameters and no pureUrl template.
 */
class SafeMilesRequest
/**
 * Constructor accepts APIResponseListener for callback to the app
 */
(application: DriveWernerApplication, listener: APIResponseListener<StatsData>) : APISafetyRequest<StatsData>(
        Request.Method.GET,
        "safety/awards",
        HashMap(),
        application,
        listener
) {

    /**
     * This is where we parse the JSON response into a POJO
     */
    override fun parseSuccessResponse(response: NetworkResponse): StatsData {
        try {
            val json = JSONObject(String(response.data))
            return StatsData(json)
        } catch (e: Exception) {
            // Any parse failure, including a malformed or non-object body, yields a result
            // marked as holding no data (isEmpty = true).
            return StatsData(isEmpty = true)
        }

    }
}
