/*
 * Shows the load returned by AssignedLoadViewModel as labelled rows in a recycler view with
 * pull-to-refresh. onCreate gets the view model, and onViewCreated builds the list and adapter,
 * subscribes to the view model's LiveData and then asks for a retrieval; each pull asks again.
 * Each non-null load rebuilds the rows from the first stop of its first trip segment. The loading
 * flag drives the progress dialog and refresh spinner, and pull-to-refresh is enabled only while
 * the fragment is resumed.
 */
package com.quanelio.drivewerner.fragment.loads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.adapter.LoadsAssignedRecyclerViewAdapter
import com.quanelio.drivewerner.adapter.SimpleDividerItemDecoration
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.DateUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.model.loads.AssignedLoadItem
import com.quanelio.drivewerner.model.loads.Load
import com.quanelio.drivewerner.model.loads.LoadStop
import com.quanelio.drivewerner.model.loads.TripSegment
import com.quanelio.drivewerner.view.EmptyRecyclerView
import com.quanelio.drivewerner.viewmodel.loads.AssignedLoadViewModel

class LoadsAssignedFragment : BaseFragment() {

    companion object {
        private val TAG = WLog.makeLogTag(LoadsAssignedFragment::class.java)
    }

    private lateinit var assignedLoadVM: AssignedLoadViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the fragment, so the view model outlives view recreation and the view-scoped
        // observers simply reattach to it.
        assignedLoadVM = ViewModelProviders.of(this).get(AssignedLoadViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_loads_assigned, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Disabling here and re-enabling in onResume keeps pull-to-refresh active only while
        // resumed.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlAssignedLoad).isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlAssignedLoad).isEnabled = true
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlAssignedLoad).isEnabled = false
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before the observers, because populateItems reads the adapter set here; without
        // it the safe cast yields null and no rows appear.
        setupRecyclerView()

        setupAssignedLoadObservables()

        requireView().findViewById<SwipeRefreshLayout>(R.id.srlAssignedLoad).setOnRefreshListener {
            assignedLoadVM.retrieveAssignedLoad()
        }


        // Called after the observers are registered, so the first result reaches populateItems.
        assignedLoadVM.retrieveAssignedLoad()
    }



    private fun setupAssignedLoadObservables() {
        // Tied to viewLifecycleOwner, so callbacks stop when the view is destroyed and requireView
        // inside them has a view. A header hidden here is made visible again by populateItems when
        // the load has a first stop.
        assignedLoadVM.getAssignedLoadLiveData().observe(viewLifecycleOwner, Observer { load ->
            if (null != load) {
                // Check if it is a streamline load
                if (!load.tripCustomer.isStreamline) {
                    // If not, hide the header
                    requireView().findViewById<LinearLayout>(R.id.llHeader).visibility = View.GONE
                }
                populateItems(load)
            }

        })
        assignedLoadVM.getAssignedLoadErrorLiveData().observe(viewLifecycleOwner, Observer { error ->

        })

        // Only true shows the dialog; false or null dismisses both the dialog and the refresh
        // spinner.
        assignedLoadVM.getAssignedLoadRetrievingLiveData().observe(viewLifecycleOwner, Observer { loading ->
            if(loading == true) {
                showProgressDialog()
            } else {
                dismissRefresh()
            }
        })

    }

    private fun populateItems(load: Load) {
        // If the adapter is missing or of another type, the safe cast gives null and the load is
        // ignored.
        val adapterAssigned = requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView).adapter as? LoadsAssignedRecyclerViewAdapter

        adapterAssigned?.let {
            // Clearing first stops rows from piling up on each refresh; a load without segments or
            // stops leaves the list empty, so the empty view shows.
            it.clearItems()
            // Get the first stop
            if (load.tripSegments.size > 0 && (load.tripSegments[0] as TripSegment).loadStops != null && (load.tripSegments[0] as TripSegment).loadStops.isNotEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.llHeader).visibility = View.VISIBLE
                val firstStop = (load.tripSegments[0] as TripSegment).loadStops[0] as LoadStop
                it.addItem(AssignedLoadItem("Trip ID", load.tripID))
                it.addItem(AssignedLoadItem("Customer", firstStop.stopLocation.locationName))
                it.addItem(AssignedLoadItem("Location", firstStop.stopLocation.address.cityState))
                // This row also carries the stop's pickup appointment type besides the formatted
                // target time.
                it.addItem(AssignedLoadItem("Pickup", DateUtils.getDateForPattern(firstStop.targetDatetime, "MMMM d, YYYY HH:mm"), firstStop.pickupAppointmentType))
            }

        }
    }

    private fun setupRecyclerView() {
        // The empty view is shown while the adapter has no rows, with the message and header set
        // below.
        requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView).setEmptyView(requireView().findViewById<TextView>(R.id.emptyView))
        requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView).addItemDecoration(SimpleDividerItemDecoration(mActivity, true))
        requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity)
        requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView).adapter = LoadsAssignedRecyclerViewAdapter()
        requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView).setEmptyViewMessage(getString(R.string.loads_empty_not_assigned_message), getString(R.string.loads_empty_not_assigned_message_header))
    }


    /**
     * Clears both the dialog and the pull-to-refresh spinner, whichever started the retrieval.
     */
    private fun dismissRefresh() {
        dismissProgressDialog()
        val srlLoads = requireView().findViewById<SwipeRefreshLayout>(R.id.srlAssignedLoad)
        srlLoads.isRefreshing = false
    }
}
