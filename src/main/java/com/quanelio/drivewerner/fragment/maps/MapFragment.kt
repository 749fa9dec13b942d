/*
 * Shows a map of stops and terminal overlays, driving a fragment-scoped map view model from search
 * text, camera moves, toolbar taps and dialog results, and redrawing markers whenever that view
 * model's live data changes. Control runs in a chain: map ready leads to a permission check, which
 * settles a target location; handleLocationToMoveTo moves the camera and either loads map filters
 * (first time, or after onPause) or requests stops for the visible region. Arriving filters
 * trigger a stop request, and arriving stops are drawn only if their type matches a checked
 * filter, with the camera fitted to them when shouldBoundStops is set. Marker-to-stop lookups,
 * marker lists, menu and button state live in the view model, while the info window adapter's stop
 * data goes through the saved-instance bundle.
 */
package com.quanelio.drivewerner.fragment.maps

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.snackbar.Snackbar
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.MainActivity
import com.quanelio.drivewerner.adapter.SimpleTextRecyclerViewAdapter
import com.quanelio.drivewerner.adapter.maps.StopInfoWindowAdapter
import com.quanelio.drivewerner.fragment.BaseMapFragment
import com.quanelio.drivewerner.helper.FiltersUtils
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.ViewUtils
import com.quanelio.drivewerner.helper.dialog_alerts.SimpleMessageDialogFragment
import com.quanelio.drivewerner.helper.hide
import com.quanelio.drivewerner.helper.lowercase
import com.quanelio.drivewerner.helper.showFadeIn
import com.quanelio.drivewerner.model.map.MapMarkerInfo
import com.quanelio.drivewerner.model.map.Stop
import com.quanelio.drivewerner.viewmodel.map.MapViewModel
import kotlinx.android.synthetic.main.fragment_map.*

class MapFragment : BaseMapFragment() {
    // Created once per fragment instance; holds the stop whose info window is open and the full
    // stop list, set on marker click and restored in onCreate.
    private val stopInfoWindowAdapter by lazy { StopInfoWindowAdapter(mApplication) }
    // Routes search text: three or more characters led by a non-digit request suggestions, exactly
    // five characters led by a digit are handled as a zip code, and anything else clears results.
    // For example "Den" searches, "68102" goes to handleZipCode, and "68" clears.
    private val textChangeListener: TextWatcher by lazy {
        object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Text that changes while the field lacks focus starts no search.
                if (!etSearch.hasFocus()) {
                    return
                }

                s?.run {
                    when {
                        this.length >= 3 && !this[0].isDigit() -> {
                            mapVM.retrieveSearchResults(this.toString())
                        }
                        // Only digit-led text reaches here, because five non-digit-led characters
                        // already matched the branch above.
                        this.length == 5 -> {
                            // Set so the stops returned for the zip code are fitted into view by
                            // the stops observer.
                            mapVM.shouldBoundStops = true
                            mapVM.handleZipCode(this.toString())
                        }
                        else -> {
                            mapVM.clearSearchResults()
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            /**
             * Applies the length limit that matches the first character on every change, so
             * switching from letters to digits switches the limit too.
             */
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.run {
                    val text = this.toString()

                    etSearch.filters = if (text.isNotEmpty()) {
                        getSearchMaxLengthFilter(text[0])
                    } else {
                        arrayOf()
                    }

                    // Cuts digit-led text to five characters, so "681021234" becomes "68102"; the
                    // re-entrant call from setText sees five characters and stops there.
                    if (text.length > 5 && text[0].isDigit()) {
                        etSearch.setText(text.subSequence(0, 5))
                    }
                }
            }
        }
    }
    // The terminal image now drawn; the overlay observer compares its position to skip redrawing
    // the same terminal.
    private var currentGroundOverlay: GroundOverlay? = null
    private lateinit var mapVM: MapViewModel
    // Gap between the window's root height and this layout's height on the first layout pass;
    // later gaps are compared to it to tell when the soft keyboard is open.
    private var originalDiff: Int? = null
    // Kept so onDestroyView can remove the exact listener instance that was added.
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    // On every layout pass, a gap that differs from the first measured one hides the options menu
    // and shows the search cursor, and an equal gap hides the cursor. For example, a baseline gap
    // of 100 px that grows to 900 px when the keyboard opens makes the cursor visible.
    private fun applyKeyboardLogic() {
        val globalListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                clRootView?.let { root ->
                    if (originalDiff == null) {
                        // The first pass sets the baseline, so that pass always sees an unchanged
                        // gap.
                        originalDiff = root.rootView.height - root.height
                    }

                    val diff = root.rootView.height - root.height
                    val boolean = if (originalDiff == null) {
                        true
                    } else {
                        diff != originalDiff
                    }

                    if (boolean) {
                        hideOptionsMenu()
                    }

                    etSearch.isCursorVisible = boolean
                }
            }
        }

        globalLayoutListener = globalListener
        // Added on each onViewCreated and removed in onDestroyView, so one listener exists per
        // view.
        clRootView.viewTreeObserver.addOnGlobalLayoutListener(globalListener)
    }

    // With permission, shows the current-location row and the blue location dot; with permission
    // and no saved location it fetches the last known position, otherwise it moves to the saved
    // location or the view model's default terminal location.
    @SuppressLint("MissingPermission")
    override fun handleLocationPermissions(permissionGranted: Boolean) {
        if (permissionGranted) {
            llCurrentLocation.visibility = View.VISIBLE

            map.isMyLocationEnabled = true
        } else {
            llCurrentLocation.visibility = View.GONE
        }

        val location = locationVM.currentMapLatLng

        if (permissionGranted && location == null) {
            retrieveLastKnownLocation()
        } else {
            // Covers the denied case as well, so the camera always gets a target.
            val locationToUse = location ?: mapVM.omahaTerminalLatLng

            locationVM.setLocationToMoveTo(locationToUse)
        }
    }

    // The camera uses the saved zoom level, or 10 when none is saved.
    override fun handleLocationToMoveTo(location: LatLng, zoom: Float) {
        val locationZoom = locationVM.currentMapZoomLevel ?: 10F

        moveMapToLocation(location, locationZoom)
        // Cleared so the next map-move callback only arms the flag instead of showing the "search
        // this area" button.
        mapVM.shouldShowSearchThisArea = false

        // Filters must be loaded before stops can be filtered, so the first move after creation or
        // resume fetches them and the filters observer requests stops; later moves request stops
        // for the visible region directly.
        if (mapVM.firstTimeFiltersRetrieval || mapVM.mapFiltersLiveData.value == null) {
            val identityId = mApplication.sessionManager.currentUser.identityId

            mapVM.retrieveMapFilters(identityId)
            mapVM.firstTimeFiltersRetrieval = false
        } else {
            val bounds = map.projection.visibleRegion
            mapVM.handleLocation(location, bounds)
        }
    }

    // The "search this area" button appears when a move happens while it is already visible or
    // while the flag is armed; a move with the flag cleared only arms it. The terminal overlay is
    // re-evaluated on every move from the camera target and zoom.
    override fun handleMapDragged() {
        super.handleMapDragged()

        if (locationVM.shouldHandleMapMove) {
            if (mapVM.isSearchThisAreaVisible) {
                showButtonSearchThisArea()
            } else if (mapVM.shouldShowSearchThisArea) {
                showButtonSearchThisArea()
            } else {
                mapVM.shouldShowSearchThisArea = true
            }
        }

        mapVM.handleTerminalMapOverlaysForZoomLevel(map.cameraPosition.target, map.cameraPosition.zoom)
    }

    // Sets map controls and marker listeners before checking permissions, because the permission
    // result starts the location, filters and stops chain that draws markers.
    override fun handleMapReady() {
        map.uiSettings.isCompassEnabled = true
        map.uiSettings.isZoomControlsEnabled = true
        map.uiSettings.isZoomGesturesEnabled = true
        map.uiSettings.isMapToolbarEnabled = false
        map.uiSettings.isMyLocationButtonEnabled = false

        map.setInfoWindowAdapter(stopInfoWindowAdapter)

        // Gives the info window adapter the clicked stop and all stops, and remembers title and
        // position so populateStops can reopen this window after redrawing; returning false keeps
        // the map's default centering and info window.
        map.setOnMarkerClickListener { marker ->
            stopInfoWindowAdapter.currentStop = mapVM.markerStopsMap[marker.id]
            stopInfoWindowAdapter.stops = mapVM.stopsLiveData.value

            mapVM.clickedMarker = MapMarkerInfo(marker.title, marker.position)

            false
        }

        // Cleared so later redraws do not reopen a window the user closed.
        map.setOnInfoWindowCloseListener { mapVM.clickedMarker = null }

        // A tap on a stop's info window opens its detail dialog with this fragment as target and
        // request code 42, which onActivityResult checks.
        map.setOnInfoWindowClickListener { marker ->
            if (marker.tag ?: "" == "Overlay") {
                // Overlay markers open no dialog.
            } else {
                // Terminal overlay pins are never put in this lookup, so their ids find no stop
                // and open nothing.
                val currentTerminalStop = mapVM.markerStopsMap[marker.id]

                if (currentTerminalStop != null) {
                    val dialogFragment = StopInfoDialogFragment().apply {
                        setStop(currentTerminalStop)
                        setTargetFragment(this@MapFragment, 42)
                    }
                    dialogFragment.show(fragmentManager, "fragment_stop_info")
                }
            }

            Unit
        }

        // Runs last so the listeners above exist before the first markers are drawn.
        checkLocationPermissions()
    }

    // Digit-led text is limited to five characters; other text has no limit.
    private fun getSearchMaxLengthFilter(char: Char): Array<InputFilter> {
        return if (char.isDigit()) {
            arrayOf(InputFilter.LengthFilter(5))
        } else {
            arrayOf()
        }
    }

    // Defaults to the "no POI found" message, used when no drawn stop produced bounds.
    private fun handleErrorRetrievingStops(error: String = getString(R.string.map_no_poi_found)) {
        Snackbar.make(clRootView, error, Snackbar.LENGTH_SHORT).show()
    }

    // The dialog's positive button asks the view model to exit, which the exit observer turns into
    // a back-stack pop.
    private fun handleFiltersFailure() {
        SimpleMessageDialogFragment.newInstance(
            getString(R.string.retrieving_map_filters_failed),
            getString(R.string.generic_error_title),
            positiveListener = object : SimpleMessageDialogFragment.SerializableClickListenerInterface {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    mapVM.exitMap()
                }
            }).show(activity?.supportFragmentManager, "")
    }

    private fun hideButtonSearchThisArea() {
        bSearchThisArea.hide()
        // Mirrored in the view model so handleMapDragged knows the button is already showing.
        mapVM.isSearchThisAreaVisible = false
    }

    private fun hideOptionsMenu() {
        cvMoreOptions.visibility = View.GONE
        // Mirrored in the view model so setupToolbar restores the menu state when the view is
        // recreated.
        mapVM.moreOptionsOpen = false
    }

    private fun hideProgressBarWithText() {
        compTextLoader.visibility = View.GONE
    }

    // A result from the stop dialog under code 42 carrying a "Location" extra moves the map there
    // at zoom 17.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            val location: LatLng? = data?.getParcelableExtra("Location")
            location?.run {
                locationVM.setLocationToMoveTo(this, 17f)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so its state outlives view recreation but not the fragment.
        mapVM = ViewModelProviders.of(this).get(MapViewModel::class.java)

        // Restores the info window adapter state written by onSaveInstanceState under "cStop" and
        // "stops".
        savedInstanceState?.run {
            val stop: Stop? = this.getParcelable("cStop")
            stop?.let { stopInfoWindowAdapter.currentStop = it }
        }

        savedInstanceState?.run {
            val stops: ArrayList<Stop>? = this.getParcelableArrayList("stops")
            stops?.let { stopInfoWindowAdapter.stops = it }
        }

        // A terminal location passed in the arguments becomes the starting map location and turns
        // off the automatic stop search; the zoom is read only when present because getFloat would
        // return 0 for a missing key.
        arguments?.let { args ->
            args.getParcelable<LatLng>("quickContactsTerminalLocation")?.let { location ->
                locationVM.currentMapLatLng = location
                MapViewModel.shouldSearchStops = false
            }

            if (args.containsKey("quickContactsTerminalZoom")) {
                locationVM.currentMapZoomLevel = args.getFloat("quickContactsTerminalZoom")
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    override fun onDestroyView() {
        // Removes the listener from applyKeyboardLogic so the old view tree no longer calls into
        // this fragment.
        globalLayoutListener?.let { clRootView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        globalLayoutListener = null
        // The map goes away with the view, so the overlay reference no longer applies.
        currentGroundOverlay = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        // Forces filters to be fetched again on the next location move.
        mapVM.firstTimeFiltersRetrieval = true
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        // Keys must match the ones read back in onCreate.
        stopInfoWindowAdapter.currentStop?.let { bundle.putParcelable("cStop", it) }
        stopInfoWindowAdapter.stops?.let { bundle.putParcelableArrayList("stops", ArrayList(it)) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keyboard and toolbar wiring come first, then the map view, touch layer, search and the
        // observers that react to view model data.
        applyKeyboardLogic()
        setupToolbar()

        val mapView = mvMap

        setupMapView(mapView, savedInstanceState)

        // Any touch on this layer over the map hides the keyboard, options menu and suggestions.
        flTouchLayer.setOnTouchListener { _, _ ->
            ViewUtils.hideSoftKeyboard(mActivity)
            hideOptionsMenu()
            mapVM.clearSearchResults()

            // Don't consume the event so the map still receives touches.
            false
        }

        setupSearch()
        setupSearchThisArea()
        setupGeneralObservables()
        setupFiltersObservables()
        setupStopsObservables()
        setupTerminalMapOverlaysObservables()
    }

    // Clears earlier stop markers, then draws only stops whose lowercased type equals a checked
    // filter's lowercased http param, returning the bounds of drawn stops or null when none were
    // drawn. For example, with "Fuel" checked and "Parking" unchecked, a stop of type "FUEL" is
    // drawn and one of type "parking" is skipped; with no filters loaded nothing is drawn.
    private fun populateStops(stops: List<Stop>): LatLngBounds? {
        mapVM.clearStops()

        var hasStops = false
        val boundsBuilder = LatLngBounds.builder()

        // Lowercased http params of the checked filters.
        val checkedFilters = mapVM.mapFiltersLiveData.value
            ?.filter { it.checked }
            ?.map { it.httpParam.lowercase() to it.checked }
            ?.toMap()

        stops.forEach { stop ->
            if (checkedFilters != null && checkedFilters.containsKey(stop.type.lowercase())) {
                val location = LatLng(stop.latitude, stop.longitude)
                val icon = FiltersUtils.getInstance().getIconForKey(stop.type)
                val title = stop.title
                val pinBitmap = BitmapDescriptorFactory.fromBitmap(
                    ViewUtils.getMarkerBitmapFromView(mActivity, icon, R.layout.map_pin)
                )
                // Anchor (0.5, 1.0) puts the pin's bottom center on the stop's coordinates.
                val options = MarkerOptions().position(location).icon(pinBitmap).anchor(0.5f, 1.0f).title(title)

                boundsBuilder.include(location)

                val stopMarker = map.addMarker(options)
                // The "Stop" tag separates these markers from terminal "Overlay" pins.
                stopMarker.tag = "Stop"

                // Id-to-stop lookup used by the marker and info window click listeners.
                mapVM.markerStopsMap[stopMarker.id] = stop
                mapVM.markerStops.add(stopMarker)

                val clickedMarker = mapVM.clickedMarker
                // Marker ids change on each redraw, so the previously open window is matched by
                // title and position.
                if (clickedMarker != null && stopMarker.title == clickedMarker.markerTitle &&
                    stopMarker.position == clickedMarker.markerPosition
                ) {
                    stopMarker.showInfoWindow()
                }

                hasStops = true
            }
        }

        return if (hasStops) boundsBuilder.build() else null
    }

    private fun setupFiltersObservables() {
        // The filters row appears and stops are requested for the current location and visible
        // region only when cleanFilters returns true.
        mapVM.mapFiltersLiveData.observe(viewLifecycleOwner, Observer { filters ->
            val identityId = (mActivity as? MainActivity)?.currentUserProfile?.userName ?: ""

            if (mapVM.cleanFilters(filters, identityId)) {
                llFilters.visibility = View.VISIBLE
                MapViewModel.cleanedFilters = false

                val location = locationVM.currentMapLatLng

                if (location != null) {
                    val bounds = map.projection.visibleRegion

                    mapVM.handleLocation(location, bounds)
                }
            }
        })

        // A filters error shows the failure dialog, whose button exits the map.
        mapVM.mapFiltersErrorLiveData.observe(viewLifecycleOwner, Observer { e ->
            e?.run {
                mapVM.cleanErrors()
                handleFiltersFailure()
            }
        })

        mapVM.mapFiltersIsLoadingLiveData.observe(viewLifecycleOwner, Observer { isLoading ->
            if (isLoading) {
                showProgressBarRetrievingMapFilters()
            } else {
                hideProgressBarWithText()
            }
        })
    }

    private fun setupGeneralObservables() {
        // Pops this screen once the view model signals exit.
        mapVM.shouldExitMapLiveData.observe(viewLifecycleOwner, Observer { shouldExit ->
            if (shouldExit == true) {
                activity?.supportFragmentManager?.popBackStack()
            }
        })
    }

    private fun setupSearch() {
        // Removing before adding keeps the shared watcher registered once.
        etSearch.removeTextChangedListener(textChangeListener)
        etSearch.addTextChangedListener(textChangeListener)
        setupSearchObservables()

        // The adapter shares the view model's suggestions list, which the results observer fills
        // in place.
        val adapter = SimpleTextRecyclerViewAdapter().apply {
            items = mapVM.suggestions

            (etSearch.layoutParams as? ViewGroup.MarginLayoutParams)?.let { etMarginLayout ->
                val width = ibBack.width
                // Indents suggestions to line up with the search text; the back button's width can
                // be 0 before layout, so the results observer recomputes it.
                this.paddingLeft = width + etMarginLayout.leftMargin
            }

            // Choosing a suggestion wipes the map and its lookups, writes the suggestion with the
            // watcher detached so no new search starts, and asks the view model to resolve it with
            // camera fitting on.
            setOnItemClickListener { suggestion, suggestionPos ->
                map.clear()
                currentGroundOverlay = null
                mapVM.clickedMarker = null
                mapVM.markerStopsMap.clear()

                etSearch.removeTextChangedListener(textChangeListener)
                etSearch.setText("")
                // Clearing then appending leaves the cursor at the end of the suggestion.
                etSearch.append(suggestion)
                etSearch.addTextChangedListener(textChangeListener)

                mapVM.shouldBoundStops = true

                mapVM.handleSearchResultClicked(suggestionPos)
            }
        }

        rvSearchResults.run {
            layoutManager = LinearLayoutManager(mActivity)
            this.adapter = adapter
        }
    }

    private fun setupSearchObservables() {
        // Rebuilds the suggestion list in place; the divider shows only when results are non-null.
        mapVM.searchResultsLiveData.observe(viewLifecycleOwner, Observer { results ->
            mapVM.suggestions.clear()
            vSuggestionDivider.visibility = View.INVISIBLE

            results?.run {
                results.forEach { result ->
                    mapVM.suggestions.add(result.suggestion)
                }

                vSuggestionDivider.visibility = View.VISIBLE

                val adapter = rvSearchResults.adapter as? SimpleTextRecyclerViewAdapter

                adapter?.apply {
                    val width = ibBack.width
                    val leftMargin = (etSearch.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0

                    this.paddingLeft = width + leftMargin
                }
            }

            rvSearchResults.adapter?.notifyDataSetChanged()
        })

        mapVM.searchResultsErrorLiveData.observe(viewLifecycleOwner, Observer { })
    }

    private fun setupSearchThisArea() {
        // Requests stops for the visible region without refitting the camera, re-arms the flag and
        // hides the button.
        bSearchThisArea.setOnClickListener {
            MapViewModel.shouldSearchStops = true
            mapVM.shouldBoundStops = false

            val location = locationVM.currentMapLatLng

            location?.run {
                val bounds = map.projection.visibleRegion
                mapVM.handleLocation(location, bounds)
            }

            mapVM.shouldShowSearchThisArea = true
            hideButtonSearchThisArea()
        }
    }

    private fun setupStopsObservables() {
        // Hides the button and draws the stops; if any were drawn and fitting is on, the camera
        // fits them once and the flag is cleared, and if none were drawn a snackbar says so.
        mapVM.stopsLiveData.observe(viewLifecycleOwner, Observer { stops ->
            stops?.let {
                bSearchThisArea.visibility = View.GONE
                val bounds = populateStops(stops)

                bounds?.let {
                    if (mapVM.shouldBoundStops) {
                        mapVM.shouldBoundStops = false
                        moveMapToBounds(it)
                    }

                } ?: handleErrorRetrievingStops()
            }
        })

        mapVM.stopsErrorLiveData.observe(viewLifecycleOwner, Observer { e ->
            e?.message?.run {
                mapVM.clearStops(false)
                // Shows the server message, trimmed, in place of the default text.
                handleErrorRetrievingStops(this.trim())
            }
        })

        // The progress dialog follows the stop request's in-progress state.
        mapVM.stopsRequestInProgressLiveData.observe(viewLifecycleOwner, Observer { inProgress ->
            if (inProgress) {
                showProgressDialog()
            } else {
                dismissProgressDialog()
            }
        })
    }

    private fun setupTerminalMapOverlaysObservables() {
        // A non-null overlay at a new position replaces the ground image and its pins, one at the
        // same position returns early, and null removes both.
        mapVM.terminalMapOverlayToShowLiveData.observe(viewLifecycleOwner, Observer { mapTerminalOverlay ->
            mapTerminalOverlay?.apply {
                if (this.terminalLatLng == currentGroundOverlay?.position) {
                    return@Observer
                }

                bSearchThisArea.visibility = View.GONE

                // Width is in meters, per GroundOverlayOptions.position(LatLng, float).
                val groundOverlayOptions = GroundOverlayOptions()
                    .image(BitmapDescriptorFactory.fromResource(this.terminalDrawableId))
                    .position(this.terminalLatLng, this.terminalWidth)
                    .transparency(0.0f) // Default opacity.

                currentGroundOverlay?.remove()
                currentGroundOverlay = map.addGroundOverlay(groundOverlayOptions)

                // Plot pins on the terminal ground overlay.
                mapVM.markerTerminalOverlayList.forEach { it.remove() }
                mapVM.markerTerminalOverlayList.clear()

                this.terminalPins.forEach { terminalPin ->
                    val pinBitmap = BitmapDescriptorFactory.fromResource(terminalPin.iconDrawableId)
                    val options = MarkerOptions().position(terminalPin.latLng).icon(pinBitmap).anchor(0.5f, 0.5f).title(terminalPin.title)

                    val terminalMarker = map.addMarker(options)
                    // The "Overlay" tag makes the info window click listener open nothing.
                    terminalMarker.tag = "Overlay"

                    mapVM.markerTerminalOverlayList.add(terminalMarker)
                }
            } ?: kotlin.run {
                currentGroundOverlay?.remove()
                currentGroundOverlay = null

                mapVM.markerTerminalOverlayList.forEach {
                    it.remove()
                }

                mapVM.markerTerminalOverlayList.clear()
            }
        })
    }

    private fun setupToolbar() {
        ibBack.setOnClickListener {
            activity?.onBackPressed()
        }

        ibMore.setOnClickListener {
            ViewUtils.hideSoftKeyboard(mActivity)
            mapVM.clearSearchResults()

            // The 50 ms delay lets the layout pass from hiding the keyboard, which hides the menu,
            // run before the menu is shown.
            Handler().postDelayed({ showOptionsMenu() }, 50)
        }

        // Searching from the current location turns on both automatic stop search and camera
        // fitting.
        llCurrentLocation.setOnClickListener {
            hideOptionsMenu()
            MapViewModel.shouldSearchStops = true
            mapVM.shouldBoundStops = true
            hideButtonSearchThisArea()

            retrieveLastKnownLocation()
        }

        llFilters.setOnClickListener {
            hideOptionsMenu()
            showFilterOptions()
        }

        llReportMissingLocation.setOnClickListener {
            hideOptionsMenu()
            showMissingLocation()
        }

        // Stays hidden until the filters observer reveals it after cleanFilters succeeds.
        llFilters.visibility = View.GONE
        cvMoreOptions.visibility = if (mapVM.moreOptionsOpen) View.VISIBLE else View.GONE
    }

    private fun showButtonSearchThisArea() {
        bSearchThisArea.showFadeIn()
        mapVM.isSearchThisAreaVisible = true
    }

    // Opens the filters screen over the container with slide animations and turns off automatic
    // stop search meanwhile.
    private fun showFilterOptions() {
        MapViewModel.shouldSearchStops = false

        FragmentUtils.getInstance().pushFragmentWithAnimation(
            fragmentManager,
            R.id.rlContainer,
            this,
            MapStopFiltersFragment(),
            intArrayOf(
                R.anim.slide_fragment_up_in,
                R.anim.slide_fragment_up_out,
                R.anim.slide_fragment_down_in,
                R.anim.slide_fragment_down_out
            )
        )
    }

    private fun showMissingLocation() {
        // Only opens once filters are loaded; it receives the camera target, zoom and filters, and
        // map-move handling and automatic search are turned off while it is open.
        mapVM.mapFiltersLiveData.value?.let { filters ->
            val frag = MapMissingLocationFragment.newInstance(map.cameraPosition.target, map.cameraPosition.zoom, filters)

            locationVM.shouldHandleMapMove = false
            MapViewModel.shouldSearchStops = false

            FragmentUtils.getInstance().pushFragment(
                fragmentManager,
                R.id.rlContainer,
                this,
                frag,
                "MapMissingLocationFragment"
            )
        }
    }

    internal fun showOptionsMenu() {
        cvMoreOptions.visibility = View.VISIBLE
        mapVM.moreOptionsOpen = true
    }

    // Shows the loader with the "retrieving map filters" text; the filters loading observer hides
    // it.
    private fun showProgressBarRetrievingMapFilters() {
        compTextLoader.visibility = View.VISIBLE
        compTextLoader.findViewById<TextView>(R.id.tvText).text =
                getString(R.string.retrieving_map_filters)
    }

    companion object
}
