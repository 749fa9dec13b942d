/*
 * Shows the driver's current load as a list of rows and offers a popup menu of paperwork, pre-trip
 * and scan actions for it. onCreate gets the view model and user profile, and onViewCreated then
 * sets up the adapter, the observers and pull-to-refresh before asking for the load. Each load the
 * view model emits is stored in selectedLoad and rebuilds every row in populateCurrentLoad. Row
 * clicks and menu actions read selectedLoad, so they depend on a load having arrived first.
 */
package com.quanelio.drivewerner.fragment.loads

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellaria.transflodocscan.api.entity.PTCScanResult
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.MainActivity
import com.quanelio.drivewerner.adapter.LoadsCurrentRecyclerViewAdapter
import com.quanelio.drivewerner.fragment.ScanFragment
import com.quanelio.drivewerner.fragment.inspection.InspectionStartFragment
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.StringUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils
import com.quanelio.drivewerner.model.analytics.Event
import com.quanelio.drivewerner.model.loads.LoadModelTrailerReservation
import com.quanelio.drivewerner.model.loads.LoadsBaseItem
import com.quanelio.drivewerner.model.loads.items.LoadsAlertItem
import com.quanelio.drivewerner.model.loads.items.LoadsHeaderItem
import com.quanelio.drivewerner.model.loads.items.LoadsStopItem
import com.quanelio.drivewerner.model.loads.items.LoadsStopsItem
import com.quanelio.drivewerner.model.loads.items.LoadsTrailerReservationItem
import com.quanelio.drivewerner.model.loads.items.LoadsTripIdItem
import com.quanelio.drivewerner.viewmodel.loads.CurrentLoadViewModel
import kotlinx.android.synthetic.main.cardview_loads_menu.view.*
import kotlinx.android.synthetic.main.fragment_loads_current.*

class LoadsCurrentFragment : ScanFragment() {

  private lateinit var currentLoadVM: CurrentLoadViewModel

  // After the base cleanup, removes the scanned-load key from the activity's private preferences;
  // the contains check skips opening an editor when the key is absent.
  override fun cleanPrefs() {
    super.cleanPrefs()
    val sharedPrefs = mActivity.getPreferences(Context.MODE_PRIVATE)
    if (sharedPrefs.contains(SCANNED_LOAD)) {
      sharedPrefs.edit()
          .apply { remove(SCANNED_LOAD) }
          .apply()
    }
  }

  // True only when the activity's intent action is the trailer-reservation map action. The action
  // is then set to an empty string, so the map jump happens once even though this runs on every
  // load emission. Returns false when there is no activity or intent.
  private fun checkActionIsViewOnMap(): Boolean {
    return activity?.run {
      intent?.let {
        val show: Boolean =
            it.action == getString(R.string.action_for_trailer_reservation_map)
        it.action = ""
        show
      } ?: false
    } ?: false
  }

  // Null until setupRecyclerView has installed the adapter, or if the adapter is of another type;
  // callers then do nothing.
  val mAdapter: LoadsCurrentRecyclerViewAdapter?
    get() {
      return recyclerView.adapter as? LoadsCurrentRecyclerViewAdapter
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Scoped to this fragment, so the same view model and its LiveData survive view recreation and
    // configuration changes.
    currentLoadVM = ViewModelProviders
        .of(this).get(CurrentLoadViewModel::class.java)

    TAG = WLog.makeLogTag(LoadsCurrentFragment::class.java)
    // The cast throws if the hosting activity is not a MainActivity.
    mUserProfile = (mActivity as MainActivity).currentUserProfile
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_loads_current, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onViewCreated(
      view: View,
      savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    val eventActionScreenDisplayed =
        Event("Current Loads Screen Displayed", "UX", "")
    eventActionScreenDisplayed.action = "current_loads_screen"
    AnalyticsUtils.getInstance().trackEvent(eventActionScreenDisplayed)

    cvOverlay.setOnTouchListener { _, _ ->
      // close the menu when the overlay is touched, without consuming the event
      closeMenu()
      false
    }
    // The adapter must exist before the observers attach, because populateCurrentLoad goes through
    // mAdapter and would drop the rows if it were null.
    setupRecyclerView()
    setupCurrentLoadObservables()
    // this doesn't fire initially...
    srlCurrentLoad.setOnRefreshListener { currentLoadVM.retrieveCurrentLoad() }
    currentLoadVM.retrieveCurrentLoad()
  }

  // Takes the tractor number from the first segment and the equipment number from the first
  // equipment of that segment's first stop; each missing level leaves an empty string. Nothing
  // happens when selectedLoad is null.
  private fun doPreTrip() {
    selectedLoad?.apply {
      var tractorNumber = ""
      var equipmentNumber = ""
      val tripSegments = tripSegments
      if (tripSegments.size > 0) {
        val segment = tripSegments[0]
        tractorNumber = segment.tractorNumber
        val stops = segment.loadStops
        if (stops.isNotEmpty()) {
          val stop = stops[0]
          //this is where we would get the equipment on segment 1 in scenarios there is multiple segments on a trip.
          val equipments = stop.equipments
          if (equipments.isNotEmpty()) {
            val equipment = stop.getEquipment(0)
            equipmentNumber = equipment.equipmentNumber
          }
        }
      }
      FragmentUtils.getInstance().pushFragment(
          mActivity.supportFragmentManager,
          R.id.flLoadsTabContainer,
          this@LoadsCurrentFragment,
          InspectionStartFragment.newInstance(tripId, equipmentNumber, tractorNumber)
      )
    }
  }

  private fun setupCurrentLoadObservables() {
    // Bound to viewLifecycleOwner, so the observers are removed with the view and not added twice
    // when the view is recreated. A null load still clears selectedLoad and the list, but leaves
    // tripId as it was.
    currentLoadVM.getCurrentLoadLiveData().observe(viewLifecycleOwner, Observer { load ->
      selectedLoad = load
      load?.let { tripId = load.tripID }
      populateCurrentLoad()
    })
    currentLoadVM.getCurrentLoadErrorLiveData().observe(viewLifecycleOwner, Observer { })
    // True shows the progress dialog; false hides both the dialog and the swipe-refresh spinner.
    currentLoadVM.getCurrentLoadRetrievingLiveData().observe(viewLifecycleOwner, Observer { retrieving ->
      if (retrieving) {
        showProgressDialog()
      } else {
        dismissRefresh()
      }
    })
  }

  private fun dismissRefresh() {
    dismissProgressDialog()
    srlCurrentLoad.isRefreshing = false
  }

  override fun handleScanSuccess(result: PTCScanResult) {
    saveConfirmationCode(result)
    showConfirmationPage(result.confirmationNumber, this@LoadsCurrentFragment)
  }

  // Clears the adapter and refills it in this order: a safety alert row if needed (inserted at 0),
  // a trailer reservation row if there is one, then one group row that holds the trip id, the
  // header and every stop.
  private fun populateCurrentLoad() {
    mAdapter?.apply {
      clear()

      selectedLoad?.apply {
        val items = mutableListOf<LoadsBaseItem>()
        if (selectedLoad != null) {
          val loadTripIdItem = LoadsTripIdItem(tripId)
          items.add(loadTripIdItem)
        }
        if (!StringUtils.isNullOrEmpty(shipperOrder)) {
          val header = LoadsHeaderItem(shipperOrder)
          items.add(header)
        }
        //Add the safety alert Item if needed
        var siteSafetyAlertCount = 0
        var previousEquipmentNumber = ""
        for (segmentCount in 0 until tripSegments.size) {
          val stops = tripSegments[segmentCount].loadStops
          val stopsCount = stops.size
          for (stopCount in 0 until stopsCount) {
            // The first stop of each segment is START, the last is END and the rest are MIDDLE.
            // Because index 0 is checked first, a segment with a single stop is START. For three
            // stops this gives START, MIDDLE, END.
            var position = LoadsStopItem.Position.MIDDLE
            if (stopCount == 0) {
              position = LoadsStopItem.Position.START
            } else if (stopCount == stops.size - 1) {
              position = LoadsStopItem.Position.END
            }
            val stop = stops[stopCount]
            val stopsItem = LoadsStopItem(
                stop, position, stopCount, segmentCount,
                tripSegments[segmentCount].segmentNumber
            )
            // Blanks an equipment number equal to the previous stop's number.
            // previousEquipmentNumber is not reset between segments, so this also applies across
            // segment boundaries. For equipment A, A, B the rows show "A", "", "B".
            if (stopsItem.equipmentNumber
                == previousEquipmentNumber
            ) {
              stopsItem.equipmentNumber = ""
            } else {
              previousEquipmentNumber = stopsItem.equipmentNumber
            }

            // Used as a flag: it becomes 1 at the first stop with a safety alert URL and stays 1,
            // so at most one alert row is added.
            siteSafetyAlertCount = if (siteSafetyAlertCount == 0) {
              if (stop.siteSafetyAlertUrl.isNullOrEmpty()) 0 else 1
            } else {
              1
            }
            items.add(stopsItem)
          }
        }

        //add the safety alert if needed
        if (siteSafetyAlertCount > 0) {
          val alertItem: LoadsAlertItem = LoadsAlertItem(getString(R.string.loads_current_safety_alert))
          addItem(alertItem, 0)
        }
        //let's see if we want to show the trailer reservation UI
        var managerPhoneNumber = ""
        // Stays empty when the profile has no fleet manager or the manager has no phone number.
        val maybeManager = mUserProfile.fleetManager
        maybeManager?.apply { phoneNumber?.let { managerPhoneNumber = it } }

        selectedLoad.trailerReservation?.let {
          addItem(
            LoadsTrailerReservationItem(
              managerPhoneNumber,
              it
            )
          )
        }

        val stopsItem = LoadsStopsItem(items)
        addItem(stopsItem)
      }

      // Runs after the rows are rebuilt, so the map fragment opens on top of a filled list. The
      // reservation's null check skips it when the load has no reservation.
      if (checkActionIsViewOnMap()) {
        selectedLoad?.trailerReservation?.let { viewOnMapClickListener?.onItemClick(it) }
      }
    }
  }

  // Binds the menu that was just inflated. Scanning is offered only to customers that are not
  // streamline, and the trip envelope also needs the "trip-envelope" feature. This reads
  // selectedLoad's customer directly.
  private fun setupMenu(view: View) {
    view.llViewPaperwork.setOnClickListener {
      closeMenu()
      doViewScans()
    }

    view.llPreTrip.setOnClickListener {
      closeMenu()
      doPreTrip()
    }

    // Both options are hidden first so that each newly opened menu reflects the current load's
    // customer.
    view.llScanPaperwork.visibility = View.GONE
    view.llGenerateTripEnvelope.visibility = View.GONE

    // scanning options are hidden for streamline customers
    if (!selectedLoad.tripCustomer.isStreamline) {
      view.llScanPaperwork.visibility =
          View.VISIBLE
      view.llScanPaperwork.setOnClickListener {
        closeMenu()
        initiateScan()
      }

      if (MainActivity.hasFeature("trip-envelope")) {
        view.llGenerateTripEnvelope.visibility =
            View.VISIBLE
        view.llGenerateTripEnvelope.setOnClickListener {
          closeMenu()
          initiateTripEnvelopeScan()
        }
      }
    }
  }

  private fun setupRecyclerView() {
    // define an adapter
    val adapter = LoadsCurrentRecyclerViewAdapter()
    // Pushes the reservation's location fragment into the loads tab container with the tag
    // "Trailer Location"; nothing is pushed when the fragment has no activity.
    adapter.viewOnMapClickListener = (object :
        LoadsCurrentRecyclerViewAdapter.OnViewOnMapClickListener {
      override fun onItemClick(loadModelTrailerReservation: LoadModelTrailerReservation) {
        val trailerResrvationLocationFragment =
            TrailerReservationLocationFragment.newInstance(loadModelTrailerReservation)
        activity?.apply {
          FragmentUtils.getInstance().pushFragment(
              supportFragmentManager,
              R.id.flLoadsTabContainer,
              this@LoadsCurrentFragment,
              trailerResrvationLocationFragment,
             "Trailer Location"
          )
        }
      }
    })

    // The empty view and its two messages are shown while the adapter has no rows.
    recyclerView.setEmptyView(emptyView)
    recyclerView.layoutManager = LinearLayoutManager(mActivity)
    recyclerView.adapter = adapter
    recyclerView.setEmptyViewMessage(
        getString(R.string.loads_empty_current_message),
        getString(R.string.loads_empty_current_message_header)
    )
    // segmentIdx and stopIdx are the segmentCount and stopCount given to each LoadsStopItem in
    // populateCurrentLoad, so they index straight back into selectedLoad. The clicked adapter
    // position and item index are stored before onStopClicked runs.
    adapter.stopListener = (object : LoadsCurrentRecyclerViewAdapter.OnRowClickListener {
      override fun onItemClick(
          view: View,
          stopIdx: Int,
          segmentIdx: Int,
          stopAdapterPosition: Int,
          stopItemIdx: Int
      ) {
        val segments = selectedLoad.tripSegments
        val stops = segments[segmentIdx].loadStops
        val stop = stops[stopIdx]

        clickedStopAdapterPosition = stopAdapterPosition
        clickedStopItemIdx = stopItemIdx
        onStopClicked(stop, selectedLoad.tripCustomer.isStreamline, segmentIdx)
      }
    })

    adapter.menuClickListener = (object : LoadsCurrentRecyclerViewAdapter.OnMenuClickListener {
      override fun onItemClick(view: View) {
        // The tapped view's screen coordinates become the anchor for the popup, and the menu is
        // bound again on each tap.
        val location = intArrayOf(0, 0)
        view.getLocationOnScreen(location)
        val point = Point(location[0], location[1])
        val menuView = openMenu(mActivity, point, R.layout.cardview_loads_menu)
        setupMenu(menuView)
      }
    })
  }

  companion object {
    /**
     * Preferences key that cleanPrefs removes.
     */
    private const val SCANNED_LOAD = "load"
  }
}
