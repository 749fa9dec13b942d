/*
 * Shows a satellite map under a fixed add-location pin so the user can drag the map to choose a
 * point, then moves on to choosing a location type. The position, zoom and filter list live in a
 * MapMissingLocationViewModel scoped to the activity, which is shared with
 * MapMissingLocationTypeFragment. Arguments seed that model only while it holds no position. Each
 * drag copies the camera into the model, and handleMapReady moves the camera back to it. Going
 * back clears the position so a later instance takes its arguments again.
 */
package com.quanelio.drivewerner.fragment.maps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.fragment.BaseMapFragment
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.PermissionUtil
import com.quanelio.drivewerner.model.map.MapFilter
import com.quanelio.drivewerner.viewmodel.map.MapMissingLocationViewModel

class MapMissingLocationFragment : BaseMapFragment() {
    /**
     * Taken from the activity's ViewModelProviders, so the type screen gets this same instance and
     * the values outlive this fragment's view.
     */
    private lateinit var mapMissingLocationVM: MapMissingLocationViewModel

    private fun openMissingLocationType() {
        // The picked point is not passed along; the type screen and the screens after it read it
        // from the shared view model.
        FragmentUtils.getInstance().pushFragment(activity?.supportFragmentManager, R.id.fl_root_map, this, MapMissingLocationTypeFragment(), true)
    }

    private fun setupNextButton() {
        requireView().findViewById<Button>(R.id.button_right).text = getString(R.string.next)
        requireView().findViewById<Button>(R.id.button_right).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.button_right).setOnClickListener {openMissingLocationType() }
    }

    override fun handleBack(): Boolean {
        // Without this reset, a new instance opened later would ignore its arguments in onCreate
        // and reuse the old point.
        mapMissingLocationVM.currentLatLng = null
        return super.handleBack()
    }

    override fun handleLocationToMoveTo(latLng: LatLng, moveToZoom: Float) {
        moveMapToLocation(latLng, moveToZoom)
    }

    override fun handleMapDragged() {
        super.handleMapDragged()

        // Storing the camera after every drag lets handleMapReady put the map back where the user
        // left it when returning from the type screen; a null zoom level is stored as 0f.
        mapMissingLocationVM.currentLatLng = locationVM.currentMapLatLng
        mapMissingLocationVM.currentZoom = locationVM.currentMapZoomLevel ?: 0f
    }

    override fun handleMapReady() {
        map.mapType = GoogleMap.MAP_TYPE_SATELLITE
        // The camera moves only when a position is known, from the arguments or an earlier drag,
        // and it uses the stored zoom; otherwise it stays where the map opened.
        mapMissingLocationVM.currentLatLng?.let { locationVM.setLocationToMoveTo(it, mapMissingLocationVM.currentZoom) }

        if(PermissionUtil.hasLocationPermission()) {
            // The own-location dot is shown only with permission, and the built-in button to jump
            // there stays hidden.
            map.isMyLocationEnabled = true
            map.uiSettings.isMyLocationButtonEnabled = false
        }

        (requireView().findViewById<ImageView>(R.id.ivMapPin)).setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.mappin_poi_add_location))

        // Turned on only after the map type, the restore request and the pin are set up.
        locationVM.shouldHandleMapMove = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let{mapMissingLocationVM = ViewModelProviders.of(it).get(MapMissingLocationViewModel::class.java)}

        // Only take the arguments when the shared view model has no position yet
        if(mapMissingLocationVM.currentLatLng == null) {
            arguments?.let {
                // Keys match those written by newInstance. Missing filters become an empty list,
                // which leaves the type screen with no buttons.
                mapMissingLocationVM.currentLatLng = it.getParcelable("CURRENT_LAT_LNG")
                mapMissingLocationVM.currentZoom = it.getFloat("CURRENT_ZOOM", 0f)
                mapMissingLocationVM.mapFilters = it.getParcelableArrayList("MAP_FILTERS") ?: listOf()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_map_missing_location, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clears any earlier choice, so the type screen's Next check requires a fresh pick.
        mapMissingLocationVM.selectedStopType = null

        setupToolbar(view, getString(R.string.add_location))
        setupMapView(requireView().findViewById<MapView>(R.id.mvMap), savedInstanceState)
        setupNextButton()
    }

    companion object {
        /**
         * currentLatLng may be null; onCreate then stores null and handleMapReady leaves the
         * camera alone. The zoom is stored as given, for example 15f.
         */
        fun newInstance(currentLatLng: LatLng?, currentZoom: Float, mapFilters: List<MapFilter>): MapMissingLocationFragment {
            return MapMissingLocationFragment().apply {
                arguments = bundleOf(
                        "CURRENT_ZOOM" to currentZoom,
                        "CURRENT_LAT_LNG" to currentLatLng,
                        "MAP_FILTERS" to mapFilters
                )
            }
        }
    }
}
