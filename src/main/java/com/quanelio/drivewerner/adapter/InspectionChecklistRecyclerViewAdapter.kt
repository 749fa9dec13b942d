/*
 * Shows one checkbox per Basics entry and keeps their checked states in checkBoxFlags, indexed by
 * position. initCb must run before the list is laid out. It stores the data and seeds each flag
 * from whether ckBasics already holds that entry's basicId, so ckBasics has to be filled first.
 * Toggling a box updates its flag and notifies the optional listener with the position.
 */
package com.quanelio.drivewerner.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.model.safety.Basics

class InspectionChecklistRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Because this is lateinit, getItemCount throws until initCb has set it.
     */
    private lateinit var basics: ArrayList<Basics>
    private var checkBoxFlags: ArrayList<Boolean> = ArrayList()
    /**
     * Holds preselected basicIds and is read only by initCb. For example, ["A"] checks only the
     * row whose basicId is "A".
     */
    var ckBasics: ArrayList<String> = ArrayList()

    private var itemClickListener: OnItemClickListener? = null

    fun initCb(basics: ArrayList<Basics>) {
        this.basics = basics
        for (i in basics.indices) {
            checkBoxFlags.add(i, ckBasics.contains(basics.get(i).basicId))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_inspection_basics_item, parent, false)
        holder = CheckBoxViewHolder(view)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.getItemViewType()) {

            else -> {
                val viewHolder = holder as CheckBoxViewHolder
                val checkBox = viewHolder.checkBox
                checkBox.setText(basics.get(position).basicName)
                // The old listener is detached before isChecked is set. Otherwise a recycled
                // view's previous listener would write this row's value into another position's
                // flag.
                checkBox.setOnCheckedChangeListener(null)
                checkBox.isChecked = checkBoxFlags[position]
                viewHolder.checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(compoundButton: CompoundButton, b: Boolean) {
                        checkBoxFlags[position] = b
                        if (itemClickListener != null) {
                            itemClickListener!!.onItemClick(position)
                        }
                    }
                })
            }
        }
    }

    override fun getItemCount(): Int {
        return basics.size
    }

    inner class CheckBoxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val checkBox: CheckBox

        init {
            checkBox = itemView.findViewById(R.id.cbIsChecked)
        }
    }

    fun deselectAll() {
        // Only the stored flags are cleared; the visible boxes change once the rows are rebound.
        for (i in basics.indices) {
            checkBoxFlags[i] = false
        }
    }

    fun setItemClickListener(itemClickListener: OnItemClickListener?) {
        this.itemClickListener = itemClickListener
    }

    fun getItemClickListener(): OnItemClickListener? {
        return itemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun getCheckBoxesStatus(): ArrayList<Boolean> {
        // Returns the adapter's own list rather than a copy, so later toggles show up in it.
        return checkBoxFlags
    }
}
