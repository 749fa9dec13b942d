/*
 * Base for fragments that host a Google MapView: subclasses hand their MapView to setupMapView,
 * which stores it so the lifecycle overrides forward to it, and keeps the GoogleMap once it is
 * ready. Location state lives in a LocationViewModel scoped to the fragment. Permission results
 * and last-known positions are pushed into that ViewModel's LiveData, and the observers set up in
 * onViewCreated turn them into calls to the open handle hooks. Camera-idle events write the
 * current centre and zoom back into the ViewModel.
 */
package com.quanelio.drivewerner.fragment

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.helper.AlertDialogUtils
import com.quanelio.drivewerner.helper.AndroidUtils
import com.quanelio.drivewerner.helper.PermissionUtil
import com.quanelio.drivewerner.viewmodel.location.LocationViewModel

import java.io.IOException

open class BaseMapFragment: BaseFragment() {

    protected lateinit var locationVM: LocationViewModel
    /**
     * Assigned only in onMapReady; any use before that async callback throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var map: GoogleMap
    private var mapView: MapView? = null
    private lateinit var fusedLocationProviderClient: FusedLocationProviderClient

    open fun handleLocationPermissions(granted: Boolean) {
        //To be overridden
    }
    open fun handleLocationToMoveTo(location: LatLng, zoomLevel: Float = 10f) {
        //To be overridden
    }
    /**
     * Runs on every camera idle, but records centre and zoom only once shouldHandleMapMove is
     * true, which the move-to observer sets when it dispatches a requested location.
     */
    open fun handleMapDragged() {
        if (!locationVM.shouldHandleMapMove) return

        locationVM.currentMapLatLng = map.cameraPosition.target
        locationVM.currentMapZoomLevel = map.cameraPosition.zoom
    }
    open fun handleMapReady() {
        //To be overridden
        throw NullPointerException()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        locationVM = ViewModelProviders.of(this).get(LocationViewModel::class.java)
    }

    override fun onDestroyView() {
        mapView?.onDestroy()

        super.onDestroyView()
    }

    override fun onLowMemory() {
        mapView?.onLowMemory()
        super.onLowMemory()
    }

    /**
     * The map view is paused and stopped before super, and started and resumed after it, so it is
     * live only while the fragment is.
     */
    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    /**
     * Only the location request code is handled; the util reduces the grant arrays to one Boolean
     * that the permission observer then receives.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            PermissionUtil.LOCATION_REQUEST_ID -> {
                val locationPermissions = PermissionUtil.onRequestLocationPermissionResultSuccess(activity, requestCode, permissions, grantResults)
                locationVM.setLocationPermissions(locationPermissions)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onStop() {
        mapView?.onStop()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupLocationObservers()

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this.mActivity)
    }

    /**
     * Observers are bound to viewLifecycleOwner, so this must run once per view and after onCreate
     * has created locationVM.
     */
    private fun setupLocationObservers() {
        locationVM.locationPermissionsGrantedLiveData?.observe(viewLifecycleOwner, Observer { granted ->
            handleLocationPermissions(granted)
        })

        locationVM.locationToMoveToLiveData?.observe(viewLifecycleOwner, Observer { latLng ->
            locationVM.shouldHandleMapMove = true
            // Zoom falls back to 10 when none has been recorded yet.
            handleLocationToMoveTo(latLng, locationVM.currentMapZoomLevel ?: 10f)
        })
    }

    /**
     * If permission is granted, true is posted. If it is not granted, has not been asked for and
     * there is no map position, the request flow starts. Otherwise false is posted.
     */
    protected fun checkLocationPermissions() {
        val locationPermissions = PermissionUtil.hasLocationPermission()

        //Set permissionsLiveData value if permissions granted
        if (locationPermissions)
            locationVM.setLocationPermissions(locationPermissions)
        else {
            //If we haven't asked for permissions and have no map location yet, request permissions
            if (!locationVM.alreadyAskedForPermissions && locationVM.currentMapLatLng == null)
                checkLocationsPermissionsRationale()
            else
            //Reset the permission livedata
                locationVM.setLocationPermissions(false)
        }
    }

    private fun checkLocationsPermissionsRationale() {
        // Set before any dialog or request, so the flow runs at most once per ViewModel even if
        // the user cancels.
        locationVM.alreadyAskedForPermissions = true

        //Skip showing dialog if no rationale is needed
        if (!(shouldShowRequestPermissionRationale(PermissionUtil.LOCATION_PERMISSIONS[0]) ||
                shouldShowRequestPermissionRationale(PermissionUtil.LOCATION_PERMISSIONS[1]))) {
            requestMapPermissions()
            return
        }

        // Cancelling the rationale dialog posts false instead of requesting permissions.
        AlertDialogUtils.showAlertMessage("",
            getString(R.string.map_request_location_permission_text),
            this.mActivity,
            false,
            getString(R.string.ok),
            DialogInterface.OnClickListener { _, _ ->
                requestMapPermissions()
            },
            getString(R.string.cancel),
            DialogInterface.OnClickListener { _, _ ->
                locationVM.setLocationPermissions(false)
            },
            false)
    }

    /**
     * Takes the first of up to five geocoder matches that has both coordinates. Returns null when
     * no geocoder is present, nothing matches, or the lookup throws IOException. The lookup is
     * synchronous on the calling thread.
     */
    protected fun getLatLngForCityState(cityState: String): LatLng? {
        if(Geocoder.isPresent()) {
            try {
                val addresses = Geocoder(mActivity).getFromLocationName(cityState, 5)

                for (address in addresses) {
                    if (address.hasLatitude() && address.hasLongitude()) {
                        val latLng = LatLng(address.latitude, address.longitude)

                        return latLng
                    }
                }
            } catch (ex: IOException) {
                //Geocoding failed; fall through to null
            }
        }

        return null
    }

    private fun requestMapPermissions() {
        requestPermissions(PermissionUtil.LOCATION_PERMISSIONS,
            PermissionUtil.LOCATION_REQUEST_ID
        )
    }

    @SuppressLint("MissingPermission")
    protected fun retrieveLastKnownLocation() {
        // Without permission, nothing happens and no callback fires.
        if(!PermissionUtil.hasLocationPermission()) return

        fusedLocationProviderClient.lastLocation
            .addOnCompleteListener(OnCompleteListener { task: Task<Location?> ->
                if(task.isSuccessful) {
                    val locationResult = task.result

                    //Move to last known map location
                    if(locationResult != null) {
                        // Zoom is reset to 10 before posting, so the observer moves to the last
                        // fix at that level rather than at a remembered zoom.
                        locationVM.currentMapZoomLevel = 10f

                        locationVM.setLocationToMoveTo(LatLng(locationResult.latitude, locationResult.longitude))
                    }
                }
            })
    }

    protected fun setupMapView(newMapView: MapView, savedInstanceState: Bundle?) {
        // The view is stored first so the lifecycle overrides reach it from now on; MapView needs
        // onCreate before getMapAsync.
        mapView = newMapView

        with(newMapView) {
            onCreate(savedInstanceState)
            getMapAsync(object: OnMapReadyCallback {
                override fun onMapReady(newMap: GoogleMap) {
                    //Set map
                    map = newMap

                    // Fires after any camera motion ends, including moves made by
                    // moveMapToLocation and moveMapToBounds.
                    map.setOnCameraIdleListener {
                        handleMapDragged()
                    }

                    handleMapReady()
                }
            })
        }
    }

    /**
     * Jumps without animation; it needs map, so call it only from handleMapReady or later.
     */
    protected fun moveMapToLocation(latLng: LatLng, zoomLevel: Float) {
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel)

        //Move map
        map.moveCamera(cameraUpdate)
    }

    /**
     * Compares the bounds' diagonal in metres. For example, a 5 km box is fitted with 100dp
     * padding, while a 250 m box, or a single point at distance 0, is centred at zoom 10.
     */
    protected fun moveMapToBounds(bounds: LatLngBounds) {
        val results = FloatArray(1)

        Location.distanceBetween(bounds.southwest.latitude, bounds.southwest.longitude,
            bounds.northeast.latitude, bounds.northeast.longitude, results)

        val cameraUpdate = if(results[0] >= 300L) {
            CameraUpdateFactory.newLatLngBounds(bounds, AndroidUtils.convertDpToPixel(100f, mActivity).toInt())
        } else {
            CameraUpdateFactory.newLatLngZoom(bounds.center, 10f)
        }
        map.animateCamera(cameraUpdate)
    }
}
