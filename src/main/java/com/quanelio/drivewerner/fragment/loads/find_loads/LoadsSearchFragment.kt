/*
 * Lists recommended loads for the driver and opens their details when a row is tapped.
 * onCreateView tracks a display event, finds the views, wires up the adapter and then calls
 * setupViewModel. setupViewModel registers observers on the activity-scoped LoadsSearchViewModel
 * for loads, fetch errors and the fetching flag, and only then starts fetchLoads, so whatever the
 * fetch produces reaches those observers. A tapped row's load is stored in the activity-scoped
 * LoadsSearchDetailsViewModel, which LoadsSearchDetailsFragment reads from the same activity. The
 * fetching flag and the adapter's item count decide whether the list or the empty group is
 * visible.
 */
package com.quanelio.drivewerner.fragment.loads.find_loads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.MainActivity
import com.quanelio.drivewerner.adapter.find_loads.LoadsSearchRecyclerViewAdapter
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.AlertDialogUtils
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.IntentHelper
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils
import com.quanelio.drivewerner.model.analytics.Event
import com.quanelio.drivewerner.model.loads.RecommendedLoad
import com.quanelio.drivewerner.viewmodel.loads.LoadsSearchDetailsViewModel
import com.quanelio.drivewerner.viewmodel.loads.LoadsSearchViewModel

class LoadsSearchFragment : BaseFragment() {

    companion object {
        private val LOG_TAG = WLog.makeLogTag(LoadsSearchFragment::class.java)
    }

    private lateinit var emptySearchGroup: Group
    private lateinit var recyclerView: RecyclerView

    private var adapter = LoadsSearchRecyclerViewAdapter()

    /**
     * Assigned only in setupViewModel, and only when an activity is present. Row clicks depend on
     * it being set.
     */
    private lateinit var detailsViewModel: LoadsSearchDetailsViewModel
    private lateinit var viewModel: LoadsSearchViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_loads_search, container, false)

        val eventFieldUpdateHomePosition = Event("Load Summary Displayed", "UX", "")
        eventFieldUpdateHomePosition.action = "load_summary"
        AnalyticsUtils.getInstance().trackEvent(eventFieldUpdateHomePosition)

        setupView(view)

        setupViewModel()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupView(view: View) {
        setupToolbar(view, getString(R.string.fragment_title_loads_search))

        emptySearchGroup = view.findViewById(R.id.gLoadsSearchEmpty)
        recyclerView = view.findViewById(R.id.rvLoadsSearchResults)

        setupRecyclerView()

        view.findViewById<Button>(R.id.btn_call).apply {
            setOnClickListener {
                val eventFieldUpdateHomePosition = Event("Call Fleet Manager Clicked in Load Selection Screen", "UX", "")
                eventFieldUpdateHomePosition.action = "load_search_call_fleet_manager"
                AnalyticsUtils.getInstance().trackEvent(eventFieldUpdateHomePosition)
                // The host activity must be a MainActivity for this cast to succeed. The number
                // dialled is the current user's fleet manager's phone number.
                val currentUserProfile = (mActivity as MainActivity).currentUserProfile
                val fleetManagerNumber = currentUserProfile.fleetManager.phoneNumber
                IntentHelper.makePhoneCall(this@LoadsSearchFragment.context, fleetManagerNumber)
            }
        }
    }

    private fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        adapter.setRowOnItemClickListener(object : LoadsSearchRecyclerViewAdapter.OnRowClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The position is the adapter row index, so the first row is logged as 0.
                val params = mapOf("row_index" to position)
                val event = Event("Row Selected", "UX", "", params)
                event.action = "load_selected"
                AnalyticsUtils.getInstance().trackEvent(event)

                // The load is stored before the push, because the details fragment reads
                // selectedLoad in its own onCreateView.
                detailsViewModel.selectedLoad = adapter.getItem(position)
                // show details
                FragmentUtils.getInstance().pushFragment(mActivity.supportFragmentManager,
                        R.id.fragment_container, this@LoadsSearchFragment, LoadsSearchDetailsFragment(), "LoadsSearchDetails")
            }
        })
    }

    private fun setupViewModel() {
        val parentActivity = activity
        if (parentActivity != null) {
            viewModel = ViewModelProviders.of(parentActivity).get(LoadsSearchViewModel::class.java)
            detailsViewModel = ViewModelProviders.of(parentActivity).get(LoadsSearchDetailsViewModel::class.java)
            /* --- Observables Start --- */
            viewModel.loads().observe(viewLifecycleOwner, Observer<List<RecommendedLoad>> { loads: List<RecommendedLoad> ->
                adapter.setItems(loads)
            })

            // The alert shows the view model's message under the generic error title. Clearing the
            // error afterwards stops it from being shown again when a new view observes the
            // LiveData.
            viewModel.loadsFetchError().observe(viewLifecycleOwner, Observer<String?> {
                it?.let { errorMessage ->
                    AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title),
                            errorMessage, this@LoadsSearchFragment.mActivity)
                    viewModel.clearLoadsFetchError()
                }
            })

            // Every change of the fetching flag switches between the loading and settled layouts.
            viewModel.isFetchingLoads().observe(viewLifecycleOwner, Observer<Boolean> { isFetching ->
                if (isFetching) {
                    enterLoadingState()
                } else {
                    leaveLoadingState()
                }
            })
            /* --- Observables End --- */
            viewModel.fetchLoads(mApplication)

        } else {
            // Without an activity there is no view model and no fetch, so the empty message is
            // shown straight away.
            switchToEmptyState()
        }
    }

    private fun switchToEmptyState() {
        emptySearchGroup.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    /**
     * Hides both the list and the empty message while the progress dialog is up, so neither stale
     * rows nor a false empty state show underneath it.
     */
    private fun enterLoadingState() {
        showProgressDialog()
        emptySearchGroup.visibility = View.GONE
        recyclerView.visibility = View.GONE
    }

    private fun leaveLoadingState() {
        dismissProgressDialog()
        // Uses the item count at the moment fetching ends. For example, 3 loads show the list,
        // while 0 loads show the empty group with its call button.
        if (adapter.itemCount > 0) {
            emptySearchGroup.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        } else {
            switchToEmptyState()
        }
    }
}
