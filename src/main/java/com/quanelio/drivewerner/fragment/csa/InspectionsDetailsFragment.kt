/*
 * Lists the details of a set of inspections in a recycler view, and uses the first report's number
 * as the toolbar title. The caller sets csaReports before the fragment is shown. The list is saved
 * as parcelables and, after recreation, replaced in onViewCreated before the toolbar and adapter
 * are built from it.
 */
package com.quanelio.drivewerner.fragment.csa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.adapter.InspectionDetailRecyclerViewAdapter
import com.quanelio.drivewerner.adapter.SimpleSpacingItemDecoration
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.model.safety.Inspection
import com.quanelio.drivewerner.view.EmptyRecyclerView

import java.util.ArrayList

@Keep
class InspectionsDetailsFragment : BaseFragment() {

    private lateinit var mAdapter: InspectionDetailRecyclerViewAdapter
    /**
     * Set by the caller. The list must hold at least one inspection, because onViewCreated reads
     * element 0.
     */
    var csaReports: ArrayList<Inspection> = arrayListOf()

    private fun initView() {
        mAdapter = InspectionDetailRecyclerViewAdapter()
        // The adapter gets this same list reference, so the rows show exactly the caller-set or
        // restored reports.
        mAdapter.csaReports = csaReports
        view!!.findViewById<EmptyRecyclerView>(R.id.rvInspectionsDetail).adapter = mAdapter
        view!!.findViewById<EmptyRecyclerView>(R.id.rvInspectionsDetail).layoutManager = LinearLayoutManager(mActivity)
        view!!.findViewById<EmptyRecyclerView>(R.id.rvInspectionsDetail).addItemDecoration(SimpleSpacingItemDecoration())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.row_inspection_recycler, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Copied into a new ArrayList for the bundle, which requires Inspection to be Parcelable.
        outState.putParcelableArrayList("csaReport", ArrayList(csaReports))
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedInstanceState?.let {
            // Falls back to an empty list if the key is missing.
            csaReports = it.getParcelableArrayList("csaReport") ?: arrayListOf()
        }
        // Throws if csaReports is empty, since the title is read from the first report.
        setupToolbar(view, csaReports[0].reportNumber)
        initView()
    }

    companion object {
    }
}
