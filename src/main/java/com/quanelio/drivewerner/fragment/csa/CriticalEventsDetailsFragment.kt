/*
 * Shows one critical driving event as a map with a marker at the event location and a list of
 * label/value rows. onCreate copies the fragment arguments (title, event id, event type) into the
 * view model. onViewCreated sets up the toolbar, map, observers and list. Once the map is ready,
 * the view model is asked to fetch the details. The details observer fills the adapter and hands
 * the location to locationVM, and the overridden handleLocationToMoveTo then centers the map and
 * drops the marker.
 */
package com.quanelio.drivewerner.fragment.csa

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.VolleyError
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.adapter.CriticalEventsDetailsRecyclerViewAdapter
import com.quanelio.drivewerner.fragment.BaseMapFragment
import com.quanelio.drivewerner.helper.DateUtils
import com.quanelio.drivewerner.helper.ViewUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.model.safety.CriticalEventDetails
import com.quanelio.drivewerner.model.safety.CriticalEventDetailsItem
import com.quanelio.drivewerner.model.safety.CriticalEventType
import com.quanelio.drivewerner.view.EmptyRecyclerView
import com.quanelio.drivewerner.viewmodel.critical_events.CriticalEventsDetailsViewModel

class CriticalEventsDetailsFragment : BaseMapFragment() {
    /**
     * Assigned in onCreate, so any use before onCreate throws an uninitialized-property exception.
     */
    private lateinit var criticalEventsDetailsVM: CriticalEventsDetailsViewModel

    /**
     * Created once per fragment instance, so it outlives view recreation; populateCriticalEvents
     * clears it before refilling.
     */
    private val mAdapter = CriticalEventsDetailsRecyclerViewAdapter()

    /**
     * The pattern gives an abbreviated month, day, year and 24-hour time; the nullable result is
     * used directly as a row value.
     */
    private fun getDateFormatted(dateToFormat: String): String? {
        val dateFormat = "MMM dd, yyyy HH:mm"
        return DateUtils.getDateForPattern(dateToFormat, dateFormat)
    }

    /**
     * Rebuilds every row from scratch, and the clear keeps a repeated details emission from
     * duplicating rows.
     */
    private fun populateCriticalEvents(details: CriticalEventDetails) {
        val eventType = criticalEventsDetailsVM.eventType
        mAdapter.clear()
        // A null entry is placed at position 0, so the labelled rows start at position 1.
        mAdapter.addItem(null)
        mAdapter.addItem(CriticalEventDetailsItem("Time of Event", getDateFormatted(details.eventLocationDateTime)))
        mAdapter.addItem(CriticalEventDetailsItem("Trip ID", details.tripId))
        mAdapter.addItem(CriticalEventDetailsItem("Origin City", details.segmentOriginCity))
        mAdapter.addItem(CriticalEventDetailsItem("Origin State", details.segmentOriginState))
        mAdapter.addItem(CriticalEventDetailsItem("Destination City", details.segmentDestinationCity))
        mAdapter.addItem(CriticalEventDetailsItem("Destination State", details.segmentDestinationState))
        mAdapter.addItem(CriticalEventDetailsItem("Tractor Number", details.tractorNumber))
        mAdapter.addItem(CriticalEventDetailsItem("Equipment Number", details.trailerNumber))

        // Deceleration and parking-brake rows are left out for FOLLOWING_TIME and LANE_DEPARTURE.
        // For LANE_DEPARTURE, Event Speed follows Equipment Number, and the two lane-departure
        // rows follow Tractor Status.
        if (eventType != CriticalEventType.FOLLOWING_TIME && eventType != CriticalEventType.LANE_DEPARTURE) {
            mAdapter.addItem(CriticalEventDetailsItem("Deceleration Rate", details.decelerationRate))
        }
        mAdapter.addItem(CriticalEventDetailsItem("Event Speed", details.eventSpeed))

        if (eventType != CriticalEventType.FOLLOWING_TIME && eventType != CriticalEventType.LANE_DEPARTURE) {
            mAdapter.addItem(CriticalEventDetailsItem("Parking Brake Status", details.parkingBrakeEngaged))
        }
        mAdapter.addItem(CriticalEventDetailsItem("Tractor Status", details.tractorStatusCode))

        if (eventType == CriticalEventType.LANE_DEPARTURE) {
            mAdapter.addItem(CriticalEventDetailsItem("Lane Departure Count", details.laneDepartureCount))
            mAdapter.addItem(CriticalEventDetailsItem("Lane Departure Seconds", details.laneDepartureSeconds))
        }

        // Only STABILITY_CONTROL adds the rollover count, placed before the Driver and Event ID
        // rows that every type ends with.
        if (eventType == CriticalEventType.STABILITY_CONTROL) {
            mAdapter.addItem(CriticalEventDetailsItem("Rollover Stability Count", details.rolloverStabilityCount))
        }

        mAdapter.addItem(CriticalEventDetailsItem("Driver", details.driverName))
        mAdapter.addItem(CriticalEventDetailsItem("Event ID", details.eventId))
        mAdapter.notifyDataSetChanged()
    }

    private fun setupObservers() {
        // Bound to viewLifecycleOwner so observers are removed with the view and re-added on the
        // next onViewCreated; a null value is ignored.
        criticalEventsDetailsVM.eventDetailsLiveData.observe(viewLifecycleOwner, Observer { details: CriticalEventDetails? ->
            if (details != null) {
                handleRetrievedEvent(details)
            }
        })
        // Errors are only logged; the list keeps whatever rows it had, or the empty view.
        criticalEventsDetailsVM.eventDetailsErrorLiveData.observe(viewLifecycleOwner, Observer<VolleyError> { error ->
            WLog.e(TAG, error.message)
        })
        criticalEventsDetailsVM.eventDetailsLoadingLiveData.observe(viewLifecycleOwner, Observer<Boolean> { isLoading ->
            if (isLoading) {
                showProgressDialog()
            } else {
                dismissProgressDialog()
            }
        })
    }

    /**
     * populateCriticalEvents already notifies the adapter, so the second notify only redraws
     * again.
     */
    private fun handleRetrievedEvent(details: CriticalEventDetails) {
        populateCriticalEvents(details)
        mAdapter.notifyDataSetChanged()

        // The coordinates are converted to Double for LatLng before being handed to locationVM.
        locationVM.setLocationToMoveTo(LatLng(details.eventLocation.latitude.toDouble(),
                details.eventLocation.longitude.toDouble()))
    }

    /**
     * Fetching waits for the map so the marker for the event location can be placed on a ready
     * map.
     */
    override fun handleMapReady() {
        criticalEventsDetailsVM.retrieveEventDetails()
    }

    override fun handleLocationToMoveTo(locationToAddMarker: LatLng, zoomLevel: Float) {
        // The zoomLevel argument is ignored; the map always zooms to 10.
        moveMapToLocation(locationToAddMarker, 10f)
        addMarker(locationToAddMarker)
    }

    private fun addMarker(location: LatLng) {
        // Converts 2 dp to pixels, truncated by toInt; at a density of 3.0 this gives 6 px.
        val twoDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2F, resources.displayMetrics).toInt()

        val alert = ViewUtils.getMarkerBitmapFromView(mActivity, R.drawable.ic_alert, twoDp, ContextCompat.getColor(mActivity, R.color.primary_gold))

        val markerDescriptor = BitmapDescriptorFactory.fromBitmap(alert)
        val marker = MarkerOptions()
        // Anchor (0.5, 1) puts the bottom-center of the icon on the location.
        marker.position(location).icon(markerDescriptor).anchor(0.5f, 1f)

        map.addMarker(marker)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so the same view model instance is returned after a
        // configuration change.
        criticalEventsDetailsVM = ViewModelProviders.of(this).get(CriticalEventsDetailsViewModel::class.java)
        // With no arguments, the view model keeps its own defaults for title, id and type.
        arguments?.apply {
            val title = getString("title", "")
            criticalEventsDetailsVM.title = title

            // A missing id becomes 0.
            val eventId = getInt("event_id", 0)
            criticalEventsDetailsVM.setEventId(eventId)

            // A missing or non-CriticalEventType value falls back to OTHER.
            val eventType = getSerializable("event_type") as? CriticalEventType
            criticalEventsDetailsVM.eventType = eventType ?: CriticalEventType.OTHER
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_critial_events_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view, criticalEventsDetailsVM.title)
        setupMapView(view.findViewById(R.id.mvMap), savedInstanceState)
        // Observers are registered here rather than in onCreate because they use
        // viewLifecycleOwner, which exists only once the view is created.
        setupObservers()
        initViews()
    }

    private fun initViews() {
        // The empty view is linked to the list before the adapter is attached.
        requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView).setEmptyView(requireView().findViewById(R.id.ll_empty_view))
        requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity)
        requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView).adapter = mAdapter

        mAdapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        val TAG: String = WLog.makeLogTag(CriticalEventsDetailsFragment::class.java)
    }
}
