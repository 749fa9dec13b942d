/*
 * Shows one selected recommended load as a RecyclerView list: a summary row followed by one row
 * per load stop. A caller passes the load and an assignment callback to
 * setLoadOnClickAndPermissions, which stores both and redraws the whole list; until then the list
 * is empty. getItemViewType and onCreateViewHolder map position 0 to the summary holder and every
 * other position to the stop holder, and onBindViewHolder fills each row from the shared
 * currentSelectedLoad. The last stop row can show a select button whose confirm dialog either runs
 * the stored callback or calls the fleet manager, logging an analytics event for each choice.
 */
package com.quanelio.drivewerner.adapter.find_loads

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.MainActivity
import com.quanelio.drivewerner.helper.IntentHelper
import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils
import com.quanelio.drivewerner.helper.dialog_alerts.SimpleMessageDialogFragment
import com.quanelio.drivewerner.model.loads.LoadSearchDetailsViewHolderType
import com.quanelio.drivewerner.model.loads.RecommendedLoad
import com.quanelio.drivewerner.model.analytics.Event
import com.quanelio.drivewerner.view.KeyValuePairView
import com.quanelio.drivewerner.view.LoadStopInfoView
import com.quanelio.drivewerner.view.PickUpToDropOffView

class LoadsSearchDetailsRecyclerViewAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null until setLoadOnClickAndPermissions runs; getItemCount and onBindViewHolder both read
     * it, so no rows are shown while it is null.
     */
    private var currentSelectedLoad: RecommendedLoad? = null

    /**
     * Replaces the load and callback together, then calls notifyDataSetChanged because the item
     * count and every row depend on the load.
     */
    fun setLoadOnClickAndPermissions(load: RecommendedLoad, assignmentOnClick: (() -> Unit)) {
        currentSelectedLoad = load
        this.onClickLoadSelectionAssignment = assignmentOnClick

        notifyDataSetChanged()
    }

    /**
     * Reverses the ordinal encoding from getItemViewType; any value other than the pickup/drop-off
     * ordinal falls back to the stop type.
     */
    private fun getViewHolderType(viewType: Int): LoadSearchDetailsViewHolderType {

        return if (viewType == LoadSearchDetailsViewHolderType.ROW_TYPE_PICKUP_DROPOFF.ordinal) {
            LoadSearchDetailsViewHolderType.ROW_TYPE_PICKUP_DROPOFF
        } else {
            LoadSearchDetailsViewHolderType.ROW_TYPE_STOP
        }
    }

    override fun getItemCount(): Int {
        val load = currentSelectedLoad

        return if (load != null) {
            // One summary row plus one row per stop, so 3 stops give 4 items at positions 0 to 3.
            load.loadStops.size + 1
        } else {
            0
        }
    }

    override fun getItemViewType(position: Int): Int {
        // RecyclerView view types are ints, so the enum ordinal is returned; onCreateViewHolder
        // and getViewHolderType compare against the same ordinal.
        return (if (position == 0) LoadSearchDetailsViewHolderType.ROW_TYPE_PICKUP_DROPOFF else LoadSearchDetailsViewHolderType.ROW_TYPE_STOP).ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val load = currentSelectedLoad

        if (load != null) {
            when (getViewHolderType(holder.itemViewType)) {
                // The casts rely on onCreateViewHolder having built the matching holder class for
                // this view type.
                LoadSearchDetailsViewHolderType.ROW_TYPE_PICKUP_DROPOFF -> (holder as PickupDropOffRowViewHolder).setUpPickupDropOff(load)
                LoadSearchDetailsViewHolderType.ROW_TYPE_STOP -> {
                    
                    // Row 0 is the pickup/drop-off summary, so stops start at position 1
                    val stop = load.loadStops[position - 1]
                    (holder as DetailsStopViewHolder).apply {

                        // With 3 stops, position 1 is labelled pick up, position 3 (lastIndex 2 +
                        // 1) is labelled full load and shows the button, and position 2 is
                        // labelled stop; with a single stop, position 1 takes the first branch, so
                        // the button stays hidden.
                        if (position == 1) {
                            setupStopView(holder.itemView.context.getString(R.string.loads_label_pick_up), stop, false, load.tripID)

                        } else if (position == load.loadStops.lastIndex + 1) {
                            setupStopView(holder.itemView.context.getString(R.string.loads_label_full_load), stop, true, load.tripID)

                        } else {
                            setupStopView(holder.itemView.context.getString(R.string.loads_label_stop), stop, false, load.tripID)
                        }
                    }
                }
            }
        }
    }

    /**
     * viewType is an ordinal from getItemViewType; rows are inflated with attachToRoot false
     * because RecyclerView attaches them itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            LoadSearchDetailsViewHolderType.ROW_TYPE_PICKUP_DROPOFF.ordinal -> {
                PickupDropOffRowViewHolder(inflater.inflate(R.layout.row_loads_search_details_pickup_dropoff, parent, false))
            }
            else -> {
                DetailsStopViewHolder(inflater.inflate(R.layout.row_loads_search_details_stop, parent, false))
            }
        }
    }

    inner class PickupDropOffRowViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val pickUpToDropOffView: PickUpToDropOffView = itemView.findViewById(R.id.pickUpToDropOffView)
        private val kvpTripDetails: KeyValuePairView = itemView.findViewById(R.id.kvpTripDetails)

        fun setUpPickupDropOff(load: RecommendedLoad) {

            // Draws the route from the first stop to the last, so loadStops must be non-empty,
            // since first() and last() throw on an empty list.
            pickUpToDropOffView.render(load.loadStops.first(), load.loadStops.last())

            // Gathers the trailer type and each set flag in a fixed order; for example, a
            // non-empty trailerType with liveLoad true yields two entries, shown as two lines.
            val equipmentOptions = arrayListOf<String>()

            if (load.trailerType.isNotEmpty()) {
                equipmentOptions.add(load.trailerType)
            }

            if (load.preLoad) {
                equipmentOptions.add(itemView.context.getString(R.string.loads_label_pre_load))
            }

            if (load.liveLoad) {
                equipmentOptions.add(itemView.context.getString(R.string.loads_label_live_load))
            }

            if (load.dropTrailer) {
                equipmentOptions.add(itemView.context.getString(R.string.loads_label_drop_trailer))
            }

            if (load.liveUnload) {
                equipmentOptions.add(itemView.context.getString(R.string.loads_label_live_unload))
            }

            // Pairs are rendered in this order; the deadhead row always has an empty value.
            val items = arrayListOf(
                Pair(itemView.context.getString(R.string.loads_label_deadhead), ""),
                Pair(itemView.context.getString(R.string.loads_label_load_miles), itemView.context.getString(R.string.loads_selection_line_haul_miles, load.lineHaulMiles)),
                Pair(itemView.context.getString(R.string.loads_label_trailer), equipmentOptions.joinToString("\n")),
                Pair(itemView.context.getString(R.string.loads_label_trip_id), load.tripID),
                Pair(itemView.context.getString(R.string.loads_label_weight), itemView.context.getString(R.string.loads_selection_load_weight, load.weight))
            )

            kvpTripDetails.render(items)
        }
    }


    /**
     * Declared inner so the confirm listener can read the adapter's onClickLoadSelectionAssignment
     * when the button is clicked.
     */
    inner class DetailsStopViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val viewLoadStop: LoadStopInfoView = itemView.findViewById(R.id.viewLoadStop)
        private val btnSelect: Button = itemView.findViewById(R.id.btnSelect)

        /**
         * Holders are recycled, so visibility, text and listener are all reset on every bind;
         * otherwise a reused row could keep an earlier row's button state.
         */
        fun setupStopView(title: String, stop: RecommendedLoad.LoadStop, showButton: Boolean = false, tripID: String = "") {
            viewLoadStop.render(title, stop)
            btnSelect.visibility = if (showButton) View.VISIBLE else View.GONE
            btnSelect.text = itemView.context.getString(R.string.select_full_load)
            // The listener is attached even when the button is gone; it captures tripID for the
            // dialog message.
            btnSelect.setOnClickListener(confirmLoadSelectionListener(tripID))
        }

        /**
         * Each click builds and shows a new dialog, with its button handlers passed as
         * SerializableClickListenerInterface objects.
         */
        private fun confirmLoadSelectionListener(tripID: String): View.OnClickListener {

            return View.OnClickListener {
                val messageDialog = SimpleMessageDialogFragment.newInstance(
                    message = itemView.context.getString(R.string.dialog_trip_id_text, tripID),
                    title = itemView.context.getString(R.string.dialog_confirm_full_load_title),
                    cancelable = true,
                    positiveTitle = itemView.context.getString(R.string.confirm),
                    positiveListener = object : SimpleMessageDialogFragment.SerializableClickListenerInterface { override fun onClick(dialog: android.content.DialogInterface?, which: Int) {
                        val event = Event("Full Load Selection - Trip Assignment", "UX", "")
                        event.action = "full_load_selection_assignment"
                        AnalyticsUtils.getInstance().trackEvent(event)

                        // The callback is read at click time, so the most recently set one runs;
                        // nothing happens if none was set.
                        onClickLoadSelectionAssignment?.invoke()
                    } },
                    negativeTitle = itemView.context.getString(R.string.call_fleet_manager),
                    negativeListener = object : SimpleMessageDialogFragment.SerializableClickListenerInterface { override fun onClick(dialog: android.content.DialogInterface?, which: Int) {
                        val event = Event("Called Fleet Manager Instead of Requesting Full Load", "UX", "")
                        event.action = "call_for_full_load_selection"
                        AnalyticsUtils.getInstance().trackEvent(event)

                        // Assumes the row's context is MainActivity; the cast throws otherwise.
                        val fleetManager = (itemView.context as MainActivity).currentUserProfile.fleetManager
                        val fleetPhoneNumber = fleetManager.phoneNumber

                        IntentHelper.makePhoneCall(itemView.context, fleetPhoneNumber)
                    } }
                )

                // The context must be a FragmentActivity to reach supportFragmentManager; the
                // dialog is shown with an empty tag.
                val activity = itemView.context as FragmentActivity
                messageDialog.show(activity.supportFragmentManager, "")
            }
        }
    }


    /**
     * Only setLoadOnClickAndPermissions can assign this because the setter is private; the
     * dialog's confirm button invokes it.
     */
    var onClickLoadSelectionAssignment: (() -> Unit)? = null
        private set
}
