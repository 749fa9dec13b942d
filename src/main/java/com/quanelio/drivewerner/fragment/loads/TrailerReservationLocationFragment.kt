/*
 * Displays a trailer reservation's location on a map, with a trailer pin and a security-gate pin.
 * The reservation arrives as a Parcelable in the fragment arguments; onCreate copies it into a
 * fragment-scoped ViewModel, and every later step reads it from there. Once the map is ready, each
 * pin with usable coordinates is added, and an error banner appears for any pin that has none. The
 * camera is then fitted to the pins, and an info-window adapter is installed that picks its popup
 * content from each marker's snippet tag.
 */
package com.quanelio.drivewerner.fragment.loads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.fragment.BaseMapFragment
import com.quanelio.drivewerner.helper.DateUtils
import com.quanelio.drivewerner.helper.PermissionUtil
import com.quanelio.drivewerner.helper.ViewUtils
import com.quanelio.drivewerner.model.loads.Coordinate
import com.quanelio.drivewerner.model.loads.LoadModelTrailerReservation
import com.quanelio.drivewerner.model.orientation.Address
import com.quanelio.drivewerner.viewmodel.loads.LoadsTrailerReservationViewModel

class TrailerReservationLocationFragment : BaseMapFragment() {

    /**
     * Assigned in onCreate. The info-window adapter reads it during construction, so the adapter
     * can only be created after onCreate has run.
     */
    private lateinit var loadsTrailerReservationVM: LoadsTrailerReservationViewModel

    companion object {
        fun newInstance(loadModelTrailerReservation: LoadModelTrailerReservation): TrailerReservationLocationFragment {
            val fragment = TrailerReservationLocationFragment()
            // This key must match the one read by getParcelable in onCreate.
            fragment.arguments = bundleOf("trailer_reservation" to loadModelTrailerReservation)
            return fragment
        }
    }

    /**
     * Declared inner so it can reach mActivity, getString and the ViewModel. It inflates one popup
     * view and reuses it for every marker.
     */
    inner class TrailerReservationInfoWindowAdapter : GoogleMap.InfoWindowAdapter {

        private val myContentsView: View
        private val tvTrailerNumber: TextView
        private val updatedDate: TextView
        private val updatedTime: TextView
        private val tvStreetAddress: TextView
        private val tvCityState: TextView
        private val tvLocationApproximate: TextView
        private val loadModelTrailerReservation: LoadModelTrailerReservation

        init {
            myContentsView =
                mActivity.layoutInflater.inflate(R.layout.trailer_info_window, null)
            tvTrailerNumber = myContentsView.findViewById<View>(R.id.tv_trailer_number) as TextView
            updatedDate = myContentsView.findViewById<View>(R.id.tv_updated_date) as TextView
            updatedTime = myContentsView.findViewById<View>(R.id.tv_updated_time) as TextView
            tvStreetAddress = myContentsView.findViewById<View>(R.id.tv_street_address) as TextView
            tvCityState = myContentsView.findViewById<View>(R.id.tv_city_state) as TextView
            tvLocationApproximate = myContentsView.findViewById<View>(R.id.tv_location_approximate) as TextView
            // The model is read once here. If the ViewModel's model is replaced after the adapter
            // is built, the popups will not show the change.
            loadModelTrailerReservation = loadsTrailerReservationVM.loadModelTrailerReservation
        }

        private fun toVisibility(b: Boolean): Int {
            return if (b == true) View.VISIBLE else View.GONE
        }

        private fun renderAddress(address: Address) {
            tvStreetAddress.text = address.addressLines
            tvStreetAddress.visibility = toVisibility(!address.addressLines.isNullOrEmpty())
            tvCityState.text = address.cityStateZip
            tvCityState.visibility = toVisibility(!address.cityStateZip.isNullOrEmpty())
        }

        private fun renderGateInfo() {
            tvTrailerNumber.text = getString(R.string.info_window_security_gate)
            // The popup view is shared by all markers, so these fields are cleared here. Otherwise
            // a gate popup would still show the trailer's date and time from an earlier popup.
            updatedDate.text = ""
            updatedTime.text = ""
        }

        private fun renderTrailerInfo() {
            tvTrailerNumber.text = getString(
                R.string.info_window_trailer_number,
                loadModelTrailerReservation.reservation.trailerNumber
            )
            // When the timestamp cannot be parsed, the date and time below are formatted from
            // epoch zero rather than left empty.
            val date = DateUtils.getDateForString(loadModelTrailerReservation.location.lastUpdatedDatetime)
            updatedDate.text = DateUtils.getDateForPattern(
                date ?: java.util.Date(0),
                "MM/dd/yyyy"
            )
            updatedTime.text = DateUtils.getDateForPattern(
                date ?: java.util.Date(0),
                "HH:mm"
            )
        }

        /**
         * Returning null keeps the map's default window frame, and the map then calls
         * getInfoContents for the inner content.
         */
        override fun getInfoWindow(marker: Marker): View? {
            return null
        }

        /**
         * The approximate label is hidden first. A marker whose snippet holds neither "trailer"
         * nor "gate" keeps whatever header text was rendered last.
         */
        override fun getInfoContents(marker: Marker): View? {
            tvLocationApproximate.visibility = View.GONE
            if (marker.snippet.contains("trailer")) {
                renderTrailerInfo()
            } else if (marker.snippet.contains("gate")) {
                renderGateInfo()
            }
            // Both marker kinds show the same address, taken from the reservation's location.
            renderAddress(loadModelTrailerReservation.location.address)
            // The label is shown only when the marker's snippet contains "approximate".
            tvLocationApproximate.visibility = toVisibility(marker.snippet.contains("approximate"))
            return myContentsView
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel is scoped to this fragment, so it survives configuration changes together
        // with the model stored in it.
        loadsTrailerReservationVM = ViewModelProviders.of(this).get(LoadsTrailerReservationViewModel::class.java)
        // If the argument is missing, the ViewModel's model is left untouched.
        arguments?.let {
            it.getParcelable<LoadModelTrailerReservation>("trailer_reservation")
                ?.let { loadModelTrailerReservation: LoadModelTrailerReservation ->
                    loadsTrailerReservationVM.loadModelTrailerReservation = (
                        loadModelTrailerReservation
                    )
                }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_trailer_resevation_location, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view, "Trailer Location")
        val mapView = view.findViewById<MapView>(R.id.mvMap)
        setupMapView(mapView, savedInstanceState)
    }

    override fun handleMapReady() {
        // The my-location layer is enabled only when location permission has been granted.
        map.isMyLocationEnabled = PermissionUtil.hasLocationPermission()
        map.uiSettings.isMyLocationButtonEnabled = false
        map.uiSettings.isMapToolbarEnabled = false

        val coordinate = loadsTrailerReservationVM.loadModelTrailerReservation.location.coordinates
        val markers: MutableList<Marker> = mutableListOf()

        // Because add returns true, the elvis branch runs only when no marker was created. In that
        // case the banner is shown instead.
        addTrailerMarkerToMap(coordinate.trailerCoordinates)?.let { markers.add(it) } ?: showTrailerErrorBanner()
        addGateMarkerToMap(coordinate.gateCoordinates)?.let { markers.add(it) } ?: showGateErrorBanner()

        // The markers must all be added before this call, because the bounds are built from their
        // positions.
        centerMapCameraOn(markers)
    }

    /* Helpers */

    private fun centerMapCameraOn(markers: List<Marker>) {
        // The whole screen size is passed as the map size for the bounds fit, with 100 px of
        // padding.
        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels
        val latLngBoundsBuilder: LatLngBounds.Builder = LatLngBounds.Builder()

        markers
            .forEach { marker -> latLngBoundsBuilder.include(marker.position) }

        // LatLngBounds.Builder.build throws when no point has been included, so the bounds fit is
        // skipped when there are no markers.
        if (markers.isNotEmpty()) {
            val cameraUpdate: CameraUpdate =
                CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), width, height, 100)
            map.moveCamera(cameraUpdate)
        }

        // With a single pin the bounds have zero size, so a fixed zoom of 15 is applied on top of
        // the fit.
        if (markers.size == 1) {
            map.moveCamera(CameraUpdateFactory.zoomTo(15.0f))
        }

        // The adapter is installed even when no markers exist, and only after onCreate has set the
        // ViewModel.
        map.setInfoWindowAdapter(TrailerReservationInfoWindowAdapter())
    }

    private fun addGateMarkerToMap(gateCoordinate: Coordinate): Marker? {
        var marker: Marker? = null
        // A coordinate is treated as missing when either axis is exactly 0.0. For example,
        // latitude 0.0 with longitude 12.3 gives no marker, and the caller then shows the gate
        // banner.
        if (gateCoordinate.latitude != 0.0 && gateCoordinate.longitude != 0.0) {
            val markerOptions: MarkerOptions =
                buildGateMarkerOptions(LatLng(gateCoordinate.latitude, gateCoordinate.longitude))

            marker = map.addMarker(markerOptions)
        }

        return marker
    }

    private fun addTrailerMarkerToMap(trailerCoordinate: Coordinate?): Marker? {
        var marker: Marker? = null
        // Unlike the gate coordinate, the trailer coordinate may be null, and null is treated the
        // same as a zero coordinate.
        if (trailerCoordinate != null) {
            if (trailerCoordinate.latitude != 0.0 && trailerCoordinate.longitude != 0.0) {
                val markerOptions: MarkerOptions =
                    buildTrailerMarkerOptions(LatLng(trailerCoordinate.latitude, trailerCoordinate.longitude))

                marker = map.addMarker(markerOptions)
            }
        }

        return marker
    }

    /**
     * The "gate" snippet is the tag that getInfoContents checks to render the security-gate
     * header.
     */
    private fun buildGateMarkerOptions(latlng: LatLng): MarkerOptions {
        return buildMarkerOptions(
            R.drawable.circle_guard,
            "gate",
            latlng
        )
    }

    /**
     * The icon is drawn from the map_pin layout wrapped around the given drawable. Anchor (0.5, 1)
     * places the bottom centre of the pin on the coordinate.
     */
    private fun buildMarkerOptions(drawable: Int, markerSnippetName: String, latlng: LatLng): MarkerOptions {
        val icon = BitmapDescriptorFactory.fromBitmap(
            ViewUtils.getMarkerBitmapFromView(
                context,
                drawable, R.layout.map_pin
            )
        )

        val markerOptions = MarkerOptions()

        markerOptions.position(latlng)
            .snippet(markerSnippetName)
            .icon(icon)
            .anchor(0.5f, 1f)

        return markerOptions
    }

    /**
     * The "trailer" snippet is the tag that getInfoContents checks to render the trailer number
     * and update time.
     */
    private fun buildTrailerMarkerOptions(latlng: LatLng): MarkerOptions {
        return buildMarkerOptions(
            R.drawable.circle_loads,
            "trailer",
            latlng
        )
    }

    /**
     * Both banners write to the same TextView. When both locations are missing, the gate call
     * comes later in handleMapReady, so the banner ends up showing "Gate".
     */
    private fun showTrailerErrorBanner() {
        requireView().findViewById<Group>(R.id.gErrorBanner).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvErrorBanner).text =
            resources.getString(R.string.x_location_unavailable, "Trailer")
    }

    /**
     * This shows the same banner group as the trailer case, and its text replaces any trailer
     * message already shown.
     */
    private fun showGateErrorBanner() {
        requireView().findViewById<Group>(R.id.gErrorBanner).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvErrorBanner).text =
            resources.getString(R.string.x_location_unavailable, "Gate")
    }

}
