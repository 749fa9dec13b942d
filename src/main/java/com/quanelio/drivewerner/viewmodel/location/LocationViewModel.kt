/*
 * Keeps location-permission state and a map camera target for the screens that share this
 * ViewModel. The setters send one-shot events through SingleLiveEvent. They also store the last
 * target and zoom in plain fields so these can be read back after the event has been consumed.
 */
package com.quanelio.drivewerner.viewmodel.location

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.google.android.gms.maps.model.LatLng
import com.quanelio.drivewerner.model.SingleLiveEvent

class LocationViewModel : ViewModel() {

    var alreadyAskedForPermissions: Boolean = false

    private val locationPermissionsGranted: SingleLiveEvent<Boolean> = SingleLiveEvent()

    private val locationToMoveTo: SingleLiveEvent<LatLng> = SingleLiveEvent()

    //Map data
    var shouldHandleMapMove: Boolean = false
    var currentMapLatLng:LatLng? = null
    var currentMapZoomLevel: Float? = null

    val locationPermissionsGrantedLiveData: LiveData<Boolean>?
        get() = locationPermissionsGranted

    fun setLocationPermissions(hasLocationPermission: Boolean) {
        locationPermissionsGranted.postValue(hasLocationPermission)
    }


    val locationToMoveToLiveData: LiveData<LatLng>?
        get() = locationToMoveTo

    fun setLocationToMoveTo(latLng: LatLng, zoomLevel: Float? = null) {
        // postValue delivers the event to observers later, on the main thread, while
        // currentMapLatLng below is updated at once.
        locationToMoveTo.postValue(latLng)
        currentMapLatLng = latLng
        // A null zoom keeps the earlier currentMapZoomLevel, so only the position is replaced.
        zoomLevel?.let {
            currentMapZoomLevel = it
        }
    }
}
