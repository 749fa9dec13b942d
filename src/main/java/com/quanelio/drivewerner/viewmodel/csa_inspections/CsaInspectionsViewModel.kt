/*
 * Backs the CSA inspections screen. retrieveCsaInspections hands a user id to the repository, and
 * the result, the retrieving flag and the error are read back through the repository's LiveData.
 * shouldPopBackStack is a separate flag that other code sets to ask the screen to go back.
 */
package com.quanelio.drivewerner.viewmodel.csa_inspections

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.android.volley.VolleyError
import com.quanelio.drivewerner.model.safety.CsaInformation
import com.quanelio.drivewerner.repository.csa_inspections.CsaInspectionsRepository

class CsaInspectionsViewModel(application: Application) : AndroidViewModel(application) {
    private val csaInspectionsRepository: CsaInspectionsRepository = CsaInspectionsRepository(application)

    /**
     * This flag holds no value until something sets it, so observers get nothing before the first
     * set.
     */
    val shouldPopBackStack: MutableLiveData<Boolean> = MutableLiveData()

    // Csa Inspections Info
    val csaInspectionsErrorLiveData: LiveData<VolleyError>
        get() = csaInspectionsRepository.getCsaInspectionsErrorLiveData()

    val csaInspectionsIsRetrieving: LiveData<Boolean>
        get() = csaInspectionsRepository.getCsaInspectionsIsRetrieving()

    val csaInspectionsLiveData: LiveData<CsaInformation>
        get() = csaInspectionsRepository.getCsaInspectionsLiveData()

    //Retrieve CSA Inspections
    fun retrieveCsaInspections(userID: String) {
        // The user id is passed on unchanged. Nothing here checks it or caches a result for it.
        csaInspectionsRepository.retrieveCsaInspections(userID)
    }
}
