/*
 * Shows a fixed list of emergency and department phone contacts and dials the entry the user taps.
 * onViewCreated removes the padding, turns off pull-to-refresh and then calls initViews. initViews
 * wires the empty-state view and layout manager, fills the items list and hands that same list to
 * a QuickContactsRecyclerViewAdapter. The row listener looks up items by adapter position, so the
 * order built by populateDepartments must match what the adapter shows. Every entry comes from
 * string resources and literal numbers; nothing is loaded from outside.
 */
package com.quanelio.drivewerner.fragment.quickcontacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.adapter.QuickContactsRecyclerViewAdapter
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.IntentHelper
import com.quanelio.drivewerner.model.quickcontacts.QuickContactItem
import com.quanelio.drivewerner.view.EmptyRecyclerView

class ContactsDepartmentsFragment : BaseFragment() {
    /**
     * Belongs to the fragment rather than its view, so it survives onDestroyView. That is why
     * populateDepartments clears it before refilling; without the clear, a recreated view would
     * show every entry twice.
     */
    private var items: MutableList<QuickContactItem>

    /**
     * Must run only while a view exists, because every lookup goes through requireView(), which
     * throws IllegalStateException when there is none. The no-results text is set first and then
     * handed to EmptyRecyclerView as its empty view.
     */
    private fun initViews() {
        requireView().findViewById<TextView>(R.id.emptyView).text =
            getString(R.string.empty_message_no_results)
        requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView)
            .setEmptyView(requireView().findViewById(R.id.emptyView))
        LinearLayoutManager(mActivity).also {
            requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView).layoutManager = it
        }
        // Runs before the adapter is built, so the list already holds all 18 entries when it is
        // passed in.
        populateDepartments()
        val adapter = QuickContactsRecyclerViewAdapter(items).also {
            requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView).adapter = it
        }
        adapter.setRowOnItemClickListener(object : QuickContactsRecyclerViewAdapter.OnRowClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // The position is used directly as an index into items. With the order below,
                // position 3 is the EMPTY entry and positions 4 to 17 are departments.
                val item = items[position]
                // Taps on rows whose isClickable is false do nothing.
                if (item.isClickable) {
                    // Passes mActivity and the entry's formattedNumber to IntentHelper to place
                    // the call.
                    IntentHelper.makePhoneCall(mActivity, item.formattedNumber)
                }
            }
        })
    }

    /**
     * Rebuilds items from scratch in display order: three EMERGENCY entries, one EMPTY entry, then
     * fourteen DEPARTMENT entries, 18 in all. getString needs the fragment to be attached to a
     * context, which holds here because this runs from onViewCreated.
     */
    private fun populateDepartments() {
        items.clear()
        items.add(
            QuickContactItem(
                getString(R.string.contacts_dept_safety_hotline),
                "5555550101",
                QuickContactItem.ItemType.EMERGENCY
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_dept_emergency),
                "911",
                QuickContactItem.ItemType.EMERGENCY
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_dept_trafficking),
                "8883737888",
                QuickContactItem.ItemType.EMERGENCY
            )
        )
        // This is the only entry built from a type alone, with no name or number. It sits between
        // the emergency group and the department group.
        items.add(QuickContactItem(QuickContactItem.ItemType.EMPTY))
        items.add(
            QuickContactItem(
                getString(R.string.contacts_dept_benefits),
                "5555550102",
                QuickContactItem.ItemType.DEPARTMENT
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_dept_canada_briefing),
                "5555550103",
                QuickContactItem.ItemType.DEPARTMENT
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_dept_driver_placement),
                "5555550104",
                QuickContactItem.ItemType.DEPARTMENT
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_dept_driver_relations),
                "5555550105",
                QuickContactItem.ItemType.DEPARTMENT
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_dept_equipment_hotline),
                "5555550106",
                QuickContactItem.ItemType.DEPARTMENT
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_dept_fuel_department),
                "5555550107",
                QuickContactItem.ItemType.DEPARTMENT
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_dept_logs),
                "5555550108",
                QuickContactItem.ItemType.DEPARTMENT
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_dept_logs_telephone_test),
                "5555550109",
                QuickContactItem.ItemType.DEPARTMENT
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_dept_payroll),
                "5555550110",
                QuickContactItem.ItemType.DEPARTMENT
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_dept_permit_department),
                "5555550111",
                QuickContactItem.ItemType.DEPARTMENT
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_dept_pets_pass),
                "5555550112",
                QuickContactItem.ItemType.DEPARTMENT
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_dept_risk_department),
                "5555550113",
                QuickContactItem.ItemType.DEPARTMENT
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_dept_road_breakdown),
                "5555550114",
                QuickContactItem.ItemType.DEPARTMENT
            )
        )
        items.add(
            QuickContactItem(
                getString(R.string.contacts_dept_werner_main),
                "5555550115",
                QuickContactItem.ItemType.DEPARTMENT
            )
        )
    }

    /**
     * Inflates the shared list layout without attaching it to the container; the fragment manager
     * adds the view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_recycler_view_no_toolbar,
            container,
            false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // No padding around the list and no pull-to-refresh
        requireView().findViewById<CoordinatorLayout>(R.id.coordinatorLayout).setPadding(0, 0, 0, 0)
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlRefresh).isEnabled = false
        // Called last, after the layout adjustments, and again on every view creation. This repeat
        // is why the list is rebuilt rather than appended to.
        initViews()
    }

    init {
        // Starts empty; entries appear only once initViews runs.
        items = ArrayList()
    }
}
