/*
 * Wraps three placement lookups, by city name, by zip code and by city code, in plain callback
 * functions instead of LiveData. Each method builds the matching request with an anonymous
 * listener and sends it. The listener forwards the response to successCallback, or the VolleyError
 * to errorCallback. A JSONException thrown while building or sending the request reaches the same
 * errorCallback, so the caller handles both failure paths as a single Exception type.
 */
package com.quanelio.drivewerner.repository.placement

import com.android.volley.VolleyError
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.model.placement.CityState
import com.quanelio.drivewerner.model.placement.WaitListAccount
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.api.placement.GetAccountsByCityCodeRequest
import com.quanelio.drivewerner.network.api.placement.GetCityStatesRequest
import com.quanelio.drivewerner.network.api.placement.PlacementGetByZipRequest
import org.json.JSONException

class PlacementRepository(private val mApplication: DriveWernerApplication) {

    /**
     * A null cityName is handed to GetCityStatesRequest unchanged, because the repository does no
     * validation of its own.
     */
    fun findCityStatesByCityName(cityName: String?, successCallback: (List<CityState>) -> Unit, errorCallback: (Exception) -> Unit) {
        try {
            val request = GetCityStatesRequest(
                mApplication,
                cityName,
                object: APIRequest.APIResponseListener<List<CityState>> {
                    override fun onSuccess(application: DriveWernerApplication, response: List<CityState>) {
                        successCallback.invoke(response)
                    }

                    override fun onError(application: DriveWernerApplication, error: VolleyError) {
                        errorCallback.invoke(error)
                    }
                }
            )
            request.send()
        } catch (ex: JSONException) {
            // Reached synchronously, before any network response, so errorCallback can run inside
            // this call rather than later.
            errorCallback.invoke(ex)
        }
    }

    /**
     * Follows the same pattern as findCityStatesByCityName, passing the zip code to
     * PlacementGetByZipRequest as given, null included.
     */
    fun findWaitListAccountsByZipCode(zipCode: String?, successCallback: (List<WaitListAccount>) -> Unit, errorCallback: (Exception) -> Unit) {
        try {
            val request = PlacementGetByZipRequest(
                mApplication,
                zipCode,
                object: APIRequest.APIResponseListener<List<WaitListAccount>> {
                    override fun onSuccess(application: DriveWernerApplication, response: List<WaitListAccount>) {
                        successCallback.invoke(response)
                    }

                    override fun onError(application: DriveWernerApplication, error: VolleyError) {
                        errorCallback.invoke(error)
                    }
                }
            )
            request.send()
        } catch (ex: JSONException) {
            errorCallback.invoke(ex)
        }
    }

    /**
     * CityState is the same type that findCityStatesByCityName returns, so a chosen result can be
     * passed straight in.
     */
    fun getAccountsByCityCode(cityState: CityState, successCallback: (List<WaitListAccount>) -> Unit, errorCallback: (Exception) -> Unit) {
        try {
            val request = GetAccountsByCityCodeRequest(
                mApplication,
                cityState,
                object: APIRequest.APIResponseListener<List<WaitListAccount>> {
                    override fun onSuccess(application: DriveWernerApplication, response: List<WaitListAccount>) {
                        successCallback.invoke(response)
                    }

                    override fun onError(application: DriveWernerApplication, error: VolleyError) {
                        errorCallback.invoke(error)
                    }
                }
            )
            request.send()
        } catch (ex: JSONException) {
            // As in the other two methods, only JSONException is caught here, and the callback
            // receives it as a plain Exception.
            errorCallback.invoke(ex)
        }
    }
}
