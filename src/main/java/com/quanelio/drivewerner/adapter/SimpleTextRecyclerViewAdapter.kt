/*
 * Each row is inflated from row_simple_text, given its text from items and its left inset from
 * paddingLeft when bound, and sends taps to the listener set last. Setting items or paddingLeft
 * sends no change notification, so callers notify the adapter themselves.
 */
package com.quanelio.drivewerner.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanelio.drivewerner.R

/**
 * A list of plain text rows, each indented by [paddingLeft] pixels. A tap reports the row's text and
 * position.
 */
class SimpleTextRecyclerViewAdapter : RecyclerView.Adapter<SimpleTextRecyclerViewAdapter.ViewHolder>() {
    var items: ArrayList<String> = arrayListOf()
    var paddingLeft: Int = 0
    private var onItemClickListener: ((text: String, pos: Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (text: String, pos: Int) -> Unit) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_simple_text, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val text = items[position]
        holder.tvText.text = text
        // Only the left padding is replaced; the other three keep the layout's values.
        holder.tvText.setPadding(paddingLeft, holder.tvText.paddingTop, holder.tvText.paddingRight, holder.tvText.paddingBottom)
        holder.itemView.setOnClickListener {
            // The position is read at tap time rather than captured at bind, because rows can
            // move. NO_POSITION means the row is leaving the list, so the tap is ignored.
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                onItemClickListener?.invoke(items[pos], pos)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvText: TextView = view.findViewById(R.id.tvSimpleText)
    }
}
