/*
 * Shows a history of loads where each item's rowType picks its view type, but only trip rows get
 * their date, trip id, origin and destination filled in. Items are appended with addItem and bound
 * by destructuring. Taps pass the row's layout position to the OnRowClickListener set through
 * setRowOnItemClickListener, if one is set.
 */
package com.quanelio.drivewerner.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.helper.DateUtils
import com.quanelio.drivewerner.helper.StringUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.model.loads.items.LoadsHistoryItem

/**
 * [RecyclerView.Adapter] that can display a [LoadsHistoryItem]
 */
class LoadsHistoryRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mLoadsHistoryItems: ArrayList<LoadsHistoryItem> = ArrayList()
    internal var rowListener: OnRowClickListener? = null

    /**
     * Writes the text after StringUtils.removeNulls, and writes nothing when no view is given.
     */
    private fun setText(view: TextView?, text: String?) {
        if (view != null) {
            view.text = StringUtils.removeNulls(text)
        }
    }

    fun addItem(item: LoadsHistoryItem) {
        mLoadsHistoryItems.add(item)
        notifyDataSetChanged()
    }

    /**
     * Empties the list without a change notification, so the rows on screen stay until the adapter
     * is next notified, for example by addItem.
     */
    fun clear() {
        mLoadsHistoryItems.clear()
    }

    fun getItem(index: Int): LoadsHistoryItem {
        return mLoadsHistoryItems[index]
    }

    override fun getItemCount(): Int {
        return mLoadsHistoryItems.size
    }

    override fun getItemViewType(index: Int): Int {
        return getItem(index).rowType
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, index: Int) {
        val item: LoadsHistoryItem = mLoadsHistoryItems[index]
        // Destructures through the item's first four component functions, so these names follow
        // the declaration order of its properties.
        val (date1, tripId, orig, dest) = item
        val view = vh.itemView
        // Gives each row a content description such as "Load 3" for the fourth row.
        view.setContentDescription("Load " + index)
        // Fields are filled only for trip rows.
        if (vh.itemViewType == LoadsHistoryItem.ROW_TYPE_TRIP) {
            val holder: ViewHolderLoadHistory = vh as ViewHolderLoadHistory
            // Formats the date with the pattern M/d, month then day.
            setText(holder.tvDate, DateUtils.getDateForPattern(date1, "M/d"))
            setText(holder.tvTripId, tripId)
            setText(holder.tvOrig, orig)
            setText(holder.tvDest, dest)
        }
    }

    /**
     * The same layout is inflated for every view type, so non-trip rows also get this holder and
     * keep the layout's own texts.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolderLoadHistory(
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_loads_history, parent, false)
        )
    }

    fun setRowOnItemClickListener(rowListener: OnRowClickListener) {
        this.rowListener = rowListener
    }

    interface OnRowClickListener {
        fun onItemClick(view: View, position: Int)
    }


    inner class ViewHolderLoadHistory(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvDate: TextView = itemView.findViewById<View>(R.id.tvDate) as TextView
        val tvTripId: TextView = itemView.findViewById<View>(R.id.tvTripId) as TextView
        val tvOrig: TextView = itemView.findViewById<View>(R.id.tvOrig) as TextView
        val tvDest: TextView = itemView.findViewById<View>(R.id.tvDest) as TextView

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // With no listener set, taps do nothing; the layout position is the row's
                    // index as of the last layout pass.
                    if (rowListener != null) {
                        rowListener!!.onItemClick(v, layoutPosition)
                    }
                }
            })
        }
    }

    companion object {
        private val LOG_TAG: String =
            WLog.makeLogTag(LoadsHistoryRecyclerViewAdapter::class.java)
    }
}
