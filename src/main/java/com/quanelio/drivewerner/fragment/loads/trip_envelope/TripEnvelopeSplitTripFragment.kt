/*
 * Shows a split-trip form as a list of three rows and keeps the edits in the trip envelope that
 * TripEnvelopeFragment shares. Row 0 is a switch, row 1 is the split origin and row 2 is the split
 * destination. onViewCreated calls initViews, which attaches the adapter and then fills it through
 * populateInformationForm. After that, the switch listener and the text-change callback write user
 * edits back into the shared envelope. Both of those look rows up by fixed positions 0, 1 and 2,
 * so the rows must be added in that order.
 */
package com.quanelio.drivewerner.fragment.loads.trip_envelope

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.adapter.TripEnvelopeRecyclerViewAdapter
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeSplitSwitchDataSource
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeStopDataSource

class TripEnvelopeSplitTripFragment : BaseFragment() {

    // Set up UI elements
    private fun initViews() {
        requireView().findViewById<TextView>(R.id.tvLabel).apply {
            text = getString(R.string.split_trip_information)
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(mActivity)
        }

        val myReceiverAdapter = TripEnvelopeRecyclerViewAdapter()
        // If the shared envelope is not initialized, this returns before the adapter is attached,
        // so the list stays empty and the envelope is never read.
        if (!TripEnvelopeFragment.isTripEnvelopeInitialized()) return
        // Any text edit in a stop row copies both stop rows into the envelope; the city, state and
        // position arguments passed to the callback are ignored.
        myReceiverAdapter.onTextChanged = object: TripEnvelopeRecyclerViewAdapter.OnTextChanged {
            override fun handleTextChange(cityStr: String?, stateStr: String?, position: Int?) {
                updateTripData()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = myReceiverAdapter
        }

        populateInformationForm()
    }

    // Load stop information data into view
    private fun populateInformationForm() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The cast yields null if the adapter is of another type, in which case no rows are added
        // and the switch listener is never created.
        val adapter= recyclerView.adapter as? TripEnvelopeRecyclerViewAdapter
        val tripEnvelope = TripEnvelopeFragment.tripEnvelope

        // Add switch to determine if trip is split or not
        adapter?.addItem(TripEnvelopeSplitSwitchDataSource(tripEnvelope.isSplitTrip,
            object: CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                    // Toggling the switch changes the row objects in place. Turning it off blanks
                    // both stop rows and makes them read-only. Turning it on refills them from the
                    // envelope's split origin and destination, which this listener itself never
                    // clears.
                    val dataSource = adapter.get(0) as TripEnvelopeSplitSwitchDataSource
                    dataSource.selected = isChecked
                    tripEnvelope.isSplitTrip = isChecked

                    // Toggle the split origin
                    val originDataSource = adapter.get(1) as TripEnvelopeStopDataSource
                    originDataSource.readOnly = !isChecked
                    if(originDataSource.readOnly) {
                        originDataSource.city = ""
                        originDataSource.state = ""
                    } else {
                        originDataSource.city = tripEnvelope.splitOrigin.city ?: ""
                        originDataSource.state = tripEnvelope.splitOrigin.state ?: ""
                    }

                    // Toggle the split dest
                    val destDataSource = adapter.get(2) as TripEnvelopeStopDataSource
                    destDataSource.readOnly = !isChecked
                    if(destDataSource.readOnly) {
                        destDataSource.city = ""
                        destDataSource.state = ""
                    }
                    else {
                        destDataSource.city = tripEnvelope.splitDest.city ?: ""
                        destDataSource.state = tripEnvelope.splitDest.state ?: ""
                    }

                    // The rows were changed in place rather than replaced, so the whole list must
                    // be redrawn to show the new text and read-only state.
                    adapter.notifyDataSetChanged()
                }
            }))

        // Load the split trip data on screen
        val originSource = if(tripEnvelope.isSplitTrip) {
            TripEnvelopeStopDataSource(
                getString(R.string.split_origin), tripEnvelope.splitOrigin.city ?: "",
                tripEnvelope.splitOrigin.state ?: "", false
            )
        } else {
            TripEnvelopeStopDataSource(
                getString(R.string.split_origin), "",
                "", true
            )
        }

        val destSource = if(tripEnvelope.isSplitTrip) {
            TripEnvelopeStopDataSource(
                getString(R.string.split_destination), tripEnvelope.splitDest.city ?: "",
                tripEnvelope.splitDest.state ?: "", false
            )
        } else {
            TripEnvelopeStopDataSource(
                getString(R.string.split_destination), "",
                "", true
            )
        }
        // The origin is added before the destination so they sit at positions 1 and 2, where the
        // listener and updateTripData expect them.
        adapter?.addItem(originSource)
        adapter?.addItem(destSource)

    }

    // Manually update the trip data based off of the recycler view data
    private fun updateTripData() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val adapter= recyclerView.adapter as? TripEnvelopeRecyclerViewAdapter
        adapter?.let {
            // This reads rows 1 and 2 directly, so it relies on populateInformationForm having
            // added all three rows.
            val originDataSource = adapter.get(1) as TripEnvelopeStopDataSource
            TripEnvelopeFragment.tripEnvelope.splitOrigin.city = originDataSource.city
            TripEnvelopeFragment.tripEnvelope.splitOrigin.state = originDataSource.state

            val destDataSource = adapter.get(2) as TripEnvelopeStopDataSource
            TripEnvelopeFragment.tripEnvelope.splitDest.city = destDataSource.city
            TripEnvelopeFragment.tripEnvelope.splitDest.state = destDataSource.state
        }
    }

    // Override functions
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout must contain tvLabel and recyclerView, since initViews and the other methods
        // look up both by id.
        return inflater.inflate(R.layout.fragment_trip_envelope_recyclerview, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initViews calls requireView, so it can only run here, after onCreateView has returned
        // the inflated view.
        initViews()
    }
}
