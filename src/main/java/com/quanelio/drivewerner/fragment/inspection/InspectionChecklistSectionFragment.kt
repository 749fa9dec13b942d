/*
 * Shows one inspection checklist section as a list. newInstance hands in the item list before the
 * fragment is attached, onViewCreated binds that list to the recycler view's adapter, and
 * updateRecyclerView redraws it after the caller changes the same list in place.
 */
package com.quanelio.drivewerner.fragment.inspection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.adapter.TrailerInspectionRecyclerViewAdapter
import com.quanelio.drivewerner.fragment.BaseFragment

class InspectionChecklistSectionFragment : BaseFragment() {

    /**
     * Held by reference and not saved in arguments, so a fragment recreated by the system starts
     * with an empty list.
     */
    private var inspectionSectionItem=ArrayList<Any>()

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.recycler_view, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = TrailerInspectionRecyclerViewAdapter(inspectionSectionItem,mActivity)
        recyclerView.adapter = adapter
    }


    companion object {
        fun newInstance(inspectionItem: ArrayList<Any>,position:Int
        ): InspectionChecklistSectionFragment {
            val fragment = InspectionChecklistSectionFragment()
            fragment.inspectionSectionItem = inspectionItem
            fragment.setPosition(position)
            return fragment
        }
    }
    // The position is currently not used
    fun setPosition(position:Int){

    }

    fun updateRecyclerView(){
        // requireView throws if the view is not yet created or already destroyed, so call this
        // only while the view exists.
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        var adapter=recyclerView.adapter
        adapter?.notifyDataSetChanged()
    }
}
