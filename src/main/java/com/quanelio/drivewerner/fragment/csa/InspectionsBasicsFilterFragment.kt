/*
 * A dialog that lets the user pick which Basics to filter by and returns the chosen ids to its
 * target fragment. The caller passes the current selection and the full option list through
 * newInstance. Both lists are saved and restored across recreation. The adapter receives the
 * fragment's selection list, and row taps and the show-all checkbox keep that list and the
 * checkbox state in step. Apply builds the result from the adapter's checkbox states.
 */
package com.quanelio.drivewerner.fragment.csa

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.adapter.InspectionChecklistRecyclerViewAdapter
import com.quanelio.drivewerner.fragment.BaseDialogFragment
import com.quanelio.drivewerner.model.safety.Basics

import kotlinx.android.synthetic.main.row_inspection_basics.*

class InspectionsBasicsFilterFragment : BaseDialogFragment() {

    // Ids of the selected basics. An empty list means show all.
    var ckBasics = ArrayList<String>()
    // The full option list. Adapter row positions and checkbox status indexes refer into it.
    var basics = ArrayList<Basics>()

    companion object {
        // The lists are set as fields, not as arguments. onSaveInstanceState and onCreate carry
        // them across recreation.
        fun newInstance(
            ckBasics: ArrayList<String>,
            basics: ArrayList<Basics>
        ): InspectionsBasicsFilterFragment =
            InspectionsBasicsFilterFragment().apply {
                this.ckBasics = ckBasics
                this.basics = basics
            }
    }

    private fun initViews() {
        rvCheckBox.layoutManager = LinearLayoutManager(context)
        val adapter = InspectionChecklistRecyclerViewAdapter().apply {
            ckBasics = this@InspectionsBasicsFilterFragment.ckBasics
            initCb(this@InspectionsBasicsFilterFragment.basics)
        }

        rvCheckBox.adapter = adapter

        // An empty selection opens with show-all already checked.
        if (ckBasics.isEmpty()) {
            cbShowAllBasics.isChecked = true
        }

        // Only checking the box clears the selection; unchecking it does nothing. The adapter
        // refresh is posted so it runs after the current callback returns.
        cbShowAllBasics.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                adapter.deselectAll()
                ckBasics.clear()
                cbShowAllBasics.post { adapter.notifyDataSetChanged() }
            }
        }

        adapter.setItemClickListener(object : InspectionChecklistRecyclerViewAdapter.OnItemClickListener {
            // A tap toggles that id in the selection, and show-all then follows whether the
            // selection is empty. For example, with ckBasics ["A"], tapping A empties the list,
            // checks show-all, and that listener deselects every row.
            override fun onItemClick(pos: Int) {
                val basicId = basics[pos].basicId
                if (ckBasics.contains(basicId)) {
                    ckBasics.remove(basicId)
                } else {
                    ckBasics.add(basicId)
                }
                cbShowAllBasics.isChecked = ckBasics.isEmpty()
            }
        })
        button_right.text = getString(R.string.apply_filter)
        button_right.visibility = View.VISIBLE
        // The result comes from the adapter's checkbox states, with index i matched to basics[i].
        // For basics [A,B,C] and states [false,true,true], the result is ["B","C"].
        button_right.setOnClickListener {
            val list = ArrayList<String>()
            adapter.getCheckBoxesStatus().run {
                for (i in 0 until basics.size) {
                    if (this[i]) {
                        list.add(basics[i].basicId)
                    }
                }
            }
            val intent = Intent()
            intent.putStringArrayListExtra("checkBoxChoose", ArrayList(list))
            // The result is delivered by calling the target's onActivityResult directly, with
            // RESULT_OK and the extra "checkBoxChoose". Without a target nothing is delivered, but
            // the dialog is still dismissed.
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs only on recreation. A fresh instance keeps the lists set by newInstance.
        savedInstanceState?.let {
            ckBasics = it.getStringArrayList("ckBasics") ?: arrayListOf()
            basics = it.getParcelableArrayList("basics") ?: arrayListOf()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.row_inspection_basics, container, false)

        return rootView
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The same keys that onCreate reads back.
        outState.putStringArrayList("ckBasics", ckBasics)
        outState.putParcelableArrayList("basics", basics)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(view, getString(R.string.basics), R.drawable.ic_cross_ffffff)

        initViews()
    }
}
