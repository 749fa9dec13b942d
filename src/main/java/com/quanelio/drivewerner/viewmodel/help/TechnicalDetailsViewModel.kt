/*
 * Builds the rows of a technical details screen and exposes the repository's API-status and
 * version-status streams. On creation it makes the version row and the API-status row, then fills
 * helpItems once, reading connectivity, device, battery and memory figures at that moment.
 * apiStatusItem is public and is the same object placed in the list, and it starts with a checking
 * placeholder. retrieveApiStatus and retrieveVersionStatus only forward to the repository, and
 * their results arrive through the matching LiveData getters.
 */
package com.quanelio.drivewerner.viewmodel.help

import android.app.Application

import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.helper.AndroidUtils
import com.quanelio.drivewerner.helper.ConnectionUtils
import com.quanelio.drivewerner.helper.MemoryUtils
import com.quanelio.drivewerner.model.BaseItem
import com.quanelio.drivewerner.model.MemoryType
import com.quanelio.drivewerner.model.VersionStatus
import com.quanelio.drivewerner.model.settings.technical_details.TechnicalDetailsOneValue
import com.quanelio.drivewerner.model.settings.technical_details.TechnicalDetailsTwoValues
import com.quanelio.drivewerner.repository.help.TechnicalDetailsRepository

class TechnicalDetailsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Supplies the API-status and version-status LiveData; it is built in init from the
     * application.
     */
    private val technicalDetailsRepository: TechnicalDetailsRepository

    /**
     * Rows in display order: version, API status, Wi-Fi, cellular, model, OS, carrier, battery,
     * then a memory header row followed by RAM, internal storage and external storage rows.
     */
    val helpItems: MutableList<BaseItem>
    val apiStatusItem: TechnicalDetailsOneValue
    private val appVersionItem: TechnicalDetailsOneValue

    /**
     * Both single-value items are created before resetHelpItems runs, because that method adds
     * them to the list.
     */
    init {
        technicalDetailsRepository = TechnicalDetailsRepository(getApplication<Application>() as DriveWernerApplication)

        helpItems = ArrayList()

        // The value shows a checking text until the API status is known.
        apiStatusItem = TechnicalDetailsOneValue(getString(R.string.api_status), getString(R.string.checking_ellipsis))

        appVersionItem = TechnicalDetailsOneValue(getString(R.string.version), getAppVersionString())

        resetHelpItems()
    }

    /**
     * Maps true to the yes string and false to the no string, so a connected Wi-Fi row reads yes.
     */
    private fun booleanToYesOrNo(result: Boolean): String {
        return getString(if (result) R.string.yes else R.string.no)
    }

    private fun getString(@StringRes stringResId: Int): String {
        return (getApplication<Application>() as DriveWernerApplication).getString(stringResId) ?: ""
    }

    /**
     * Clearing first means repeated calls rebuild the list rather than append duplicate rows;
     * every value is a snapshot taken when this runs.
     */
    private fun resetHelpItems() {
        helpItems.clear()

        helpItems.add(appVersionItem)
        helpItems.add(apiStatusItem)
        helpItems.add(TechnicalDetailsOneValue(getString(R.string.wifi), booleanToYesOrNo(ConnectionUtils.getInstance().isWiFiConnected(getApplication()))))
        helpItems.add(TechnicalDetailsOneValue(getString(R.string.cellular), booleanToYesOrNo(ConnectionUtils.getInstance().isCellularConnected(getApplication()))))
        helpItems.add(TechnicalDetailsOneValue(getString(R.string.model), (getApplication<Application>() as DriveWernerApplication).getDeviceName()))
        helpItems.add(TechnicalDetailsOneValue(getString(R.string.device_os), (getApplication<Application>() as DriveWernerApplication).getString(R.string.android_plus_version, AndroidUtils.getOsVersion())))
        helpItems.add(TechnicalDetailsOneValue(getString(R.string.carrier), AndroidUtils.getCarrier(getApplication())))
        helpItems.add(TechnicalDetailsOneValue(getString(R.string.battery_level), (getApplication<Application>() as DriveWernerApplication).getString(R.string.value_plus_percent_sign, AndroidUtils.getBatteryLevel(getApplication()))))
        // Header row whose two value columns hold the available and total labels for the three
        // memory rows below it.
        helpItems.add(TechnicalDetailsTwoValues(getString(R.string.memory), getString(R.string.available), getString(R.string.total)))
        // Each memory row puts the available figure first and the total second, matching the
        // header's column order.
        helpItems.add(TechnicalDetailsTwoValues(getString(R.string.ram), MemoryUtils.getRam(getApplication(), MemoryType.AVAILABLE), MemoryUtils.getRam(getApplication(), MemoryType.TOTAL)))
        helpItems.add(TechnicalDetailsTwoValues(getString(R.string.internal_storage), MemoryUtils.getAvailableInternalMemorySize(getApplication()), MemoryUtils.getTotalInternalMemorySize(getApplication())))
        helpItems.add(TechnicalDetailsTwoValues(getString(R.string.external_storage), MemoryUtils.getAvailableExternalMemorySize(getApplication()), MemoryUtils.getTotalExternalMemorySize(getApplication())))
    }

    fun getApiStatusLiveData(): LiveData<Boolean> {
        return technicalDetailsRepository.apiStatusLiveData
    }

    /**
     * Formats the version name and build number into the app_version_and_build string resource.
     */
    fun getAppVersionString(): String {
        return (getApplication<Application>() as DriveWernerApplication).getString(R.string.app_version_and_build, "1.27.2", 1276)
    }

    fun getVersionStatusLiveData(): LiveData<VersionStatus> {
        return technicalDetailsRepository.versionStatusLiveData
    }

    /**
     * Starts the repository's API status check; the outcome is delivered through
     * getApiStatusLiveData.
     */
    fun retrieveApiStatus() {
        technicalDetailsRepository.retrieveApiStatus()
    }

    fun retrieveVersionStatus() {
        technicalDetailsRepository.retrieveVersionStatus()
    }
}
