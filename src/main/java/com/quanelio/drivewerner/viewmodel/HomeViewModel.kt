/*
 * Backs the home screen by passing the configuration, its error and its loading flag straight
 * through from a ConfigurationRepository, and by running a timed urgent-care warning.
 * goToUrgentCare raises the warning flag at once, posts the URL after warningDuration ms, and
 * clears the flag warningDuration + dismissDelay ms after the call. Both delayed steps run as
 * tasks on the one daemon Timer. onCleared cancels that timer, so any steps still pending are
 * dropped with the view model.
 */
package com.quanelio.drivewerner.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.model.Configuration
import com.quanelio.drivewerner.model.SingleLiveEvent
import com.quanelio.drivewerner.repository.configuration.ConfigurationRepository

import java.util.Timer
import java.util.TimerTask

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast throws ClassCastException if the running Application is not a
     * DriveWernerApplication.
     */
    private val configurationRepository = ConfigurationRepository(getApplication<Application>() as DriveWernerApplication)
    private val warningUrgentCareLiveData = MutableLiveData<Boolean>()
    private val goToUrgentCareLiveData = SingleLiveEvent<String>()
    /** One timer for the delayed updates, cancelled with the view model. */
    private val timer = Timer(true)

    /**
     * Each read asks the repository again, so this view model stores no configuration state of its
     * own.
     */
    val configurationErrorLiveData: LiveData<String>
        get() = configurationRepository.getConfigurationErrorLiveData()

    val configurationLiveData: LiveData<Configuration>
        get() = configurationRepository.getConfigurationLiveData()




    fun goToUrgentCare(url: String) {
        val application = getApplication<Application>() as DriveWernerApplication
        // Worked example: with a duration of 2000 and a delay of 500, the URL is posted at 2000 ms
        // and the warning is cleared at 2500 ms, both measured from this call.
        val warningDuration = application.resources.getInteger(R.integer.bcbs_warning_duration).toLong()
        val dismissDelay = application.resources.getInteger(R.integer.bcbs_warning_dismiss_delay).toLong()

        // Uses postValue because the later updates run on the timer's thread, not the main thread.
        warningUrgentCareLiveData.postValue(true)

        // Show the warning first, then navigate, and remove it dismissDelay ms after that
        timer.schedule(object : TimerTask() {
            override fun run() {
                goToUrgentCareLiveData.postValue(url)
            }
        }, warningDuration)
        // removeWarning counts its delay from now, so the sum is needed: passing dismissDelay
        // alone would clear the warning before the navigation fires.
        removeWarning(warningDuration + dismissDelay)
    }

    fun isConfigurationRetrievingLiveData(): LiveData<Boolean> {
        return configurationRepository.isConfigurationRetrievingLiveData()
    }

    fun isWarningUrgentCareLiveData(): LiveData<Boolean> {
        return warningUrgentCareLiveData
    }

    /**
     * Posts false after delay ms on the timer's thread.
     */
    fun removeWarning(delay: Long) {
        timer.schedule(object : TimerTask() {
            override fun run() {
                warningUrgentCareLiveData.postValue(false)
            }
        }, delay)
    }

    override fun onCleared() {
        // After cancel, any further schedule call on this Timer throws IllegalStateException, so
        // goToUrgentCare and removeWarning must not run once the view model is cleared.
        timer.cancel()
        super.onCleared()
    }

    @JvmOverloads
    fun retrieveConfiguration(force: Boolean = false) {
        configurationRepository.retrieveConfiguration(force)
    }

    fun shouldGoToUrgentCareLiveData(): LiveData<String> {
        return goToUrgentCareLiveData
    }
}
