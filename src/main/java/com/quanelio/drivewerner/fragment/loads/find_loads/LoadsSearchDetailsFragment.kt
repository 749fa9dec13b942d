/*
 * Shows the details of the load picked on the search screen and lets the driver ask to be assigned
 * to it. The load is read from a LoadsSearchDetailsViewModel scoped to the activity, so it is the
 * same instance the search list writes to. The load is passed to the adapter together with a
 * callback that asks that view model to select the load. The fragment then observes the view
 * model's result, error and in-progress LiveData. Each result or error is tracked in analytics,
 * shown in an alert and then cleared in the view model.
 */
package com.quanelio.drivewerner.fragment.loads.find_loads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.adapter.find_loads.LoadsSearchDetailsRecyclerViewAdapter
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.AlertDialogUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils
import com.quanelio.drivewerner.helper.lowercase
import com.quanelio.drivewerner.model.analytics.Event
import com.quanelio.drivewerner.model.loads.TripAssignmentStatus
import com.quanelio.drivewerner.viewmodel.loads.LoadsSearchDetailsViewModel

class LoadsSearchDetailsFragment : BaseFragment() {

    /**
     * Created with the fragment and given its load in setupViewModel, which runs before
     * setUpRecyclerView attaches it to the list.
     */
    private var loadDetailsAdapter = LoadsSearchDetailsRecyclerViewAdapter()

    private lateinit var rvLoadsSearchDetails: RecyclerView

    companion object {
        private val LOG_TAG = WLog.makeLogTag(LoadsSearchDetailsFragment::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_loads_search_details, container, false)


        setupToolbar(view, getString(R.string.fragment_title_loads_search_details))
        findViews(view)
        setupViewModel()
        setUpRecyclerView()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun findViews(view: View) {
        rvLoadsSearchDetails = view.findViewById(R.id.rvLoadsSearchDetails)
    }

    /**
     * Passed to the adapter as the action for choosing this load. It fetches the activity-scoped
     * view model, which is the same instance the observers below watch, so the outcome of the
     * request reaches them. It does nothing if the fragment is no longer attached to an activity.
     */
    private val selectLoadForAssignment: () -> Unit = {
        activity?.apply {
            val selectLoadDetailsViewModel = ViewModelProviders.of(this).get(LoadsSearchDetailsViewModel::class.java)
            selectLoadDetailsViewModel.selectLoad(mApplication)
        }
    }

    private fun setUpRecyclerView() {
        rvLoadsSearchDetails.layoutManager = LinearLayoutManager(context)
        rvLoadsSearchDetails.adapter = loadDetailsAdapter
    }

    private fun setupViewModel() {
        activity?.apply {
            val loadsSearchDetailsViewModel = ViewModelProviders.of(this).get(LoadsSearchDetailsViewModel::class.java)

            val selectedLoad = loadsSearchDetailsViewModel.selectedLoad
            // With no stored load the adapter gets no data or click action, so the details list
            // stays as the adapter's default.
            if (selectedLoad != null) {
                loadDetailsAdapter.setLoadOnClickAndPermissions(selectedLoad, selectLoadForAssignment)
            }

            /* --- Observables Start --- */
            loadsSearchDetailsViewModel.status().observe(this@LoadsSearchDetailsFragment, Observer<TripAssignmentStatus?> {
                it?.let { tripAssignmentStatus ->
                    val selectingLoadType = loadsSearchDetailsViewModel.selectingLoadType.type
                    // For a selecting-load type T, the category reads "T Load Selection - Trip
                    // Assignment Request" and the action is built from T.lowercase() followed by
                    // "_load_selection_assignment_response".
                    val eventCategory = "$selectingLoadType Load Selection - Trip Assignment Request"
                    val event = Event(eventCategory, "UX", "")
                    event.action = "${selectingLoadType.lowercase()}_load_selection_assignment_response"
                    event.params = mapOf("success" to tripAssignmentStatus.status)
                    AnalyticsUtils.getInstance().trackEvent(event)

                    AlertDialogUtils.showAlertMessage(tripAssignmentStatus.message, this@LoadsSearchDetailsFragment.mActivity)

                    // LiveData hands its latest value to any new observer, so without clearing,
                    // the alert and the analytics event would repeat when the view is rebuilt. The
                    // null check above skips values that have been emptied this way.
                    loadsSearchDetailsViewModel.clearStatus()
                }
            })

            loadsSearchDetailsViewModel.loadSelectionError().observe(this@LoadsSearchDetailsFragment, Observer<Pair<Int, String?>?> {
                it?.let { errorPair ->
                    val selectingLoadType = loadsSearchDetailsViewModel.selectingLoadType.type
                    val eventCategory = "$selectingLoadType Load Selection - Trip Assignment Error"
                    val event = Event(eventCategory, "UX", "")
                    event.action = "${selectingLoadType.lowercase()}_load_selection_assignment_error"
                    // The first value of the pair is the error code and the second is the message.
                    // A null message is sent as an empty string.
                    event.params = mutableMapOf("error" to errorPair.first, "error message" to (errorPair.second ?: ""))
                    AnalyticsUtils.getInstance().trackEvent(event)
                    // The driver always sees the generic selection-failed text, while the detailed
                    // message goes only to analytics.
                    AlertDialogUtils.showAlertMessage(this@LoadsSearchDetailsFragment.getString(R.string.selection_failed), this@LoadsSearchDetailsFragment.mActivity)
                    loadsSearchDetailsViewModel.clearLoadSelectionError()
                }
            })

            // Keeps the progress dialog up for as long as the view model reports that a selection
            // request is running.
            loadsSearchDetailsViewModel.isSelectingLoad().observe(this@LoadsSearchDetailsFragment, Observer<Boolean> {
                if (it) {
                    showProgressDialog()
                } else {
                    dismissProgressDialog()
                }
            })
            /* --- Observables End --- */
        }
    }
}
