/*
 * Fetches CSA information for one identity key with a GET to the safety endpoint and parses the
 * JSON body into a CsaInformation for the listener.
 */
package com.quanelio.drivewerner.network.api.performance

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.model.safety.CsaInformation
import com.quanelio.drivewerner.network.APIRequest.APIResponseListener
import com.quanelio.drivewerner.network.category.APISafetyRequest

import org.json.JSONException
import org.json.JSONObject

/**
 * The formatted URL and the raw template are both handed to the safety base class, which takes
 * them as separate url and pureUrl arguments.
 */
class CsaInformationRequest
/**
 * Constructor accepts APIResponseListener for callback to the app
 */
(application: DriveWernerApplication, identityKey: String, listener: APIResponseListener<CsaInformation>) : APISafetyRequest<CsaInformation>(
        Request.Method.GET,
        String.format(API_CSA, identityKey),
        API_CSA,
        HashMap(),
        application,
        listener
) {

    /**
     * This is where we parse the JSON response into a POJO
     */
    @Throws(JSONException::class)
    override fun parseSuccessResponse(response: NetworkResponse): CsaInformation {
        // There is no fallback here, so a body that is not a JSON object throws JSONException out
        // of the parse.
        val json = JSONObject(String(response.data))
        return CsaInformation(json)
    }

    companion object {
        /**
         * The %s is filled with the identity key as given, so a key of abc gives
         * safety/csa?id=abc.
         */
        private const val API_CSA = "safety/csa?id=%s"
    }
}
