/*
 * Lists assigned-load title and value pairs, each with an optional sub-value line, in insertion
 * order. Items change only through addItem and clearItems, which both refresh the whole list, and
 * binding copies each item's texts into one row layout.
 */
package com.quanelio.drivewerner.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.model.loads.AssignedLoadItem

class LoadsAssignedRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<AssignedLoadItem>()

    fun addItem(item: AssignedLoadItem) {
        items.add(item)
        // Full refresh after every single add, so adding n items one by one rebinds the list n
        // times.
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Every position is its own view type, so a holder is recycled only for the same position;
     * onCreateViewHolder ignores the type and always inflates the same row.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        val holder: ViewHolderAssignedLoadItem = vh as ViewHolderAssignedLoadItem
        holder.tvTitle.setText(items[position].title)
        holder.tvValue.setText(items[position].value)
        val subTag: String = items[position].subvalue
        // An empty sub-value hides the line with GONE so it takes no space; the text is still set
        // after this.
        if (subTag.length > 0) {
            holder.tvSubvalue.setVisibility(View.VISIBLE)
        } else {
            holder.tvSubvalue.setVisibility(View.GONE)
        }
        holder.tvSubvalue.setText(subTag)
    }

    override fun onCreateViewHolder(parent: ViewGroup, index: Int): RecyclerView.ViewHolder {
        return ViewHolderAssignedLoadItem(
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_loads_assigned, parent, false)
        )
    }

    private inner class ViewHolderAssignedLoadItem(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvValue: TextView = itemView.findViewById(R.id.tvValue)
        val tvSubvalue: TextView = itemView.findViewById(R.id.tvSubValue)

    }

    companion object {
        private val LOG_TAG: String = WLog.makeLogTag(LoadsAssignedRecyclerViewAdapter::class.java)
    }
}
