/*
 * Shows recommended loads as list rows, each with its pickup and drop-off stops, line-haul miles
 * and, for loads with more than two stops, details of the second stop. Callers hand a list to
 * setItems, which copies it into the adapter's own list and redraws every row. onBindViewHolder
 * reads that list by position and drives the public views and updateStopInfo of
 * ViewHolderRecommendedLoad. Row taps go to the listener set through setRowOnItemClickListener, if
 * one is set.
 */
package com.quanelio.drivewerner.adapter.find_loads

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.helper.DateUtils
import com.quanelio.drivewerner.helper.ViewUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.model.loads.RecommendedLoad
import com.quanelio.drivewerner.view.PickUpToDropOffView

@Suppress("unused")
class LoadsSearchRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Owned copy of the loads, filled only through setItems; the caller's list is not kept.
     */
    private val loads = mutableListOf<RecommendedLoad>()

    /**
     * Stays null until setRowOnItemClickListener is called, and taps before then are ignored.
     */
    private var rowListener: OnRowClickListener? = null

    fun getItem(position: Int): RecommendedLoad {
        return loads[position]
    }

    override fun getItemCount(): Int {
        return loads.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val recommendedLoad: RecommendedLoad = loads[position]
        // The accessibility label uses the zero-based position, so the first row reads "Load 0".
        viewHolder.itemView.contentDescription = "Load $position"
        when (viewHolder) {
            is ViewHolderRecommendedLoad -> {
                // Use the first and last stops from recommendedLoad.loadStops to set the pickup and drop off locations
                if (recommendedLoad.loadStops.any()) {
                    // With a single stop, first and last are the same stop, so it is rendered as
                    // both pickup and drop-off.
                    viewHolder.pickUpToDropOffView.render(
                        recommendedLoad.loadStops.first(),
                        recommendedLoad.loadStops.last()
                    )
                    viewHolder.pickUpToDropOffView.visibility = View.VISIBLE
                    viewHolder.layoutStopInfo.visibility = View.VISIBLE
                    // Only the stop at index 1 is shown, so with 5 stops the stops at indexes 2
                    // and 3 are not displayed.
                    if (recommendedLoad.loadStops.count() > 2) {
                        // Display the second stop if number of stops more than 2
                        viewHolder.updateStopInfo(recommendedLoad.loadStops[1])
                    } else {
                        viewHolder.layoutStopInfo.visibility = View.GONE
                    }
                } else {
                    viewHolder.pickUpToDropOffView.visibility = View.GONE
                    viewHolder.layoutStopInfo.visibility = View.GONE
                }

                viewHolder.tvLoadMilesValue.text = recommendedLoad.lineHaulMiles.toString()

                val layoutParams =
                    (viewHolder.itemView.layoutParams as ViewGroup.MarginLayoutParams)
                // Only the last row gets a bottom margin equal to its top margin. The margin is
                // set to 0 on every other row, because recycled row views would otherwise keep a
                // margin from an earlier bind.
                val bottomMargin = if (position == loads.size - 1) layoutParams.topMargin else 0
                layoutParams.setMargins(
                    layoutParams.leftMargin,
                    layoutParams.topMargin,
                    layoutParams.rightMargin,
                    bottomMargin
                )
            }
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // viewType is not used, so every row is this one layout and holder type. That keeps the
        // `is` check in onBindViewHolder true for every row.
        val loadRow = LayoutInflater.from(viewGroup.context).inflate(
            R.layout.row_loads_search, viewGroup, false
        )
        return ViewHolderRecommendedLoad(loadRow)
    }

    fun setItems(items: List<RecommendedLoad>) {
        loads.clear()
        items.forEach { item ->
            loads.add(item)
        }
        // Redraws every row, whatever changed.
        notifyDataSetChanged()
    }

    fun setRowOnItemClickListener(rowListener: OnRowClickListener) {
        this.rowListener = rowListener
    }

    interface OnRowClickListener {
        fun onItemClick(view: View, position: Int)
    }

    inner class ViewHolderRecommendedLoad(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val pickUpToDropOffView: PickUpToDropOffView =
            itemView.findViewById(R.id.pickUpToDropOffView)
        val tvLoadMilesValue: TextView = itemView.findViewById(R.id.tvLoadMilesValue)
        private val tvStopCityStateLabel: TextView = itemView.findViewById(R.id.tvStopCityStateLabel)
        private val tvStopTimeLabel: TextView = itemView.findViewById(R.id.tvStopTimeLabel)
        val layoutStopInfo: ConstraintLayout = itemView.findViewById(R.id.layoutStopInfo)
        private val loadSelectionType: TextView = itemView.findViewById(R.id.loadSelectionType)

        init {
            itemView.setOnClickListener { v: View? ->
                if (rowListener != null) {
                    // layoutPosition is read at tap time, so the index matches the row as it is
                    // currently laid out.
                    rowListener!!.onItemClick(v!!, layoutPosition)
                }
            }
        }

        private fun getStopDate(stopTimestamp: String): String {
            // Formats the stop time with the "MMM d, HH:mm" pattern through DateUtils.
            return DateUtils.getDateForPattern(stopTimestamp, "MMM d, HH:mm", "")
        }

        private fun setTextColorsForStops() {
            tvStopCityStateLabel.setTextColor(
                ContextCompat.getColor(itemView.context, R.color.black_60)
            )
            loadSelectionType.setTextColor(
                ContextCompat.getColor(itemView.context, R.color.black_87)
            )
        }

        fun updateStopInfo(stop: RecommendedLoad.LoadStop) {
            setTextColorsForStops()

            // Set tvStopCityStateLabel to city state
            ViewUtils.setText(
                tvStopCityStateLabel, stop.city + ", " + stop.state
            )

            // Set tvStopTimeLabel to the stop date
            val stopTimestamp = if (stop.openTimestamp.isBlank())
                // Falls back to the target time when the open time is empty or whitespace only.
                stop.targetTimestamp else stop.openTimestamp
            ViewUtils.setText(tvStopTimeLabel, getStopDate(stopTimestamp))

            layoutStopInfo.setBackgroundColor(
                ContextCompat.getColor(itemView.context, R.color.stopLabelColor)
            )

            ViewUtils.setText(
                loadSelectionType,
                itemView.context.getString(R.string.loads_selection_type_stop)
            )
        }
    }

    companion object {
        private val TAG = WLog.makeLogTag(LoadsSearchRecyclerViewAdapter::class.java)
    }
}
