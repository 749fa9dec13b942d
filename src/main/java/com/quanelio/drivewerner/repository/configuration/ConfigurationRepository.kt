package com.quanelio.drivewerner.repository.configuration

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.volley.VolleyError
import com.j256.ormlite.table.TableUtils
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.helper.didMinutesPass
import com.quanelio.drivewerner.model.Configuration
import com.quanelio.drivewerner.model.SingleLiveEvent
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.api.summary.TilesRequest
import org.joda.time.DateTime
import java.util.Date

class ConfigurationRepository(private val application: DriveWernerApplication) {
    private val configurationLiveData: SingleLiveEvent<Configuration> = SingleLiveEvent()
    private val configurationErrorLiveData: SingleLiveEvent<String> = SingleLiveEvent()
    private val configurationRetrievingLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Held in the companion object, so every instance of this repository shares one timestamp. It
     * stays null until a save happens in this process, which means the first retrieval always
     * calls the API.
     */
    companion object {
        private var lastUpdated: DateTime? = null
    }

    private fun getConfigurationDb(): Configuration? {
        // Only the first row is read. saveConfiguration clears the table before writing, so there
        // is at most one row. An empty table gives null.
        return application.daoConnection.getDAO(Configuration::class.java).queryForAll()?.firstOrNull()
    }

    private fun retrieveConfigurationApi() {
        configurationRetrievingLiveData.postValue(true)

        val tilesRequest = TilesRequest(application, object : APIRequest.APIResponseListener<Configuration?> {
            override fun onError(application: DriveWernerApplication, e: VolleyError) {
                configurationErrorLiveData.postValue("Failed to retrieve your tiles. Try again later or contact support.")
                configurationRetrievingLiveData.postValue(false)
            }

            override fun onSuccess(
                application: DriveWernerApplication,
                response: Configuration?
            ) {
                if (response != null) {
                    // The response is saved before it is posted, so the database and lastUpdated
                    // already match what observers receive.
                    saveConfiguration(response)
                    configurationLiveData.postValue(response)
                } else {
                    configurationErrorLiveData.postValue("Failed to display your tiles. Try again later or contact support.")
                }
                configurationRetrievingLiveData.postValue(false)
            }
        })

        tilesRequest.send()
    }

    fun deleteConfiguration() {
        val dao = application.daoConnection.getDAO(Configuration::class.java)

        TableUtils.clearTable(dao.connectionSource, Configuration::class.java)
    }

    fun getConfigurationErrorLiveData(): LiveData<String> {
        return configurationErrorLiveData
    }

    fun getConfigurationLiveData(): LiveData<Configuration> {
        return configurationLiveData
    }

    fun isConfigurationRetrievingLiveData(): LiveData<Boolean> {
        return configurationRetrievingLiveData
    }

    /*
        Retrieve configuration from API or DB based on these possible scenarios:

        1. We don't have a config in the DB --> call the API to get one
        2. We have a config in the DB --> send out an event with it AND we call the API in the background to get the latest and save it to DB again
        3. We have a config in the DB --> send out an event with it AND don't call the API since it's too soon to do that again
     */
    fun retrieveConfiguration(forceRefresh: Boolean) {
        try {
            val config = getConfigurationDb()

            if (config != null) {
                // A stored config is posted right away, before any network call. If the API is
                // then called, a second value follows.
                configurationLiveData.postValue(config)
            }

            // Get a fresh list of tiles if we don't have it or if it is stale
            if (config == null || forceRefresh || (lastUpdated == null || lastUpdated!!.didMinutesPass(30))) {
                // For example, after a save at 10:00, calls before 10:30 use only the stored
                // config unless forceRefresh is set.
                retrieveConfigurationApi()
            }
        } catch (e: Exception) {
            // This catches failures in the database read. The flag is reset here so it does not
            // stay true.
            configurationErrorLiveData.postValue("Failed to display your tiles. Try again later or contact support.")
            configurationRetrievingLiveData.postValue(false)
        }
    }

    fun saveConfiguration(configuration: Configuration) {
        deleteConfiguration()
        // Because the table was just cleared, createOrUpdate always inserts the only row.
        application.daoConnection.getDAO(Configuration::class.java).createOrUpdate(configuration)
        // This is stamped only after the write returns. If the write throws, the old timestamp is
        // kept.
        lastUpdated = DateTime(Date())
    }
}
