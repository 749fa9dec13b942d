/*
 * Lets the user toggle map stop filters and save them. The view model's retrieveMapFilters is
 * called for the current user, and filters come back through the view model's LiveData. Once
 * cleanFilters accepts a list, each filter is mirrored into a StopFilterItem row in the list
 * handed to the adapter. Row and checkbox taps change only those row items and their icon opacity.
 * The save button copies the row values back into the filters by index, writes each one to shared
 * preferences, passes the list to the view model and pops the back stack.
 */
package com.quanelio.drivewerner.fragment.maps

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellaria.transflodocscan.R
import com.quanelio.drivewerner.activity.MainActivity
import com.quanelio.drivewerner.adapter.SimpleDividerItemDecoration
import com.quanelio.drivewerner.adapter.StopFiltersRecyclerViewAdapter
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.FiltersUtils
import com.quanelio.drivewerner.helper.lowercase
import com.quanelio.drivewerner.model.map.MapFilter
import com.quanelio.drivewerner.model.map.StopFilterItem
import com.quanelio.drivewerner.viewmodel.map.MapViewModel

import kotlinx.android.synthetic.main.fragment_stop_filters.*

class MapStopFiltersFragment : BaseFragment() {
    // Assigned in onCreate, which runs before onViewCreated, so the observer and the save listener
    // can use it.
    private lateinit var mapVM: MapViewModel

    // Set only once the observer accepts filters; a save tap before that is
    // ignored.
    private lateinit var mapFilters: List<MapFilter>
    // Rows match mapFilters one-to-one in index and order, and the save loop depends on that.
    private val stopFilterItemsUI = arrayListOf<StopFilterItem>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(com.quanelio.drivewerner.R.layout.fragment_stop_filters, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mapVM = ViewModelProviders.of(this).get(MapViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(view, getString(com.quanelio.drivewerner.R.string.fragment_title_maps_stop_filters), com.quanelio.drivewerner.R.drawable.ic_cross_ffffff)
        setupSaveButton()
        // The adapter is set up before filters are requested, so it is already attached when the
        // first list arrives.
        setupRecyclerView()

        mapVM.retrieveMapFilters(mApplication.sessionManager.currentUser.identityId)
        // The observer is tied to the view's lifecycle. A list is used only when cleanFilters
        // returns true, and the user name falls back to an empty string when the activity is not a
        // MainActivity.
        mapVM.mapFiltersLiveData.observe(viewLifecycleOwner, Observer { filters ->
            if (mapVM.cleanFilters(filters, (mActivity as? MainActivity)?.currentUserProfile?.userName ?: "")) {
                mapFilters = filters
                // This shared static flag on MapViewModel is reset to false once a list has been
                // accepted.
                MapViewModel.cleanedFilters = false
                generateStopFilterItems()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Rebuilds every row from mapFilters. For example, three filters give three rows in the same
    // order, each starting with value equal to the filter's checked.
    private fun generateStopFilterItems() {
        stopFilterItemsUI.clear()
        mapFilters.forEach {
            stopFilterItemsUI.add(StopFilterItem(FiltersUtils.getInstance().getIconForKey(it.httpParam), it.name, it.checked))
        }
        recyclerView.adapter?.notifyDataSetChanged()
    }

    private fun setupRecyclerView() {
        recyclerView.setEmptyView(emptyView)
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        recyclerView.addItemDecoration(SimpleDividerItemDecoration(mActivity, true))
        val mAdapter = StopFiltersRecyclerViewAdapter(stopFilterItemsUI)

        mAdapter.setRowOnItemClickListener(object : StopFiltersRecyclerViewAdapter.OnRowClickListener {
            // A tap on the row flips the checkbox itself. A checked row becomes unchecked, and its
            // icon takes the unchecked opacity. The new state goes only into the row item, and
            // mapFilters stays unchanged until save.
            override fun onItemClick(row: View, position: Int) {
                val checkbox: CheckBox = row.findViewById(R.id.checkbox)
                val icon: ImageView = row.findViewById(R.id.icon)
                val isChecked = !checkbox.isChecked
                checkbox.isChecked = isChecked
                icon.alpha = if (isChecked) mAdapter.ATTR_OPAC_CHECKED else mAdapter.ATTR_OPAC_UNCHECKED
                stopFilterItemsUI[position].value = isChecked
            }
        })

        mAdapter.setCheckboxOnItemClickListener(object : StopFiltersRecyclerViewAdapter.OnCheckboxClickListener {
            // A tap on the checkbox already carries the new state, so only the icon opacity and
            // the row item follow it.
            override fun onItemClick(row: View, isChecked: Boolean, position: Int) {
                val icon: ImageView = row.findViewById(R.id.icon)
                icon.alpha = if (isChecked) mAdapter.ATTR_OPAC_CHECKED else mAdapter.ATTR_OPAC_UNCHECKED
                stopFilterItemsUI[position].value = isChecked
            }
        })

        recyclerView.adapter = mAdapter
    }

    private fun setupSaveButton() {
        button_right.visibility = View.VISIBLE
        button_right.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!this@MapStopFiltersFragment::mapFilters.isInitialized) return
                val userName: String = (activity as? MainActivity)?.let {
                    val name: String = it.currentUserProfile.userName
                    name
                } ?: ""
                // Loops over the rows but indexes mapFilters with the same i, so both lists must
                // have the same length and order.
                for (i in 0 until stopFilterItemsUI.size) {
                    mapFilters[i].checked = stopFilterItemsUI[i].value
                    // Each filter is stored under its lowercased httpParam, together with the user
                    // name, in a private preferences file.
                    FiltersUtils.getInstance().saveFilterToPrefs(mapFilters[i].httpParam.lowercase(), mapFilters[i].checked, userName, mActivity.getSharedPreferences("com.quanelio.drivewerner.activity.MapViewActivity", Context.MODE_PRIVATE))
                }

                mapVM.updateFilters(mapFilters)
                // Sets the shared static flag on MapViewModel after the update and before leaving
                // the screen.
                MapViewModel.shouldSearchStops = true
                fragmentManager?.popBackStack()
            }
        })
    }
}
