package com.quanelio.drivewerner.viewmodel.map

import android.app.Application
import android.content.Context
import android.location.Location

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.VisibleRegion
import com.quanelio.drivewerner.helper.FiltersUtils
import com.quanelio.drivewerner.helper.lowercase
import com.quanelio.drivewerner.model.SingleLiveEvent
import com.quanelio.drivewerner.model.map.MapFilter
import com.quanelio.drivewerner.model.map.MapMarkerInfo
import com.quanelio.drivewerner.model.map.MapTerminalOverlay
import com.quanelio.drivewerner.model.map.Stop
import com.quanelio.drivewerner.model.map.Suggestion
import com.quanelio.drivewerner.repository.map.MapFiltersRepository
import com.quanelio.drivewerner.repository.map.MapStopsRepository
import com.quanelio.drivewerner.repository.map.MapTerminalsOverlaysRepository

class MapViewModel(application: Application) : AndroidViewModel(application) {

    //Map clicked marker (Stop)
    var clickedMarker: MapMarkerInfo? = null

    /**
     * Companion state is shared by every MapViewModel and outlives each one, so these flags last
     * for the process, not the screen.
     */
    companion object {
        //Indicate if the user used the filters Apply button
        var shouldSearchStops = false
        var cleanedFilters = false
    }

    //Searching the stops exactly on map location
    var shouldBoundStops = false

    //Terminal Overlay
    private var currentMapTerminalOverlay: MapTerminalOverlay? = null

    //Indicate if more options (map filters) are open
    var moreOptionsOpen = false

    //Data for "Search This Area" button
    var shouldShowSearchThisArea = false
    var isSearchThisAreaVisible = false

    // Indicates that this is the first time we enter the map after login in
    var firstTimeFiltersRetrieval = true

    //Repositories
    private val mapFiltersRepository = MapFiltersRepository(application)
    private val mapStopsRepository = MapStopsRepository(application)
    private val mapTerminalsOverlaysRepository = MapTerminalsOverlaysRepository.instance

    //Shared prefs
    private val prefs = application.getSharedPreferences("com.quanelio.drivewerner.activity.MapViewActivity", Context.MODE_PRIVATE)

    //Module
    private val shouldExitMapEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()

    //Search field suggestions
    val suggestions = arrayListOf<String>()

    //Stops currently in map
    val markerStopsMap = hashMapOf<String, Stop>()
    val markerStops = arrayListOf<Marker>()

    //Terminal Map overlay currently in map
    private val terminalMapOverlayToShowEvent: SingleLiveEvent<MapTerminalOverlay> =
        SingleLiveEvent()
    val markerTerminalOverlayList = arrayListOf<Marker>()

    //To handle the first time an user enters the map
    private var firstTimeEnter = true

    /**
     * Sets each filter's checked state from the stored preferences, only once
     * Returns true if the filters were already cleaned before
     */
    fun cleanFilters(mapFilters: List<MapFilter>, username: String): Boolean {
        // Preferences are applied only once per process; later calls leave the filters untouched
        // and return true.
        if (cleanedFilters) return cleanedFilters
        for (filter in mapFilters) {
            // The lookup uses the lowercased httpParam together with the username.
            val isFilterEnabled: Boolean = FiltersUtils.getInstance()
                .isFilterEnabled(filter.httpParam.lowercase(), username, prefs)
            filter.checked = isFilterEnabled
        }
        updateFilters(mapFilters)
        cleanedFilters = true
        return false
    }

    /**
     * Clears the current terminal overlay
     */
    private fun cleanOverlay() {
        currentMapTerminalOverlay = null
        // Posts null so observers remove any overlay shown.
        terminalMapOverlayToShowEvent.postValue(currentMapTerminalOverlay)
    }

    /**
     * Clears the stop markers in the map, and the stops in the repository when clearLocalStops is false
     */
    fun clearStops(clearLocalStops: Boolean = true){
        // Removing a Marker takes it off the map; the list is then emptied so removed markers are
        // not kept.
        for (stop in markerStops) {
            stop.remove()
        }
        markerStops.clear()
        if(!clearLocalStops){
            mapStopsRepository.clearStops()
        }
    }

    /**
     * Clears the search results
     */
    fun clearSearchResults(){
        mapStopsRepository.clearSearchResults()
    }

    /**
     * Calculates the distance by the visible region
     */
    private fun distanceByVisibleRegion(visibleRegion: VisibleRegion): Int {
        // Location.distanceBetween writes the distance in meters into value[0].
        val value = FloatArray(1)
        val region = visibleRegion.latLngBounds
        val center = region.center
        val farLeft = visibleRegion.farLeft
        Location.distanceBetween(
            center.latitude,
            center.longitude,
            farLeft.latitude,
            farLeft.longitude,
            value
        )
        // Converts meters to miles, truncated and capped at 250: 100,000 m gives 62, and 500,000 m
        // gives 310, which is capped to 250.
        return Math.min((value[0] * 0.00062137).toInt(), 250)
    }

    /**
     * Uses the filters livedata object to complete the http definition
     * then retrieves the stops with it
     */
    private fun retrieveStops(httpDefinition: HashMap<String, String>) {
        // If the filters have no value yet, no filter parameters are added.
        mapFiltersRepository.mapFiltersLiveData.value?.let {
            for (filter in it) {
                // Fuel stops are always requested; every other filter sends its checked state as
                // "true" or "false".
                httpDefinition[filter.httpParam] = when (filter.httpParam.lowercase()) {
                    "fuelstops" -> "true"
                    else -> filter.checked.toString()
                }
            }
        }
        mapStopsRepository.retrieveStops(httpDefinition)
    }

    /**
     * Searches stops by location
     * Uses the retrieveStops method, just appending by location
     */
    private fun retrieveStopsByLocation(originLatLng: LatLng, visibleRegion: VisibleRegion) {
        val httpDefinition = hashMapOf<String, String>()
        val originPosition = StringBuilder()
        // Sent as "latitude,longitude", e.g. "41.25,-95.93".
        originPosition.append(originLatLng.latitude).append(",").append(originLatLng.longitude)
        httpDefinition["originPosition"] = originPosition.toString()
        httpDefinition["routeBuffer"] = distanceByVisibleRegion(visibleRegion).toString()
        retrieveStops(httpDefinition)
    }

    /**
     * Searches stops by selecting a Suggestion
     * Uses the retrieveStops method, just appending by suggestion
     */
    private fun retrieveStopsBySuggestion(suggestion: Suggestion) {
        val httpDefinition = hashMapOf<String, String>()
        httpDefinition["cityState"] = suggestion.suggestion
        httpDefinition["magicKey"] = suggestion.magicKey
        // Suggestion and zip searches use a fixed buffer of 75 instead of one derived from the
        // visible region.
        httpDefinition["routeBuffer"] = "75"
        retrieveStops(httpDefinition)
    }

    /**
     * Searches stops by zip code
     * Uses the retrieveStops method, just creating the http parameter "originZip"
     */
    private fun retrieveStopsByZipCode(zipCode: String) {
        val httpDefinition = hashMapOf<String, String>()
        httpDefinition["originZip"] = zipCode
        httpDefinition["routeBuffer"] = "75"
        retrieveStops(httpDefinition)
    }

    /**
     * Clears the errors thrown by mapFilters endpoint call
     */
    fun cleanErrors(){
        mapFiltersRepository.cleanErrors()
    }

    /**
     * After clicking exit on module
     */
    fun exitMap() {
        shouldExitMapEvent.postValue(true)
    }

    /**
     * After obtaining the new map location as user stops the movement on the map
     */
    fun handleLocation(location: LatLng, visibleRegion: VisibleRegion) {
        // Only the first location, or one following a filters Apply, queries for stops; other
        // moves reload local stops. shouldSearchStops is shared, so resetting it affects every
        // instance.
        if (firstTimeEnter || shouldSearchStops) {
            retrieveStopsByLocation(location, visibleRegion)
            shouldSearchStops = false
            isSearchThisAreaVisible = false
            firstTimeEnter = false
        } else {
            mapStopsRepository.retrieveLocalStops()
        }
    }

    /**
     * When a suggestion is clicked
     */
    fun handleSearchResultClicked(suggestionIdx: Int){
        // An unknown index searches nothing, but the results are still cleared.
        mapStopsRepository.getSearchResultByIdx(suggestionIdx)?.run {
            shouldShowSearchThisArea = false
            isSearchThisAreaVisible = false
            retrieveStopsBySuggestion(this)
        }
        mapStopsRepository.clearSearchResults()
    }

    /**
     * Searches stops by the given zip code
     */
    fun handleZipCode(zipCode: String) {
        shouldShowSearchThisArea = false
        isSearchThisAreaVisible = false
        retrieveStopsByZipCode(zipCode)
    }

    /**
     * Decides based on the Earth zoom level if should query for overlay objects
     */
    fun handleTerminalMapOverlaysForZoomLevel(latLng: LatLng, mapZoomLevel: Float) {
        //Just do the calculation on greater zoom levels
        if (mapZoomLevel < 15)
            // Zoom below 15 clears any overlay without querying the repository.
            cleanOverlay()
        else {
            val newOverlay = mapTerminalsOverlaysRepository.retrieveTerminalOverlayInLatLng(latLng)
            if (newOverlay != null) {
                if (currentMapTerminalOverlay != newOverlay) {
                    currentMapTerminalOverlay = newOverlay
                }
                // Posted on every qualifying call, even when the overlay is unchanged, so
                // observers may receive the same overlay repeatedly.
                terminalMapOverlayToShowEvent.postValue(currentMapTerminalOverlay)
            } else {
                cleanOverlay()
            }
        }
    }

    /**
     * Retrieves map filters by user id
     */
    fun retrieveMapFilters(userID: String) {
        mapFiltersRepository.retrieveFilters(userID)
    }

    fun retrieveSearchResults(text: String){
        mapStopsRepository.retrieveSearchResults(text)
    }

    fun updateFilters(filters: List<MapFilter>){
        mapFiltersRepository.updateFilters(filters)
    }

    //region LiveData

    val mapFiltersErrorLiveData
        get() = mapFiltersRepository.mapFiltersErrorLiveData

    val mapFiltersIsLoadingLiveData
        get() = mapFiltersRepository.mapFiltersIsLoadingLiveData


    val mapFiltersLiveData
        get() = mapFiltersRepository.mapFiltersLiveData

    val omahaTerminalLatLng
        get() = mapFiltersRepository.omahaTerminalLatLng


    val searchResultsErrorLiveData
        get() = mapStopsRepository.searchResultsErrorLiveData

    val searchResultsLiveData
        get() = mapStopsRepository.searchResultsLiveData

    val shouldExitMapLiveData: LiveData<Boolean>
        get() = shouldExitMapEvent

    val stopsErrorLiveData
        get() = mapStopsRepository.stopsErrorLiveData

    val stopsLiveData
        get() = mapStopsRepository.stopsLiveData

    val stopsRequestInProgressLiveData
        get() = mapStopsRepository.stopsRequestInProgressLiveData

    val terminalMapOverlayToShowLiveData: LiveData<MapTerminalOverlay>
        get() = terminalMapOverlayToShowEvent
    //endregion

}
