/*
 * Shows the list of critical events loaded by CriticalEventsViewModel and opens a detail screen
 * when a row is tapped. onCreate gets the view model, and onViewCreated then registers the
 * observers, sets up the recycler view and asks the view model to load events. Each list emission
 * rebuilds the adapter rows. A row tap reads the same live data list by position to build the
 * arguments for the detail fragment. The error and loading streams control the progress dialog and
 * an error alert.
 */
package com.quanelio.drivewerner.fragment.csa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.adapter.CriticalEventsRecyclerViewAdapter
import com.quanelio.drivewerner.adapter.SimpleDividerItemDecoration
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.AlertDialogUtils
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.helper.WernerUtils
import com.quanelio.drivewerner.model.safety.CriticalEvent
import com.quanelio.drivewerner.model.safety.CriticalEventItem
import com.quanelio.drivewerner.viewmodel.critical_events.CriticalEventsViewModel

import kotlinx.android.synthetic.main.fragment_critial_events.*

class CriticalEventsFragment : BaseFragment() {
    companion object {
        private val TAG = WLog.makeLogTag(CriticalEventsFragment::class.java)
    }
    // Created once per fragment instance, so it outlives view recreation. populateCriticalEvents
    // replaces its rows on every list emission.
    private val mAdapter = CriticalEventsRecyclerViewAdapter()

    // Assigned in onCreate. setupObservers and the row click listener both need it, so they must
    // run after onCreate.
    private lateinit var criticalEventsVM: CriticalEventsViewModel

    private fun initViews() {
        recyclerView.setEmptyView(ll_empty_view)
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        recyclerView.addItemDecoration(
            SimpleDividerItemDecoration(
                mActivity,
                true
            )
        )
        mAdapter.setRowOnItemClickListener(object : CriticalEventsRecyclerViewAdapter.OnRowClickListener {
            override fun onItemClick(pos: Int) {
                // The tapped position indexes the view model's list directly, which works only
                // because populateCriticalEvents adds one row per event in list order. If the list
                // value is null, the tap does nothing.
                val criticalEvent = criticalEventsVM.eventsLiveData.value?.get(pos)
                criticalEvent?.let {
                    val cefFragment = CriticalEventsDetailsFragment().apply {
                        // The detail screen gets the title, the id, and a type that WernerUtils
                        // derives from the event code.
                        arguments = bundleOf(
                            "title" to criticalEvent.eventName,
                            "event_id" to criticalEvent.eventId,
                            "event_type" to WernerUtils.getCriticalEventType(criticalEvent.eventCode))
                    }
                    FragmentUtils.getInstance().pushFragment(mActivity.supportFragmentManager, R.id.fragment_container, this@CriticalEventsFragment, cefFragment)
                }

            }
        })
        recyclerView.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
    }


    private fun populateCriticalEvents(criticalEvents: List<CriticalEvent>) {
        // Clearing first makes each emission replace the rows instead of appending to them. Each
        // event becomes one row, with its formatted date shown as the duration text.
        mAdapter.clear()
        criticalEvents.forEach {
            mAdapter.addCriticalEvent(
                CriticalEventItem(
                    eventName = it.eventName,
                    eventCustomDuration = it.eventDateFormatted
                )
            )
        }
        mAdapter.notifyDataSetChanged()
    }


    private fun setupObservers() {
        criticalEventsVM.eventsLiveData.observe(viewLifecycleOwner, Observer {
            // Null emissions are ignored, so the previous rows stay on screen.
            it?.let {
                populateCriticalEvents(it)
            }
        })
        criticalEventsVM.eventsErrorLiveData.observe(viewLifecycleOwner, Observer {
            // The progress dialog is dismissed on every error, whatever the loading stream
            // reports.
            dismissProgressDialog()
            // The cast requires the parent to be a PerformanceFragment. The alert appears only
            // when the parent's currentPosition is 1 and the view model's alreadyOnDialogShowing
            // flag is false. The error is logged in every case.
            if ((parentFragment as PerformanceFragment).currentPosition == 1 &&
                !criticalEventsVM.alreadyOnDialogShowing)
                AlertDialogUtils.showAlertMessage(
                    getString(R.string.generic_error_title),
                    it?.message,
                    context
                )
            WLog.e(TAG, it.message)
        })
        criticalEventsVM.eventsLoadingLiveData.observe(viewLifecycleOwner, Observer {
            if (it)
                showProgressDialog()
            else
                dismissProgressDialog()
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it survives view
        // recreation and configuration changes.
        criticalEventsVM = ViewModelProviders.of(this)[CriticalEventsViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_critial_events, null, false)

        return rootView
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(view)

        // Observers are registered before the adapter is attached, and retrieveEvents runs every
        // time the view is created.
        setupObservers()
        initViews()

        criticalEventsVM.retrieveEvents()
    }
}
