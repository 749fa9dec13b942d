package com.quanelio.drivewerner.viewmodel.placement

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.quanelio.drivewerner.DriveWernerApplication

/**
 * Builds a [CityStateViewModel], which takes the application in its constructor.
 */
class CityStateViewModelFactory(private val application: DriveWernerApplication) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = CityStateViewModel(application) as T
}
