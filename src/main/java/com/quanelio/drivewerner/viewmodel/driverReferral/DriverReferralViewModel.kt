/*
 * Holds a single flag that a screen watches to leave the referral view: it starts as false, and
 * popBackStack posts true so it can be called from any thread.
 */
package com.quanelio.drivewerner.viewmodel.driverReferral

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class DriverReferralViewModel(application: Application) : AndroidViewModel(application) {

    val popBackStackLiveData: MutableLiveData<Boolean> = MutableLiveData()

    init {
        popBackStackLiveData.value = false
    }

    fun popBackStack() {
        popBackStackLiveData.postValue(true)
    }
}
