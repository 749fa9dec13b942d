/*
 * Binds a list of Inspection records into expandable rows. Each bind fills the visible fields from
 * csaReports at that position and maps the out-of-service flag and the time weight to fixed
 * labels. It also attaches a click handler that toggles the row's hidden section and swaps the
 * arrow icon. That handler loads the icons with the context captured in onCreateViewHolder.
 */
package com.quanelio.drivewerner.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.helper.lowercase
import com.quanelio.drivewerner.model.safety.Inspection

class InspectionDetailRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set when the first holder is created, so it exists before any click handler can run.
     */
    private lateinit var context: Context

    /**
     * Starts empty. Assigning a new list does not refresh the view by itself, so the caller has to
     * notify the adapter.
     */
    var csaReports: List<Inspection> = listOfNotNull<Inspection>()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(viewGroup.context)
        context = viewGroup.context
        val view = layoutInflater.inflate(R.layout.row_inspection_detail, viewGroup, false)

        return ViewHolderInspectionDetail(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder.getItemViewType()) {

            else -> {
                val holder = viewHolder as ViewHolderInspectionDetail
                // An empty basicName hides the title. The other branch sets VISIBLE explicitly
                // because a recycled holder may still carry GONE.
                if (csaReports.get(position).basicName.isEmpty()) {

                    holder.tvrBasicTitle.visibility = View.GONE
                } else {
                    holder.tvrBasicTitle.visibility = View.VISIBLE
                    holder.tvrBasicTitle.text = csaReports.get(position).basicName
                }
                // The section number is formatted into the regulation_num string resource.
                holder.tvrSection.text = holder.itemView.context.getString(R.string.regulation_num, csaReports.get(position).section)
                holder.tvrDescription.text = csaReports[position].sectionDescription
                holder.tvSeverityWeight.text = csaReports.get(position).severityWeight.toString()
                // An oos value whose lowercase() result is "y" shows the yes label and 2. Any
                // other value, including an empty one, shows the no label and 0.
                if (csaReports[position].oos.lowercase() == "y") {
                    holder.tvOOSSubtitle.text = holder.itemView.resources.getString(R.string.out_of_service_yes)
                    holder.tvOOS.text = "2"
                } else {
                    holder.tvOOSSubtitle.text = holder.itemView.resources.getString(R.string.out_of_service_no)
                    holder.tvOOS.text = "0"
                }
                holder.tvTimeWeight.text = csaReports.get(position).timeWeight.toString()
                val timeWeightRes =
                        when (csaReports[position].timeWeight) {
                            2 -> {
                                R.string.time_weight_6_12
                            }
                            1 -> {
                                R.string.time_weight_12_24
                            }
                            else -> R.string.time_weight_0_6
                        }
                holder.tvTimeWeightSubtitle.text = holder.itemView.resources.getString(timeWeightRes)
                holder.tvPoints.text = csaReports[position].points.toString()

                // A new listener is set on every bind, replacing the one left from the holder's
                // previous row.
                holder.bExpand.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The expanded state lives only in the view's visibility, not in the
                        // Inspection, so it follows the holder rather than the item.
                        if (holder.clHider.visibility == View.GONE) {
                            holder.clHider.visibility = View.VISIBLE
                            holder.ivExpand.setBackground(context.getDrawable(R.drawable.ic_action_collapse_holo_light))
                        } else {
                            holder.clHider.visibility = View.GONE
                            holder.ivExpand.setBackground(context.getDrawable(R.drawable.ic_action_expand_holo_light))
                        }

                    }
                }

                )
            }
        }
    }

    override fun getItemCount(): Int {
        return csaReports.size
    }

    inner class ViewHolderInspectionDetail(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvrBasicTitle = itemView.findViewById<TextView>(R.id.tvBasicTitle)
        val tvrSection = itemView.findViewById<TextView>(R.id.tvSection)
        val tvrDescription = itemView.findViewById<TextView>(R.id.tvDescription)
        val tvSeverityWeight = itemView.findViewById<TextView>(R.id.tvSeverityWeight)
        val tvOOSSubtitle = itemView.findViewById<TextView>(R.id.tvOOSSubtitle)
        val tvOOS = itemView.findViewById<TextView>(R.id.tvOOS)
        val tvTimeWeightSubtitle = itemView.findViewById<TextView>(R.id.tvTimeWeightSubtitle)
        val tvTimeWeight = itemView.findViewById<TextView>(R.id.tvTimeWeight)
        val tvPoints = itemView.findViewById<TextView>(R.id.tvPoints)

        // Expandable detail section of the row
        val clHider = itemView.findViewById<ConstraintLayout>(R.id.compInspectionDetailExpandable)
        val ivExpand = itemView.findViewById<ImageView>(R.id.ivExpand)
        val bExpand = itemView.findViewById<Button>(R.id.bExpand)
    }

}
