/*
 * Shows one row per report, each pairing a report number with its inspections, and passes taps
 * back through onItemClick. Binding sums the inspections' points to pick the badge style, the
 * badge number and the summary text. The click listener repeats that sum to decide whether a tap
 * is forwarded. Callers assign csaReportMaps and onItemClick directly, and assigning the list does
 * not notify the adapter.
 */
package com.quanelio.drivewerner.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.model.safety.Inspection

class InspectionRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each pair is the report number shown in the row and its inspections; every list needs at
     * least one entry, since binding reads the first one's date.
     */
    var csaReportMaps: List<Pair<String, List<Inspection>>> = emptyList()
    var onItemClick: (index: Int) -> Unit = {}

    fun getItem(index: Int): List<Inspection> = csaReportMaps[index].second

    override fun getItemCount(): Int = csaReportMaps.size

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, index: Int) {
        val view = vh.itemView
        val holder = vh as ViewHolderInspection

        // Sums points over the report; for example, inspections worth 0, 2 and 1 give 3, so the
        // badge reads 3 in the rounded yellow style.
        var totalPoints = 0
        for (inspection in csaReportMaps[index].second) {
            totalPoints += inspection.points
        }

        if (totalPoints > 0) {
            holder.bPoint.setBackgroundResource(R.drawable.bg_inspection_round)
            holder.bPoint.setTextColor(ContextCompat.getColor(view.context, R.color.yellow_700))
        } else {
            // Restores the look captured when the holder was created, since a recycled holder may
            // still carry an earlier row's highlight.
            holder.bPoint.background = holder.bPointDefaultBackground
            holder.bPoint.setTextColor(holder.bPointDefaultTextColors)
        }

        holder.bPoint.text = totalPoints.toString()
        holder.tvReportNumber.text = csaReportMaps[index].first
        holder.tvInspectionDate.text =
            csaReportMaps[index].second[0].getInspectionDateFormatted()
        // Several inspections show the count text, such as 3 for three inspections; a single one
        // shows its basic name only if it scored points, otherwise the clean-inspection text.
        holder.tvBasic.text = if (csaReportMaps[index].second.size > 1) {
            view.context.getString(
                R.string.inspections_multiple_violation, csaReportMaps[index].second.size
            )
        } else {
            if (totalPoints > 0) {
                csaReportMaps[index].second[0].basicName
            } else {
                view.context.getString(R.string.inspections_clean_inspection)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val context = parent.context
        return ViewHolderInspection(
            LayoutInflater.from(context).inflate(
                R.layout.row_inspection_list, parent, false
            )
        )
    }

    inner class ViewHolderInspection(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val bPoint: Button = itemView.findViewById(R.id.bPoint)
        val tvReportNumber: TextView = itemView.findViewById(R.id.tvReportNumber)
        val tvInspectionDate: TextView = itemView.findViewById(R.id.tvInspectionDate)
        val tvBasic: TextView = itemView.findViewById(R.id.tvBasic)
        val bPointDefaultBackground = bPoint.background
        val bPointDefaultTextColors = bPoint.textColors

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var totalPoints = 0
                    for (inspection in csaReportMaps[layoutPosition].second) {
                        totalPoints += inspection.points
                    }
                    // A single zero-point inspection ignores taps, matching the rows bound with
                    // the clean-inspection text.
                    if (csaReportMaps[layoutPosition].second.size > 1 || totalPoints > 0) {
                        onItemClick.invoke(layoutPosition)
                    }
                }
            })
        }
    }
}
