/*
 * Loads CSA inspection information for one user from the API and exposes the result, any
 * VolleyError and a retrieving flag as read-only LiveData. retrieveCsaInspections posts retrieving
 * as true and sends a CsaInformationRequest. The listener then clears the flag before posting
 * either the response or the error.
 */
package com.quanelio.drivewerner.repository.csa_inspections

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.volley.VolleyError
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.model.safety.CsaInformation
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.api.performance.CsaInformationRequest

class CsaInspectionsRepository(private val mApplication: Application) {
    private val csaInspectionsLiveData: MutableLiveData<CsaInformation> = MutableLiveData()
    private val csaInspectionsErrorLiveData: MutableLiveData<VolleyError> = MutableLiveData()
    private val csaInspectionsIsRetrieving: MutableLiveData<Boolean> = MutableLiveData()

    fun getCsaInspectionsErrorLiveData(): LiveData<VolleyError> = csaInspectionsErrorLiveData

    fun getCsaInspectionsIsRetrieving(): LiveData<Boolean> = csaInspectionsIsRetrieving

    fun getCsaInspectionsLiveData(): LiveData<CsaInformation> = csaInspectionsLiveData

    fun retrieveCsaInspections(userID: String) {
        // The request and listener need a DriveWernerApplication, and this check smart-casts
        // mApplication to that type. For any other Application the call does nothing and posts
        // neither a flag nor an error.
        if (mApplication is DriveWernerApplication) {
            //Post the inspections is retrieving live data
            csaInspectionsIsRetrieving.postValue(true)

            CsaInformationRequest(
                mApplication,
                userID,
                object : APIRequest.APIResponseListener<CsaInformation> {
                    // Both callbacks post false first, so an observer of the flag may see
                    // retrieving end one dispatch before the data or the error arrives.
                    override fun onError(application: DriveWernerApplication, e: VolleyError) {
                        csaInspectionsIsRetrieving.postValue(false)

                        csaInspectionsErrorLiveData.postValue(e)
                    }

                    override fun onSuccess(
                        application: DriveWernerApplication,
                        response: CsaInformation
                    ) {
                        csaInspectionsIsRetrieving.postValue(false)

                        csaInspectionsLiveData.postValue(response)
                    }
                }).send()
        }
    }
}
