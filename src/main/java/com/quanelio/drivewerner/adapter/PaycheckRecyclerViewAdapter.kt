/*
 * Shows a paycheck as a flat list of rows, turning each RowItem into one of several row layouts
 * according to its rowType. getItemViewType and onCreateViewHolder pick the layout, and
 * onBindViewHolder passes the row to a matching setup method that fills in its text and click
 * behaviour. Header rows can show their detail rows, looked up in rowDetailItems, inside a nested
 * LinearLayout rather than as extra adapter positions. Expandable headers work like an accordion:
 * lastOpenDetailMenu tracks the one open header, and the expanded flag is stored on the RowItem so
 * the state survives view recycling. Tapping a trip row publishes its position through
 * openTripItem.
 */
package com.quanelio.drivewerner.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.helper.StringUtils
import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils
import com.quanelio.drivewerner.model.Expander
import com.quanelio.drivewerner.model.analytics.Event
import com.quanelio.drivewerner.model.payroll.GroupType
import com.quanelio.drivewerner.model.payroll.RowItem

/**
 * Adapter positions index straight into rowItems, while rowDetailItems maps a header row to the
 * rows shown when it is expanded.
 */
class PaycheckRecyclerViewAdapter(context: Context, rowItems: ArrayList<RowItem>, rowDetailItems: HashMap<RowItem, List<RowItem>>) : RecyclerView.Adapter<RowItemRecyclerViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val rowItems: ArrayList<RowItem> = rowItems
    private val rowDetailItems: HashMap<RowItem, List<RowItem>> = rowDetailItems
    /**
     * The expandable header currently open, paired with the view it was bound to, so that opening
     * another header can collapse this one first. It is null when no expandable header is open.
     */
    private var lastOpenDetailMenu: DetailMenu? = null
    /**
     * Receives the adapter position of the trip row that was tapped, so observers can open that
     * trip.
     */
    val openTripItem = MutableLiveData<Int>()

    override fun getItemCount(): Int {
        return rowItems.size
    }

    /**
     * Maps rowType to a view type: for example INFO_ITEM gives 4, which buildView inflates as
     * row_pay_check_item_info and onBindViewHolder binds with setupInfoItemView. Any other type
     * gives 8, a blank row. Type 7 is never returned here because the divider is only used inside
     * expanded details.
     */
    override fun getItemViewType(position: Int): Int {
        val item: RowItem = rowItems[position]

        when (item.rowType) {
            GroupType.LONG_HEADER -> return 0
            GroupType.COLUMN_HEADER -> return 1
            GroupType.EXPANDABLE_HEADER -> return 2
            GroupType.NON_EXPANDABLE_HEADER -> return 3
            GroupType.INFO_ITEM -> return 4
            GroupType.TRIP -> return 5
            GroupType.TRIP_TOTALS -> return 6
            else -> return 8
        }
    }

    /**
     * Dispatches on the type the holder was created with. Type 8 rows have no case, so blank rows
     * are left unbound.
     */
    override fun onBindViewHolder(holder: RowItemRecyclerViewHolder, position: Int) {
        when (holder.type) {
            0 -> {
                setupLongHeaderView(holder.itemView, rowItems[position])
            }
            1 -> {
                setupColumnHeaderView(holder.itemView, rowItems[position])
            }
            2 -> {
                setupExpandableHeaderView(holder.itemView, rowItems[position], holder.parent)
            }
            3 -> {
                setupNonExpandableHeaderView(holder.itemView, rowItems[position], holder.parent)
            }
            4 -> {
                setupInfoItemView(holder.itemView, rowItems[position], holder.parent)
            }
            5 -> {
                setupTripView(holder.itemView, rowItems[position], position)
            }
            6 -> {
                setupTripTotalsView(holder.itemView, rowItems[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RowItemRecyclerViewHolder {
        return RowItemRecyclerViewHolder(buildView(type, inflater, parent), type, parent)
    }

    /**
     * Shared by list rows and by the detail rows built in expandDetails, so both use the same
     * layouts. A type it does not know falls back to the blank row.
     */
    private fun buildView(type: Int, inflater: LayoutInflater, parent: ViewGroup): View = when (type) {
        0 -> inflater.inflate(R.layout.row_pay_check_header_long, parent, false)
        1 -> inflater.inflate(R.layout.row_pay_check_header_column, parent, false)
        2 -> inflater.inflate(R.layout.row_pay_check_header_group, parent, false)
        3 -> inflater.inflate(R.layout.row_pay_check_header_group_non_clickable, parent, false)
        4 -> inflater.inflate(R.layout.row_pay_check_item_info, parent, false)
        5 -> inflater.inflate(R.layout.row_pay_check_trip, parent, false)
        6 -> inflater.inflate(R.layout.row_pay_check_trip_totals, parent, false)
        7 -> inflater.inflate(R.layout.row_thin_divider_item, parent, false)
        else ->  inflater.inflate(R.layout.row_blank_item, parent, false)
    }

    /**
     * Fills the container with the detail rows of a header. It clears the container first, so
     * binding the same header again does not add the rows twice. The header item itself is the key
     * into rowDetailItems.
     */
    private fun expandDetails(item: RowItem, layout: LinearLayout, parent: ViewGroup) {
        val items: List<RowItem>? = rowDetailItems[item]
        layout.removeAllViews()

        val inflater: LayoutInflater = LayoutInflater.from(layout.context)

        // If a header has no detail entry, the container stays empty but still takes the
        // visibility the caller set.
        if (items == null || items.isEmpty()) return // nothing to do if there are no details
        for (detailItem in items) {
            // Builds each detail row from its own rowType, so a detail can itself be an expandable
            // header with nested details.
            val type: Int = generateViewTypeForItem(detailItem)
            val view: View = buildView(type, inflater, parent)
            // TRIP details fall into the empty branch, so their layout is inflated but none of
            // their text is set.
            when (detailItem.rowType) {
                GroupType.LONG_HEADER -> {
                    setupLongHeaderView(view, detailItem)
                }
                GroupType.COLUMN_HEADER -> {
                    setupColumnHeaderView(view, detailItem)
                }
                GroupType.EXPANDABLE_HEADER -> {
                    setupExpandableHeaderView(view, detailItem, parent)
                }
                GroupType.NON_EXPANDABLE_HEADER -> {
                    setupNonExpandableHeaderView(view, detailItem, parent)
                }
                GroupType.INFO_ITEM -> {
                    setupInfoItemView(view, detailItem, parent)
                }
                GroupType.TRIP_TOTALS -> {
                    setupTripTotalsView(view, detailItem)
                }
                else -> {
                }
            }
            // Darkens the detail row background with a grey filter so nested rows stand out from
            // the top-level list.
            view.background.setColorFilter(Color.parseColor("#E8E8E8"), PorterDuff.Mode.DARKEN)

            // Each detail row is preceded by a thin divider whose background is filtered with
            // white. Three details give six children in the order divider, row, divider, row,
            // divider, row.
            val thinDivider: View = buildView(7, inflater, parent)
            thinDivider.background.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.DARKEN)
            layout.addView(thinDivider)
            layout.addView(view)
        }
    }

    /**
     * Uses the same mapping as getItemViewType and must stay in step with it, because
     * expandDetails relies on it to pick layouts for detail rows.
     */
    private fun generateViewTypeForItem(item: RowItem): Int {
        return when (item.rowType) {
            GroupType.LONG_HEADER -> 0
            GroupType.COLUMN_HEADER -> 1
            GroupType.EXPANDABLE_HEADER -> 2
            GroupType.NON_EXPANDABLE_HEADER -> 3
            GroupType.INFO_ITEM -> 4
            GroupType.TRIP -> 5
            GroupType.TRIP_TOTALS -> 6
            else -> 8
        }
    }

    private fun setupColumnHeaderView(itemView: View, rowItem: RowItem) {
        val labelView1: TextView = itemView.findViewById<View>(R.id.tvRowPayCheckHeaderColumnLabel1) as TextView
        labelView1.text = rowItem.label
        val labelView2: TextView = itemView.findViewById<View>(R.id.tvRowPayCheckHeaderColumnLabel2) as TextView
        labelView2.text = rowItem.value1
        val labelView3: TextView = itemView.findViewById<View>(R.id.tvRowPayCheckHeaderColumnLabel3) as TextView
        labelView3.text = rowItem.value2
    }

    /**
     * Binding reflects rowItem.isExpanded, so a recycled view shows the right icon and details for
     * its item. Binding an expanded item also makes it lastOpenDetailMenu again.
     */
    private fun setupExpandableHeaderView(itemView: View, rowItem: RowItem, parent: ViewGroup) {
        val labelView1: TextView = itemView.findViewById<View>(R.id.tvRowPayCheckHeaderGroupLabel1) as TextView
        labelView1.text = rowItem.label
        val labelView2: TextView = itemView.findViewById<View>(R.id.tvRowPayCheckHeaderGroupLabel2) as TextView
        labelView2.text = rowItem.value1
        val labelView3: TextView = itemView.findViewById<View>(R.id.tvRowPayCheckHeaderGroupLabel3) as TextView
        labelView3.text = rowItem.value2

        val ivExpander: ImageView = itemView.findViewById<View>(R.id.ivRowPayCheckHeaderGroupExpander) as ImageView
        // The expander icon keeps its space when hidden, so the labels stay aligned with headers
        // that do show one.
        if (rowItem.getShowExpander() === Expander.SHOW) ivExpander.visibility = View.VISIBLE else ivExpander.visibility = View.INVISIBLE
        (itemView.findViewById<View>(R.id.ivRowPayCheckHeaderGroupExpander) as ImageView).setImageResource(if (rowItem.isExpanded) R.drawable.ic_minus_new else R.drawable.ic_plus_new)
        val detailsLayout = itemView.findViewById<View>(R.id.llRowPayCheckHeaderGroupDetails) as LinearLayout
        if (rowItem.isExpanded) {
            detailsLayout.visibility = View.VISIBLE
            expandDetails(rowItem, detailsLayout, parent)
            lastOpenDetailMenu = DetailMenu(itemView, rowItem)
        } else {
            detailsLayout.visibility = View.GONE
            detailsLayout.removeAllViews()
        }
        // For example, if header A is open and B is tapped, A gets its plus icon back, its details
        // are hidden and A.isExpanded becomes false. B then expands and becomes
        // lastOpenDetailMenu. Tapping B again collapses it and clears lastOpenDetailMenu.
        itemView.setOnClickListener { view: View? ->
            if (lastOpenDetailMenu != null && lastOpenDetailMenu!!.item != rowItem) {
                (lastOpenDetailMenu!!.view.findViewById<View>(R.id.ivRowPayCheckHeaderGroupExpander) as ImageView).setImageResource(R.drawable.ic_plus_new)
                // The previous header is collapsed through the view saved in lastOpenDetailMenu,
                // not through notifyItemChanged, so only that view is changed.
                val layout: LinearLayout = lastOpenDetailMenu!!.view.findViewById<View>(R.id.llRowPayCheckHeaderGroupDetails) as LinearLayout
                layout.visibility = View.GONE
                lastOpenDetailMenu!!.item.isExpanded = false
            }
            if (rowItem.isExpanded) {
                (itemView.findViewById<View>(R.id.ivRowPayCheckHeaderGroupExpander) as ImageView).setImageResource(R.drawable.ic_plus_new)
                val layout = itemView.findViewById<View>(R.id.llRowPayCheckHeaderGroupDetails) as LinearLayout
                layout.visibility = View.GONE
                rowItem.isExpanded = false
                lastOpenDetailMenu = null
            } else {
                // The analytics event is sent only when a header opens, never when it closes.
                trackExpandCaret()
                (itemView.findViewById<View>(R.id.ivRowPayCheckHeaderGroupExpander) as ImageView).setImageResource(R.drawable.ic_minus_new)
                val layout = itemView.findViewById<View>(R.id.llRowPayCheckHeaderGroupDetails) as LinearLayout
                layout.visibility = View.VISIBLE
                val layout2 = itemView.findViewById<View>(R.id.llRowPayCheckHeaderGroupDetails) as LinearLayout
                // Detail rows are rebuilt each time the header opens, because they are removed
                // when it collapses during binding.
                expandDetails(rowItem, layout2, parent)
                rowItem.isExpanded = true
                lastOpenDetailMenu = DetailMenu(itemView, rowItem)
            }
        }
    }

    /**
     * Info rows can also show a list of direct deposit splits, one inflated row per split, each
     * with its label and amount.
     */
    private fun setupInfoItemView(itemView: View, rowItem: RowItem, parent: ViewGroup) {
        val labelView: TextView = itemView.findViewById<View>(R.id.tvLabel) as TextView
        labelView.text = rowItem.label
        (itemView.findViewById<View>(R.id.tvLabel) as TextView).layoutParams.let { params ->
            (params as ViewGroup.MarginLayoutParams).leftMargin = 0
        }

        val valueView: TextView = itemView.findViewById<View>(R.id.tvValue) as TextView
        valueView.text = rowItem.value1
        (itemView.findViewById<View>(R.id.llSplitInfo) as LinearLayout).visibility = View.GONE
        // The section is shown whenever the split list is non-null, even when that list is empty.
        // Old children are removed before the new ones are added.
        if (itemView.findViewById<View>(R.id.llSplitInfo) != null && rowItem.directDepositSplitItems != null) {
            (itemView.findViewById<View>(R.id.llSplitInfo) as LinearLayout).visibility = View.VISIBLE
            (itemView.findViewById<View>(R.id.llSplitInfo) as LinearLayout).removeAllViews()
            if (rowItem.directDepositSplitItems != null) {
                for (directDepositSplitItem in rowItem.directDepositSplitItems!!) {
                    val splitItemView: View = inflater.inflate(R.layout.row_pay_check_split_direct_deposit_item, parent, false)
                    val depositLabelView: TextView = splitItemView.findViewById<View>(R.id.tvRowPayCheckSplitDirectDepositDepositLabel) as TextView
                    depositLabelView.text = directDepositSplitItem.label
                    val depositAmountView: TextView = splitItemView.findViewById<View>(R.id.tvRowPayCheckSplitDirectDepositDepositAmount) as TextView
                    depositAmountView.text = directDepositSplitItem.amount
                    (itemView.findViewById<View>(R.id.llSplitInfo) as LinearLayout).addView(splitItemView)
                }
            }
        }
    }

    private fun setupLongHeaderView(itemView: View, rowItem: RowItem) {
        val labelView1: TextView = itemView.findViewById<View>(R.id.tvRowPayCheckHeaderLongLabel1) as TextView
        labelView1.text = rowItem.label
    }

    /**
     * These details start hidden on every bind and the open state is not stored on the RowItem.
     * Because of this, an open section closes when its view is recycled, and it is not part of the
     * single-open rule.
     */
    private fun setupNonExpandableHeaderView(itemView: View, rowItem: RowItem, parent: ViewGroup) {
        val labelView1: TextView = itemView.findViewById<View>(R.id.tvRowPayCheckHeaderGroupNonClickableLabel1) as TextView
        labelView1.text = rowItem.label
        val labelView2: TextView = itemView.findViewById<View>(R.id.tvRowPayCheckHeaderGroupNonClickableLabel2) as TextView
        labelView2.text = rowItem.value1
        val labelView3: TextView = itemView.findViewById<View>(R.id.tvRowPayCheckHeaderGroupNonClickableLabel3) as TextView
        labelView3.text = rowItem.value2
        (itemView.findViewById<View>(R.id.llRowPayCheckHeaderGroupNonClickableDetails) as LinearLayout).visibility = View.GONE
        itemView.setOnClickListener { view: View? ->
            val layout = itemView.findViewById<View>(R.id.llRowPayCheckHeaderGroupNonClickableDetails) as LinearLayout
            // Each tap toggles the section, and every time it opens its detail rows are rebuilt
            // through expandDetails.
            if (layout.visibility == View.VISIBLE) {
                (itemView.findViewById<View>(R.id.llRowPayCheckHeaderGroupNonClickableDetails) as LinearLayout).visibility = View.GONE
            } else {
                (itemView.findViewById<View>(R.id.llRowPayCheckHeaderGroupNonClickableDetails) as LinearLayout).visibility = View.VISIBLE
                val layout2 = itemView.findViewById<View>(R.id.llRowPayCheckHeaderGroupNonClickableDetails) as LinearLayout
                expandDetails(rowItem, layout2, parent)
            }
        }
    }

    private fun setupTripTotalsView(itemView: View, rowItem: RowItem) {
        val labelView1: TextView = itemView.findViewById<View>(R.id.tvRowPayCheckTripTotalsLabel1) as TextView
        // The label is parsed as HTML, so a totals label can carry markup such as bold text.
        labelView1.text = StringUtils.fromHtml(rowItem.label)
        val labelView2: TextView = itemView.findViewById<View>(R.id.tvRowPayCheckTripTotalsLabel2) as TextView
        labelView2.text = rowItem.value1
    }

    /**
     * Sends one analytics event with the action "Viewed Paycheck Details" through the
     * AnalyticsUtils instance.
     */
    private fun trackExpandCaret() {
        val event = Event("", "UX", "")
        event.action = "Viewed Paycheck Details"
        AnalyticsUtils.getInstance().trackEvent(event)
    }

    private fun setupTripView(itemView: View, rowItem: RowItem, position: Int) {
        val labelView1: TextView = itemView.findViewById<View>(R.id.tvRowPaycheckTripLabel1) as TextView
        labelView1.text = rowItem.label
        val labelView2: TextView = itemView.findViewById<View>(R.id.tvRowPaycheckTripLabel2) as TextView
        labelView2.text = rowItem.value1
        val labelView3: TextView = itemView.findViewById<View>(R.id.tvRowPaycheckTripLabel3) as TextView
        labelView3.text = rowItem.value2
        val labelView4: TextView = itemView.findViewById<View>(R.id.tvRowPaycheckTripLabel4) as TextView
        labelView4.text = rowItem.value3
        val labelView5: TextView = itemView.findViewById<View>(R.id.tvRowPaycheckTripLabel5) as TextView
        labelView5.text = rowItem.value4

        // The position is the one captured when the row was bound. Setting the LiveData value from
        // a click listener happens on the main thread, as setValue requires.
        itemView.setOnClickListener {
            openTripItem.value = position
        }
    }
}
