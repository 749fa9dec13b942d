/*
 * Lists the driver's past loads with pull-to-refresh, using a LoadsHistoryViewModel scoped to this
 * fragment. onViewCreated builds the RecyclerView and its adapter, subscribes to three LiveData
 * streams tied to the view lifecycle, and then starts a retrieval. The loads stream rebuilds the
 * adapter rows, the error stream shows a message dialog, and the busy stream toggles the progress
 * dialog and stops the refresh spinner. Tapping a row looks up the load by position in the
 * ViewModel's current list and pushes a LoadsSingleLoadFragment holding it.
 */
package com.quanelio.drivewerner.fragment.loads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.VolleyError
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.adapter.LoadsHistoryRecyclerViewAdapter
import com.quanelio.drivewerner.adapter.SimpleDividerItemDecoration
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.helper.dialog_alerts.SimpleMessageDialogFragment
import com.quanelio.drivewerner.model.loads.Load
import com.quanelio.drivewerner.model.loads.items.LoadsHistoryItem
import com.quanelio.drivewerner.viewmodel.loads.LoadsHistoryViewModel

import kotlinx.android.synthetic.main.fragment_recycler_view_no_toolbar.*

class LoadsHistoryFragment : BaseFragment() {

    // Created in onCreate and scoped to this fragment, so its data outlives view recreation.
    private lateinit var loadsHistoryVM: LoadsHistoryViewModel

    // Rows are cleared and then appended in list order, so row i always matches loads[i], which
    // the click listener relies on. If the adapter is of another type, nothing is updated.
    private fun populateLoadsHistoryAdapterItems(loads: List<Load>) {
        val adapter = recyclerView.adapter as? LoadsHistoryRecyclerViewAdapter
        if (adapter != null) {
            adapter.clear()

            for (load in loads) {
                val loadItem = LoadsHistoryItem(load)
                adapter.addItem(loadItem)
            }
        }
    }

    private fun setupLoadsHistoryObservables() {
        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // a new onViewCreated does not stack duplicates.
        loadsHistoryVM.getLoadsHistoryLiveData().observe(viewLifecycleOwner, Observer { loads -> populateLoadsHistoryAdapterItems(loads) })

        loadsHistoryVM.getLoadsHistoryErrorLiveData().observe(viewLifecycleOwner, Observer<VolleyError> { volleyError ->
            val dialog: DialogFragment = SimpleMessageDialogFragment.newInstance(
                    volleyError.message ?: "Unknown VolleyError",
                    getString(R.string.generic_error_title))
            // The message falls back to "Unknown VolleyError" when the error has none. The dialog
            // is shown on the activity's fragment manager with an empty tag.
            dialog.show(activity?.supportFragmentManager, "")
        })

        loadsHistoryVM.getLoadsHistoryRetrievingLiveData().observe(viewLifecycleOwner, Observer { isBusy ->
            if (isBusy) {
                showProgressDialog()
            } else {
                dismissProgressDialog()
                // The swipe spinner is only stopped when the busy flag turns false, so a refresh
                // ends with either the data or the error dialog.
                val swipeRefreshLayout = srlRefresh
                swipeRefreshLayout.isRefreshing = false
            }
        })
    }

    private fun setupRecyclerView() {
        val adapter = LoadsHistoryRecyclerViewAdapter()
        recyclerView.setEmptyView(emptyView)
        val divider = SimpleDividerItemDecoration(mActivity, true)
        recyclerView.addItemDecoration(divider)
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        recyclerView.adapter = adapter
        recyclerView.setEmptyViewMessage(
                getString(R.string.loads_empty_history_message),
                getString(R.string.loads_empty_history_message_header)
        )
        adapter.setRowOnItemClickListener(object : LoadsHistoryRecyclerViewAdapter.OnRowClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The load is read from the ViewModel's list rather than from the adapter, which
                // works because rows mirror that list by index. If no value has been posted yet,
                // load is null.
                val load = loadsHistoryVM.getLoadsHistoryLiveData().value?.get(position)
                val fragment = LoadsSingleLoadFragment()
                fragment.selectedLoad = load
                FragmentUtils.getInstance()
                        .pushFragment(
                                mActivity.supportFragmentManager,
                                R.id.frame,
                                this@LoadsHistoryFragment,
                                fragment,
                                "SingleLoad"
                        )
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders.of(this) ties the ViewModel to this fragment, not to the activity, so
        // other screens do not share this history.
        loadsHistoryVM = ViewModelProviders.of(this)
                .get(LoadsHistoryViewModel::class.java)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recycler_view_no_toolbar, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
        // Observers are attached before the first retrieveLoadsHistory call, and retrieval is
        // requested again each time the view is recreated.
        setupLoadsHistoryObservables()

        val swipeRefreshLayout = srlRefresh
        // Pull-to-refresh repeats the retrieval, and the busy observer clears the spinner once it
        // finishes.
        swipeRefreshLayout.setOnRefreshListener { loadsHistoryVM.retrieveLoadsHistory() }

        loadsHistoryVM.retrieveLoadsHistory()
    }

    companion object {
        private val TAG = WLog.makeLogTag(LoadsHistoryFragment::class.java)
    }
}
