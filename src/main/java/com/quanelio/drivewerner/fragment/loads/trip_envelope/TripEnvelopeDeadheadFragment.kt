/*
 * Shows the trip envelope's deadhead stops as an editable list and writes user changes back into
 * the shared `tripEnvelope.deadhead`. `initViews` sets up the adapter, then
 * `populateInformationForm` adds one stop row per saved address plus a footer row last. Text edits
 * and delete clicks call `updateDeadhead`, which rebuilds the model list from the adapter's stop
 * rows. `updateFab` shows or hides the add button from the adapter's row count, and the add button
 * inserts a new stop just above the footer.
 */
package com.quanelio.drivewerner.fragment.loads.trip_envelope

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.adapter.TripEnvelopeRecyclerViewAdapter
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.fragment.loads.trip_envelope.TripEnvelopeFragment.Companion.isTripEnvelopeInitialized
import com.quanelio.drivewerner.fragment.loads.trip_envelope.TripEnvelopeFragment.Companion.tripEnvelope
import com.quanelio.drivewerner.helper.KeyboardHelper
import com.quanelio.drivewerner.model.orientation.Address
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeFooterDataSource
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeStopDataSource

class TripEnvelopeDeadheadFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_trip_envelope_recyclerview, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        requireView().findViewById<TextView>(R.id.tvLabel).text = getString(R.string.deadhead_information)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity)
        val adapter = TripEnvelopeRecyclerViewAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Returning here leaves an empty list with no footer and no text-change listener, and
        // leaves the add button without a click handler.
        if (!isTripEnvelopeInitialized()) {
            return
        }
        adapter.notifyDataSetChanged()

        populateInformationForm()

        // RecyclerView keeps up to 100 offscreen row views instead of recycling them, so rows are
        // not rebound while scrolling.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setItemViewCacheSize(100)

        // The text, previous and index arguments are ignored; any edit rewrites the whole deadhead
        // list from the rows.
        adapter.onTextChanged = object : TripEnvelopeRecyclerViewAdapter.OnTextChanged {
            override fun handleTextChange(text: String?, previous: String?, index: Int?) {
                updateDeadhead()
            }
        }

        updateFab()
        requireView().findViewById<FloatingActionButton>(R.id.fab).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {

                KeyboardHelper.hide(view)
                // The new entry's placement is not kept; the next `updateDeadhead` call replaces
                // the whole list with one built from the rows.
                tripEnvelope.deadhead.add(Address())

                // new stop goes right before the footer
                val position = adapter.size() - 1
                val title = getString(R.string.deadhead)
                val city = ""
                val state = ""
                val readOnly = false
                val deleteClickListener = View.OnClickListener {

                    updateDeadhead()
                    updateFab()
                }
                // Example: with 2 stops plus the footer, the size is 3, so position 2 puts the new
                // stop at index 2 and moves the footer to index 3.
                adapter.addItem(position, TripEnvelopeStopDataSource(title, city, state, readOnly, View.VISIBLE, false, deleteClickListener))
                // Example: going from 3 to 4 stops gives 5 rows with the footer, so the button is
                // hidden.
                updateFab()
            }

        })
    }

    private fun populateInformationForm() {
        val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as? TripEnvelopeRecyclerViewAdapter ?: return
        tripEnvelope.deadhead.forEach {

            val title = getString(R.string.deadhead)
            val city = it.getCity()
            val state = it.getState()
            val readOnly = false
            val deleteClickListener = View.OnClickListener {

                updateDeadhead()
                updateFab()
            }
            adapter.addItem(TripEnvelopeStopDataSource(title, city, state, readOnly, View.VISIBLE, deleteClickListener = deleteClickListener))
        }

        val hint = getString(R.string.hint_deadhead)
        // The footer is added last, so `size() - 1` in the click handler is its index.
        adapter.addItem(TripEnvelopeFooterDataSource(hint))
    }

    /**
     * Footer rows are skipped. Only city and state are kept, and the other `Address` fields are
     * set to empty strings.
     */
    internal fun updateDeadhead() {
        val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as? TripEnvelopeRecyclerViewAdapter ?: return
        val list = arrayListOf<Address>()
        adapter.getmDataSource().forEach {

            if (it is TripEnvelopeStopDataSource) {
                list.add(Address("", "", it.city, it.state, ""))
            }
        }
        tripEnvelope.deadhead = list
    }

    /**
     * The count includes the footer row, so the button stays visible only while there are at most
     * 3 stops.
     */
    internal fun updateFab() {
        val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as? TripEnvelopeRecyclerViewAdapter ?: return
        adapter.let {

            val isEligibleToAdd = it.size() < 5
            requireView().findViewById<FloatingActionButton>(R.id.fab).visibility = if (isEligibleToAdd) View.VISIBLE else View.GONE
        }
    }
}
