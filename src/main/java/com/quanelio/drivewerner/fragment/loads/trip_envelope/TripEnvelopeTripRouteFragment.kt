/*
 * Shows and edits the route of the shared trip envelope held by TripEnvelopeFragment: the first
 * stop as shipper, the last as receiver, and any stops between them as numbered stops. initViews
 * attaches an adapter, fills it from the envelope through populateInformationForm, and writes text
 * edits back to the stops by list position. The fab inserts a blank stop before the receiver in
 * both lists, and a stop's removal callback drops it, renumbers titles and calls updateFab.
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
import com.quanelio.drivewerner.adapter.FabSpaceItemDecoration
import com.quanelio.drivewerner.adapter.TripEnvelopeRecyclerViewAdapter
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.KeyboardHelper
import com.quanelio.drivewerner.model.loads.TripEnvelopeCustomer
import com.quanelio.drivewerner.model.orientation.Address
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeShipperDataSource
import com.quanelio.drivewerner.recycler_view.loads_trip_envelope.TripEnvelopeStopDataSource

class TripEnvelopeTripRouteFragment : BaseFragment() {
    /**
     * Assigned in initViews only after the envelope check passes, so updateFab depends on that
     * check having passed.
     */
    private lateinit var fabItemDecorator : FabSpaceItemDecoration

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_trip_envelope_recyclerview, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews(){
        requireView().findViewById<TextView>(R.id.tvLabel).text = getString(R.string.trip_route)
        requireView().findViewById<FloatingActionButton>(R.id.fab).visibility = View.VISIBLE

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity)

        val adapter = TripEnvelopeRecyclerViewAdapter()

        // Without an initialized envelope this returns before any listener is set or the adapter
        // is attached, leaving an empty list and a fab with no click action.
        if (!TripEnvelopeFragment.isTripEnvelopeInitialized()){
            return
        }

        fabItemDecorator = FabSpaceItemDecoration(resources.getDimension(R.dimen.fab_spacing).toInt())

        // Writes back by position, so it relies on each adapter position matching the same index
        // in stops, which the inserts below keep in step. An edit is kept only when city or state
        // is non-empty, so clearing both leaves the stored values unchanged.
        adapter.onTextChanged = object : TripEnvelopeRecyclerViewAdapter.OnTextChanged {
            override fun handleTextChange(charSequence: String, v1: String, position: Int) {
                val tripEnvelope = TripEnvelopeFragment.tripEnvelope
                val customers = tripEnvelope.stops
                when (val item = adapter[position]) {
                    is TripEnvelopeShipperDataSource -> {
                        if (item.city.isNotEmpty() || item.state.isNotEmpty()){
                           // Only shipper and receiver rows carry a name, so only they copy it
                           // back.
                           tripEnvelope.stops[position].name = item.name
                           tripEnvelope.stops[position].location.city = item.city
                           tripEnvelope.stops[position].location.state = item.state
                       }
                    }
                    is TripEnvelopeStopDataSource -> {
                        if (item.city.isNotEmpty() || item.state.isNotEmpty()){
                            customers[position].location.city = item.city
                            customers[position].location.state = item.state
                        }
                    }
                }
            }
        }

        requireView().findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { view ->
            KeyboardHelper.hide(view)
            // Inserts just before the last item, the receiver: with only shipper and receiver,
            // size is 2, so pos is 1 and the row is titled stop 1, matching updateStopsNames.
            val pos = adapter.size() - 1
            val stop = TripEnvelopeCustomer("", Address())
            val tripEnvelope = TripEnvelopeFragment.tripEnvelope
            tripEnvelope.stops.add(pos, stop)
            val source = TripEnvelopeStopDataSource(
                getString(R.string.stop_num, pos),
                "",
                "",
                false,
                View.VISIBLE,
                true,{
                    requireView().findViewById<FloatingActionButton>(R.id.fab).visibility = View.VISIBLE
                    // Removal shifts later indices, so titles are renumbered and the fab is
                    // rechecked.
                    tripEnvelope.stops.remove(stop)
                    updateStopsNames()
                    updateFab()
                })
            adapter.addItem(pos, source)
            updateFab()
        }

        // Must come before populateInformationForm, which reads the adapter back from the
        // RecyclerView; otherwise its cast yields null and no rows are added.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        populateInformationForm()

        updateFab()
    }

    private fun populateInformationForm(){
        val tripEnvelope = TripEnvelopeFragment.tripEnvelope
        var stopCount = 1
        // A middle stop's number equals its index: four stops give shipper, stop 1, stop 2,
        // receiver. A single stop shows only as the shipper.
        for ((position, stop)  in tripEnvelope.stops.withIndex()){
            val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as? TripEnvelopeRecyclerViewAdapter
            if (position == 0){ // Shipper
                adapter?.addItem(
                    TripEnvelopeShipperDataSource(
                        getString(R.string.label_shipper),
                        stop.name,
                        stop.location.city,
                        stop.location.state,
                        false,
                        true
                    )
                )
                continue
            }
            if (position == tripEnvelope.stops.size - 1){ // Receiver
                adapter?.addItem(
                    TripEnvelopeShipperDataSource(
                        getString(R.string.label_receiver),
                        stop.name,
                        stop.location.city,
                        stop.location.state,
                        false,
                        false
                    )
                )
                continue
            }

            // The callback captures this stop object, so it removes that entry even after inserts
            // have moved it.
            val source = TripEnvelopeStopDataSource(
                getString(R.string.stop_num, stopCount),
                stop.location.city,
                stop.location.state,
                false,
                View.VISIBLE,
                true,{
                    requireView().findViewById<FloatingActionButton>(R.id.fab).visibility = View.VISIBLE
                    tripEnvelope.stops.remove(stop)
                    updateStopsNames()
                    updateFab()
                })
            adapter?.addItem(source)
            stopCount++
        }
    }

    // The fab is shown until the list holds 11 items
    fun updateFab(){
        val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as? TripEnvelopeRecyclerViewAdapter
        if (adapter != null){
            if (adapter.size() < 11){
                // Checking the count keeps repeated calls from adding the decoration twice.
                if (requireView().findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0)
                    requireView()
                        .findViewById<RecyclerView>(R.id.recyclerView)
                        .addItemDecoration(fabItemDecorator)
                requireView().findViewById<FloatingActionButton>(R.id.fab).visibility = View.VISIBLE
            } else {
                requireView()
                    .findViewById<RecyclerView>(R.id.recyclerView)
                    .removeItemDecoration(fabItemDecorator)
                // No more stops can be added until one is removed.
                requireView().findViewById<FloatingActionButton>(R.id.fab).visibility = View.GONE
            }
        }
    }

    /**
     * Titles follow adapter index, with the shipper at index 0, so stop rows read stop 1, stop 2
     * and so on; the envelope itself is not changed.
     */
    fun updateStopsNames(){
        val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as? TripEnvelopeRecyclerViewAdapter
        adapter?.items?.forEachIndexed { index, tripEnvelopeBaseDataSource ->
            if (tripEnvelopeBaseDataSource is TripEnvelopeStopDataSource){
                tripEnvelopeBaseDataSource.title = (
                    getString(R.string.stop_num, index)
                )
            }
        }
    }
}
