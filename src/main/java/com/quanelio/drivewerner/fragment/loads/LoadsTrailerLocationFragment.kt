/*
 * Shows where the first piece of equipment on a load stop sits, as one marker on a satellite map
 * with a custom info window. newInstance puts the LoadStop into the arguments, onCreate copies it
 * into the view model, and onViewCreated sets up the map view. When the map is ready,
 * handleMapReady places a marker at exact coordinates, or at a point looked up from city and
 * state, and then hands the target and zoom to locationVM. The info window adapter reads the same
 * view-model load stop every time a window is drawn.
 */
package com.quanelio.drivewerner.fragment.loads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.fragment.BaseMapFragment
import com.quanelio.drivewerner.helper.AlertDialogUtils
import com.quanelio.drivewerner.helper.DateUtils
import com.quanelio.drivewerner.helper.PermissionUtil
import com.quanelio.drivewerner.helper.StringUtils
import com.quanelio.drivewerner.helper.ViewUtils
import com.quanelio.drivewerner.model.loads.Equipment
import com.quanelio.drivewerner.model.loads.LoadStop
import com.quanelio.drivewerner.model.map.EquipmentLocation
import com.quanelio.drivewerner.viewmodel.loads.LoadsTrailerLocationViewModel
import java.util.Locale

class LoadsTrailerLocationFragment : BaseMapFragment() {

    /**
     * Assigned in onCreate, so handleMapReady and the info window adapter can use it only after
     * that has run.
     */
    lateinit var loadsTrailerLocationVM: LoadsTrailerLocationViewModel

    companion object {
        fun newInstance(loadStop: LoadStop): LoadsTrailerLocationFragment {
            // The "load_stop" key must match the one read back in onCreate. LoadStop goes in as a
            // Parcelable.
            val args = bundleOf("load_stop" to loadStop)

            val fragment = LoadsTrailerLocationFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun handleLocationToMoveTo(latLng: LatLng, zoom: Float) {
        moveMapToLocation(latLng, zoom)
    }

    override fun handleMapReady() {
        map.mapType = GoogleMap.MAP_TYPE_SATELLITE

        map.uiSettings.isMyLocationButtonEnabled = false
        map.uiSettings.isMapToolbarEnabled = false

        // The my-location layer is turned on only when permission is already held, because the
        // Maps SDK throws a SecurityException without it.
        if (PermissionUtil.hasLocationPermission()) {
            map.isMyLocationEnabled = true
        }

        val infoWindowAdapter = TrailerInfoWindowAdapter()
        map.setInfoWindowAdapter(infoWindowAdapter)

        var trailerLocation: LatLng? = null
        var zoomLevel = 10.0f
        var markerBitmapDescriptor: BitmapDescriptor? = null

        // Only the first equipment of the stop is shown, both here and in the info window.
        val equipment: Equipment = loadsTrailerLocationVM.loadStop.getEquipment(0)
        val equipmentLocation: EquipmentLocation = equipment.equipmentLocation
        // Stays empty when the location has no address, and is then passed as-is to the city and
        // state lookup.
        var cityState: String = ""

        if (equipmentLocation.address != null)
            cityState = equipmentLocation.address.cityState

        if (equipmentLocation.hasLatLng()) {
            trailerLocation = equipmentLocation.coordinates
        }
        // Exact coordinates get a pin; otherwise the location is approximated from city and state
        if (trailerLocation != null) {
            markerBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(
                ViewUtils.getMarkerBitmapFromView(mActivity, R.drawable.map_filter_trailer, R.layout.map_pin)
            )

            val trailerLatLng = LatLng(trailerLocation.latitude, trailerLocation.longitude)
            // An anchor of (0.5, 1.0) puts the bottom-centre of the pin image on the coordinate,
            // so the pin's point marks the spot.
            val markerOptions = MarkerOptions().position(trailerLatLng).icon(markerBitmapDescriptor).anchor(0.5f, 1.0f)
            markerOptions.title("Equipment Located Here")
            map.addMarker(markerOptions).showInfoWindow()


            zoomLevel = 17.0f
            trailerLocation = trailerLatLng
        }
        else {
            markerBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(
                ViewUtils.getMarkerBitmapFromView(mActivity, R.drawable.map_filter_trailer_approximate, R.layout.map_circlepin)
            )
            // When the lookup returns null, an alert is shown and the method returns early, so no
            // marker is added and the camera is never moved.
            trailerLocation = getLatLngForCityState(cityState)
            if (trailerLocation == null) {
                AlertDialogUtils.showAlertMessage("Could not find trailer location. Please try again later.", mActivity)
                return
            }
            else {
                // An anchor of (0.5, 0.5) centres the circle on the approximate point rather than
                // pointing at it.
                val markerOptions = MarkerOptions().position(trailerLocation).icon(markerBitmapDescriptor).anchor(0.5f, 0.5f)
                markerOptions.title("Equipment Located Here")
                map.addMarker(markerOptions).showInfoWindow()
            }
        }

        // Both paths reach this line with a non-null location: either (exact, 17f) or (looked-up,
        // 10f).
        locationVM.setLocationToMoveTo(trailerLocation, zoomLevel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        loadsTrailerLocationVM = ViewModelProviders.of(this).get(LoadsTrailerLocationViewModel::class.java)

        // If the argument is missing, the view model's loadStop is left untouched.
        arguments?.let {
            val loadStop = it.getParcelable<LoadStop>("load_stop")
            if (loadStop != null) {
                loadsTrailerLocationVM.loadStop = loadStop
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_loads_trailer_location, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view, "Equipment Location")

        val mvMap: MapView = requireView().findViewById(R.id.mvMap)
        setupMapView(mvMap, savedInstanceState)
    }

    inner class TrailerInfoWindowAdapter : GoogleMap.InfoWindowAdapter {
        /**
         * One view is inflated once and reused for every info window, so each call overwrites the
         * texts from the last one.
         */
        private val myContentsView: View =  mActivity.layoutInflater.inflate(R.layout.trailer_info_window, null)

        /**
         * Because getInfoWindow returns null, the Maps SDK keeps its default window frame and puts
         * this view inside it. The marker argument is ignored, and the content always comes from
         * the first equipment.
         */
        override fun getInfoContents(marker: Marker): View? {
            var equipmentLocation: EquipmentLocation
            // With no equipment, the reused view is returned without being filled in.
            if (loadsTrailerLocationVM.loadStop.equipments.size > 0) {
                val equipment: Equipment = loadsTrailerLocationVM.loadStop.getEquipment(0)
                equipmentLocation = equipment.equipmentLocation

                val tvApproximate = myContentsView.findViewById<TextView>(R.id.tv_location_approximate)
                // Visibility is set on every call, so the "approximate" label shows exactly when
                // the circle-pin branch placed the marker.
                tvApproximate.visibility = if (equipmentLocation.hasLatLng()) View.GONE else View.VISIBLE

                val tvTrailerNumber = myContentsView.findViewById<TextView>(R.id.tv_trailer_number)
                tvTrailerNumber.text = String.format(Locale.getDefault(), "Equipment #%s", equipment.equipmentNumber)

                val tvUpdatedDate = myContentsView.findViewById<TextView>(R.id.tv_updated_date)
                // The same timestamp is formatted twice: once as a month, day and year date, and
                // once as a 24-hour time such as 14:05.
                tvUpdatedDate.text = DateUtils.getDateForPattern(equipmentLocation.lastUpdatedDatetime, "MMM dd, yyyy")

                val tvUpdatedTime = myContentsView.findViewById<TextView>(R.id.tv_updated_time)
                tvUpdatedTime.text = DateUtils.getDateForPattern(equipmentLocation.lastUpdatedDatetime, "HH:mm")

                val tvStreetAddress = myContentsView.findViewById<TextView>(R.id.tv_street_address)
                // The street line is hidden when there is no address or its full text is null or
                // empty. The city, state and zip line below follows the same rule.
                if (equipmentLocation.address != null && !StringUtils.isNullOrEmpty(equipmentLocation.address.addressFull))
                    tvStreetAddress.text = equipmentLocation.address.addressFull
                else
                    tvStreetAddress.visibility = View.GONE

                val tvCityState = myContentsView.findViewById<TextView>(R.id.tv_city_state)
                if (equipmentLocation.address != null && !StringUtils.isNullOrEmpty(equipmentLocation.address.cityStateZip))
                    tvCityState.text = equipmentLocation.address.cityStateZip
                else
                    tvCityState.visibility = View.GONE
            }

            return myContentsView
        }

        override fun getInfoWindow(marker: Marker): View? {
            return null
        }
    }

}
