/*
 * Shows a driver's current loads as a RecyclerView list built from a flat list of LoadsBaseItem,
 * where each item's itemType ordinal is its view type. onCreateViewHolder turns that ordinal back
 * into a LoadViewHolderType to pick a layout, and onBindViewHolder fills the alert, stops and
 * trailer-reservation rows. A stops row does not use recycling for its contents: populateLoadStops
 * rebuilds a LinearLayout by hand from the item's nested list of trip-id, header and stop items.
 * Clicks go out through three listener properties that the host sets, and a click is ignored while
 * the matching listener is null.
 */
package com.quanelio.drivewerner.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.helper.AndroidUtils
import com.quanelio.drivewerner.helper.DateUtils
import com.quanelio.drivewerner.helper.IntentHelper
import com.quanelio.drivewerner.helper.StringUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils
import com.quanelio.drivewerner.model.analytics.Event
import com.quanelio.drivewerner.model.loads.LoadModelTrailerReservation
import com.quanelio.drivewerner.model.loads.LoadViewHolderType
import com.quanelio.drivewerner.model.loads.LoadsBaseItem
import com.quanelio.drivewerner.model.loads.items.LoadsAlertItem
import com.quanelio.drivewerner.model.loads.items.LoadsHeaderItem
import com.quanelio.drivewerner.model.loads.items.LoadsStopItem
import com.quanelio.drivewerner.model.loads.items.LoadsStopsItem
import com.quanelio.drivewerner.model.loads.items.LoadsTrailerReservationItem
import com.quanelio.drivewerner.model.loads.items.LoadsTripIdItem
import com.quanelio.drivewerner.view.ConnectorView

class LoadsCurrentRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for the adapter, in display order; an item's index here is its RecyclerView
     * position.
     */
    private val mLoadsCurrentItems = ArrayList<LoadsBaseItem>()

    /**
     * Gets the trip-id row's overflow button clicks.
     */
    var menuClickListener: OnMenuClickListener? = null
    /**
     * Gets clicks on nested stop rows, with load, segment, outer-row and inner-row indexes.
     */
    var stopListener: OnRowClickListener? = null
    /**
     * Gets "view on map" clicks from trailer-reservation rows.
     */
    var viewOnMapClickListener: OnViewOnMapClickListener? = null

    /**
     * Appends one label/value row to viewGroup; stop rows build their info block by calling this
     * once per fact.
     */
    private fun addInfoRow(viewGroup: LinearLayout, label: String, value: String) {
        // Inflated with no parent, so the root layout params in the XML are not applied and
        // addView uses the LinearLayout defaults.
        @SuppressLint("InflateParams")
        val row = View.inflate(viewGroup.context, R.layout.row_loads_load, null)
        val tvLabel: TextView = row.findViewById(R.id.tvLabel)
        val tvValue: TextView = row.findViewById(R.id.tvValue)
        tvLabel.text = label
        tvValue.text = value
        // Id derived from the row content
        row.id = (label + value).hashCode()
        viewGroup.addView(row)
    }

    /**
     * Despite the parameter name, callers pass a view type (an enum ordinal), not an adapter
     * position; a number outside the enum's range throws ArrayIndexOutOfBoundsException.
     */
    private fun getViewHolderType(position: Int): LoadViewHolderType {
        return LoadViewHolderType.values()[position]
    }

    /**
     * Turns a stops item's nested list into child views of llStops, one view per trip-id, header
     * or stop item, in list order; other item types add nothing.
     */
    private fun populateLoadStops(llStops: LinearLayout, loadsBaseItemList: List<LoadsBaseItem>, adapterPosition: Int) {
        // The holder can be recycled, so old children are removed first; without this each rebind
        // would add a second copy of the rows.
        llStops.removeAllViews()
        val inflater = LayoutInflater.from(llStops.context)


        loadsBaseItemList.forEach { item ->
            when (item.itemType) {
                LoadViewHolderType.ROW_TYPE_TRIP_ID -> {
                    // Destructuring takes the item's first component, which is shown as the trip
                    // label.
                    val (shipperOrderIds) = item as LoadsTripIdItem
                    val view = inflater.inflate(R.layout.row_loads_trip_id, llStops, false)
                    val viewHolder = ViewHolderTripId(view)
                    viewHolder.tvLabel.text = shipperOrderIds

                    llStops.addView(viewHolder.itemView)
                }
                LoadViewHolderType.ROW_TYPE_HEADER -> {
                    val (shipperOrderIds) = item as LoadsHeaderItem
                    val view = inflater.inflate(R.layout.row_loads_trip_header, llStops, false)
                    val viewHolder = ViewHolderHeader(view)
                    viewHolder.tvHeaderShipperOrder.text = shipperOrderIds

                    llStops.addView(viewHolder.itemView)
                }
                LoadViewHolderType.ROW_TYPE_STOP -> {
                    val stopItem = item as LoadsStopItem
                    val view = inflater.inflate(R.layout.row_trip_stop, llStops, false)
                    val viewHolder = ViewHolderLoadStop(view)
                    setText(viewHolder.tvStopName, stopItem.stopName ?: "")
                    setText(viewHolder.tvLocation, stopItem.location ?: "")
                    viewHolder.tvLocation.visibility = if (stopItem.location.isNullOrEmpty())
                        View.GONE
                    else
                        View.VISIBLE

                    viewHolder.llInfo.removeAllViews()
                    // The Move ID row appears only when a segment number is present.
                    if (!StringUtils.isNullOrEmpty(stopItem.segmentNumber)) {
                        addInfoRow(viewHolder.llInfo, "Move ID", stopItem.segmentNumber)
                    }

                    // The first date row is always added, with its date formatted as weekday,
                    // month, day and 24-hour time.
                    addInfoRow(viewHolder.llInfo, stopItem.interest1, DateUtils.getDateForPattern(stopItem.date1, "E, MMM d HH:mm"))

                    // The second date row is left out for the last item in the nested list: with 4
                    // items, the item at index 3 gives 3 < 3, which is false. indexOf returns the
                    // first equal element, so an equal item earlier in the list makes a later one
                    // count as that earlier index.
                    if (stopItem.interest2.isNotEmpty() && loadsBaseItemList.indexOf(item) < loadsBaseItemList.size - 1) {
                        addInfoRow(viewHolder.llInfo, stopItem.interest2, DateUtils.getDateForPattern(stopItem.date2, "E, MMM d HH:mm"))
                    }
                    if (!StringUtils.isNullOrEmpty(stopItem.equipmentNumber)) {
                        addInfoRow(viewHolder.llInfo, stopItem.equipmentLabel, stopItem.equipmentNumber)
                    }
                    // Several pickup numbers are joined into one value, e.g. ["A1", "B2"] becomes
                    // "A1, B2".
                    if (stopItem.pickupNumbers.isNotEmpty()) {
                        addInfoRow(viewHolder.llInfo, "Pickup #", TextUtils.join(", ", stopItem.pickupNumbers))
                    }

                    // START draws the connector from the top, END from the bottom, and any other
                    // position draws the middle piece, so the stop markers join into one vertical
                    // line.
                    val position = when {
                        stopItem.position === LoadsStopItem.Position.START -> ConnectorView.ConnectorPosition.TOP
                        stopItem.position === LoadsStopItem.Position.END -> ConnectorView.ConnectorPosition.BOTTOM
                        else -> ConnectorView.ConnectorPosition.MIDDLE
                    }

                    // INACTIVE is the default; only HALF_GRAY and ALL_GREEN switch to the partly
                    // or fully active connector.
                    var type = ConnectorView.ConnectorType.INACTIVE
                    if (stopItem.state === LoadsStopItem.State.HALF_GRAY) {
                        type = ConnectorView.ConnectorType.ACTIVE_INACTIVE
                    } else if (stopItem.state === LoadsStopItem.State.ALL_GREEN) {
                        type = ConnectorView.ConnectorType.ACTIVE
                    }

                    viewHolder.connectorView.setConnector(position, type)
                    viewHolder.ivAlert.visibility = if (stopItem.hasAlert()) View.VISIBLE else View.GONE
                    // Built inline rather than through addInfoRow so the value's text color can be
                    // set from the item.
                    if (!stopItem.paperworkStatus.isNullOrEmpty()) {
                        @SuppressLint("InflateParams")
                        val rowPW = View.inflate(viewHolder.llInfo.context, R.layout.row_loads_load, null)
                        val tvPWLabel: TextView = rowPW.findViewById(R.id.tvLabel)
                        val tvPWValue: TextView = rowPW.findViewById(R.id.tvValue)
                        tvPWLabel.text = "Paperwork"
                        tvPWValue.text = stopItem.paperworkStatus
                        // Color.parseColor throws IllegalArgumentException on a string it cannot
                        // parse, such as an empty one, so paperworkColor must hold a color like
                        // "#RRGGBB" whenever a status is present.
                        tvPWValue.setTextColor(Color.parseColor(stopItem.paperworkColor))
                        rowPW.id = ("Paperwork" + stopItem.paperworkStatus).hashCode()
                        viewHolder.llInfo.addView(rowPW)
                    }
                    // The divider is hidden under the last nested item only, using the same
                    // first-match indexOf rule as above.
                    viewHolder.vDivider.visibility = if (loadsBaseItemList.indexOf(item) == loadsBaseItemList.size - 1)
                        View.GONE
                    else
                        View.VISIBLE

                    // adapterPosition is the value captured when the row was bound, and the last
                    // argument is the stop's index inside the nested list.
                    viewHolder.itemView.setOnClickListener { view ->
                        stopListener?.onItemClick(
                            view,
                            stopItem.loadIndex,
                            stopItem.segmentIndex,
                            adapterPosition,
                            loadsBaseItemList.indexOf(item)
                        )
                    }
                    llStops.addView(viewHolder.itemView)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Does nothing for a null view; otherwise it sets the text after passing it through
     * StringUtils.removeNulls.
     */
    private fun setText(view: TextView?, text: String?) {
        if (view != null) {
            val label = StringUtils.removeNulls(text)
            view.text = label
        }
    }

    /**
     * Each add calls notifyDataSetChanged, so every visible row is rebound, not only the new one.
     */
    fun addItem(item: LoadsBaseItem) {
        mLoadsCurrentItems.add(item)
        notifyDataSetChanged()
    }

    /**
     * ArrayList.add(position, item) throws IndexOutOfBoundsException when position is negative or
     * greater than the current size.
     */
    fun addItem(item: LoadsBaseItem, position: Int) {
        mLoadsCurrentItems.add(position, item)
        notifyDataSetChanged()
    }

    /**
     * Empties the list without notifying the RecyclerView; the display only refreshes at the next
     * notify, such as the one a later addItem makes.
     */
    fun clear() {
        mLoadsCurrentItems.clear()
    }

    override fun getItemCount(): Int {
        return mLoadsCurrentItems.size
    }

    fun getItem(position: Int): LoadsBaseItem {
        return mLoadsCurrentItems[position]
    }

    /**
     * The view type is the enum ordinal, which onCreateViewHolder and getViewHolderType map back
     * with values(), so the two sides stay in step only while the enum order stays the same.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return item.itemType.ordinal
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val item = mLoadsCurrentItems[position]
        // Gives each row an accessibility label from its position, e.g. "Row 3".
        viewHolder.itemView.contentDescription = "Row $position"
        // The type comes from the holder rather than from the item, so it matches the layout that
        // onCreateViewHolder inflated for this holder.
        val viewTypeEnum = getViewHolderType(viewHolder.itemViewType)
        when (viewTypeEnum) {
            LoadViewHolderType.ROW_TYPE_ALERT -> {
                // Destructuring takes the alert item's first component as its text.
                val (text) = item as LoadsAlertItem
                val viewHolderAlert = viewHolder as ViewHolderAlert
                viewHolderAlert.tvText.text = text

                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                // Turns 8dp into pixels for the device, e.g. 16 px at density 2.0; the bottom
                // margin stays 0, so alert rows sit directly on top of the next row.
                val margin = AndroidUtils.convertDpToPixel(8f, viewHolder.itemView.context).toInt()
                params.setMargins(margin, margin, margin, 0)
                viewHolder.itemView.layoutParams = params
            }
            LoadViewHolderType.ROW_TYPE_STOPS -> {
                val (loadsBaseItemList) = item as LoadsStopsItem
                val viewHolderStops = viewHolder as ViewHolderStops
                // The nested rows are rebuilt on every bind of this holder.
                populateLoadStops(viewHolderStops.llStops, loadsBaseItemList, viewHolder.adapterPosition)

                val paramsStop = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                val marginSt = AndroidUtils.convertDpToPixel(8f, viewHolder.itemView.context).toInt()
                // Unlike alert and trailer rows, stops cards get the 8dp margin on all four sides.
                paramsStop.setMargins(marginSt, marginSt, marginSt, marginSt)
                viewHolder.itemView.layoutParams = paramsStop
            }
            LoadViewHolderType.ROW_TYPE_TRAILER_RESERVATION -> {
                val trailerReservationItem = item as LoadsTrailerReservationItem
                val trailerReservationViewHolder = viewHolder as ViewHolderTrailerReservation
                trailerReservationViewHolder.tvTrailerNumber.text = trailerReservationItem.trailerReservation.reservation.trailerNumber
                trailerReservationViewHolder.tvTruckNumber.text = trailerReservationItem.trailerReservation.reservation.truckNumber
                trailerReservationViewHolder.tvStatus.text = trailerReservationItem.trailerReservation.reservation.status
                val address = trailerReservationItem.trailerReservation.location.address
                // INVISIBLE rather than GONE keeps the address space in the layout, so the card's
                // height does not change with the address.
                if (address.addressFull.isEmpty()) {
                    trailerReservationViewHolder.tvAddress.visibility = View.INVISIBLE
                    trailerReservationViewHolder.tvAddressLabel.visibility = View.INVISIBLE
                } else {
                    trailerReservationViewHolder.tvAddress.visibility = View.VISIBLE
                    trailerReservationViewHolder.tvAddressLabel.visibility = View.VISIBLE
                    trailerReservationViewHolder.tvAddress.text = address.addressFull
                }
                if (trailerReservationItem.trailerReservation.location.driverNote.isEmpty()) {
                    trailerReservationViewHolder.tvNotice.visibility = View.GONE
                } else {
                    trailerReservationViewHolder.tvNotice.visibility = View.VISIBLE
                    trailerReservationViewHolder.tvNotice.text = trailerReservationItem.trailerReservation.location.driverNote
                }
                // With no fleet manager number the call button and divider are hidden; the map
                // branch below can show the divider again.
                if (trailerReservationItem.fleetManagerNumber.isEmpty()) {
                    trailerReservationViewHolder.bCallFleetManager.visibility = View.GONE
                    trailerReservationViewHolder.vDivider.visibility = View.GONE
                } else {
                    trailerReservationViewHolder.vDivider.visibility = View.VISIBLE
                    trailerReservationViewHolder.bCallFleetManager.visibility = View.VISIBLE
                    // The click first sends an analytics event and then opens a phone call to the
                    // stored number.
                    trailerReservationViewHolder.bCallFleetManager.setOnClickListener { view ->
                        val event = Event(
                            "Call Fleet Manager Clicked in Current Loads Screen",
                            "UX",
                            ""
                        )
                        event.action = "current_loads_call_fleet_manager"
                        AnalyticsUtils.getInstance().trackEvent(event)
                        IntentHelper.makePhoneCall(view.context, trailerReservationItem.fleetManagerNumber)
                    }
                }

                // The map button appears only for an active reservation that has coordinates, and
                // showing it also turns the divider on, so the divider is shown when at least one
                // button is shown.
                if (trailerReservationItem.trailerReservation.isActive() &&
                    trailerReservationItem.trailerReservation.hasAnyCoordinates()
                ) {
                    trailerReservationViewHolder.btViewOnMap.visibility = View.VISIBLE
                    // The listener is set only when the button is shown; a hidden button keeps
                    // whatever listener it had before, but it cannot be tapped.
                    trailerReservationViewHolder.btViewOnMap.setOnClickListener {
                        viewOnMapClickListener?.onItemClick(trailerReservationItem.trailerReservation)
                    }

                    trailerReservationViewHolder.vDivider.visibility = View.VISIBLE
                } else {
                    trailerReservationViewHolder.btViewOnMap.visibility = View.GONE
                }
                val paramsAlert = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                val marginTR = AndroidUtils.convertDpToPixel(8f, trailerReservationViewHolder.itemView.context).toInt()
                // Same 8dp side and top margin as alert rows, with no bottom margin.
                paramsAlert.setMargins(marginTR, marginTR, marginTR, 0)
                trailerReservationViewHolder.itemView.layoutParams = paramsAlert
            }
            else -> {
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        val viewTypeEnum = LoadViewHolderType.values()[viewType]
        // The when covers every LoadViewHolderType with no else branch, so a new enum value does
        // not compile until it gets a layout here. Stop, trip-id and header holders are created
        // here, but onBindViewHolder has no branch for them, so such a top-level item shows its
        // layout unfilled.
        return when (viewTypeEnum) {
            LoadViewHolderType.ROW_TYPE_STOP -> {
                val viewStop = inflater.inflate(R.layout.row_trip_stop, viewGroup, false)
                ViewHolderLoadStop(viewStop)
            }
            LoadViewHolderType.ROW_TYPE_TRIP_ID -> {
                val viewTripID = inflater.inflate(R.layout.row_loads_trip_id, viewGroup, false)
                ViewHolderTripId(viewTripID)
            }
            LoadViewHolderType.ROW_TYPE_HEADER -> {
                val viewHeader = inflater.inflate(R.layout.row_loads_trip_header, viewGroup, false)
                ViewHolderHeader(viewHeader)
            }
            LoadViewHolderType.ROW_TYPE_ALERT -> {
                val viewAlert = inflater.inflate(R.layout.row_loads_alert_safety, viewGroup, false)
                ViewHolderAlert(viewAlert)
            }
            LoadViewHolderType.ROW_TYPE_STOPS -> {
                val viewStops = inflater.inflate(R.layout.row_loads_stops, viewGroup, false)
                ViewHolderStops(viewStops)
            }
            LoadViewHolderType.ROW_TYPE_TRAILER_RESERVATION -> {
                val viewTrailerReservation = inflater.inflate(R.layout.row_loads_trailer_reservation_notice, viewGroup, false)
                ViewHolderTrailerReservation(viewTrailerReservation)
            }
        }
    }

    /**
     * Holds the views of one stop row, including the connector graphic and the info block that
     * addInfoRow fills.
     */
    inner class ViewHolderLoadStop(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAlert: ImageView = itemView.findViewById(R.id.iv_alert)
        val tvStopName: TextView = itemView.findViewById(R.id.stop_name)
        val tvLocation: TextView = itemView.findViewById(R.id.city_name)
        val llInfo: LinearLayout = itemView.findViewById(R.id.llInfo)
        val connectorView: ConnectorView = itemView.findViewById(R.id.connector_view)
        val vDivider: View = itemView.findViewById(R.id.vDivider)
    }

    /**
     * Holds the trip-id row; its overflow button forwards clicks to menuClickListener, which is
     * read at click time, so a listener set after creation still receives them.
     */
    inner class ViewHolderTripId(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvLabel: TextView = itemView.findViewById(R.id.tvLabel)
        private val ibMore: ImageView

        init {
            val vDivider: View = itemView.findViewById(R.id.vDivider)
            ibMore = itemView.findViewById(R.id.ibMore)
            ibMore.setOnClickListener { view ->
                menuClickListener?.onItemClick(view)
            }
        }
    }

    /**
     * Holds the header row's shipper-order text.
     */
    inner class ViewHolderHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvHeaderShipperOrder: TextView = itemView.findViewById(R.id.tv_header_shipper_value)

    }

    inner class ViewHolderAlert(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvText: TextView = itemView.findViewById(R.id.tvText)
    }

    /**
     * Holds the container that populateLoadStops refills on each bind.
     */
    inner class ViewHolderStops(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val llStops: LinearLayout = itemView.findViewById(R.id.llStops)

    }


    /**
     * Holds the trailer-reservation card, whose visibility rules are set in onBindViewHolder.
     */
    inner class ViewHolderTrailerReservation(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTrailerNumber: TextView = itemView.findViewById(R.id.tvTrailerNumber)
        val tvTruckNumber: TextView = itemView.findViewById(R.id.tvTruckNumber)
        val tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
        val tvNotice: TextView = itemView.findViewById(R.id.tvNotice)
        val bCallFleetManager: Button = itemView.findViewById(R.id.bCallFleetManager)
        val vDivider: View = itemView.findViewById(R.id.vDivider)
        val tvAddress: TextView = itemView.findViewById(R.id.tvAddress)
        val tvAddressLabel: TextView = itemView.findViewById(R.id.tvAddressLabel)
        val btViewOnMap: Button = itemView.findViewById(R.id.bViewOnMap)
    }

    interface OnMenuClickListener {
        fun onItemClick(view: View)
    }

    /**
     * loadIndex and segmentIndex come from the stop item, adapterPosition from the outer row, and
     * itemPosition from the stop's index in the nested list.
     */
    interface OnRowClickListener {
        fun onItemClick(view: View, loadIndex: Int, segmentIndex: Int, adapterPosition: Int, itemPosition: Int)
    }

    /**
     * Receives the whole reservation whose map button was tapped.
     */
    interface OnViewOnMapClickListener {
        fun onItemClick(trailerReservation: LoadModelTrailerReservation)
    }

    companion object {
        private val TAG = WLog.makeLogTag(LoadsCurrentRecyclerViewAdapter::class.java)
    }
}
