/*
 * Second step of adding a location: builds one radio button per map filter in the shared view
 * model and stores the chosen button's label as selectedStopType. Next shows an error dialog while
 * nothing is chosen, and otherwise opens MapMissingLocationDetailsFragment. It depends on
 * MapMissingLocationFragment having filled mapFilters and reset selectedStopType in the same
 * activity-scoped model.
 */
package com.quanelio.drivewerner.fragment.maps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.ViewModelProviders
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.StringUtils
import com.quanelio.drivewerner.helper.dialog_alerts.SimpleMessageDialogFragment
import com.quanelio.drivewerner.viewmodel.map.MapMissingLocationViewModel

class MapMissingLocationTypeFragment : BaseFragment() {
    private lateinit var mapMissingLocationVM: MapMissingLocationViewModel

    private fun openMissingLocationDetails() {
        FragmentUtils.getInstance().pushFragment(mActivity.supportFragmentManager, R.id.fl_root_map, this, MapMissingLocationDetailsFragment())
    }

    private fun setupNextButton() {
        requireView().findViewById<Button>(R.id.button_right).text = getString(R.string.next)
        requireView().findViewById<Button>(R.id.button_right).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.button_right).setOnClickListener {
            // selectedStopType is null after the previous screen reset it, so pressing Next before
            // tapping any button shows the message instead of going on.
            if(StringUtils.isNullOrEmpty(mapMissingLocationVM.selectedStopType))
                SimpleMessageDialogFragment.newInstance(getString(R.string.no_location_type_selected_error_message), null, true).show(mActivity.supportFragmentManager, "")
            else
                openMissingLocationDetails()
            }
    }

    private fun setupRadioGroup() {
        // The group is rebuilt whenever the view is recreated, for example when coming back from
        // the details screen, so earlier buttons are removed first to avoid duplicates.
        requireView().findViewById<RadioGroup>(R.id.rg_location_type).removeAllViews()

        // Each button's id is the index of its filter
        for (index in mapMissingLocationVM.mapFilters.indices) {
            val text = mapMissingLocationVM.mapFilters[index].name
            val button = layoutInflater.inflate(R.layout.row_map_location_type, requireView().findViewById(R.id.rg_location_type), false) as RadioButton
            button.layoutParams = RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT)
            button.text = text
            // With three filters the buttons get ids 0, 1 and 2. These ids only need to be unique
            // within this group, since they are looked up only through checkedId.
            button.id = index
            requireView().findViewById<RadioGroup>(R.id.rg_location_type).addView(button)
        }

        // The label is stored rather than the id, so selectedStopType holds the filter's name as
        // shown on the button.
        requireView().findViewById<RadioGroup>(R.id.rg_location_type).setOnCheckedChangeListener { group, checkedId ->
            val selectedButton = view?.findViewById<RadioButton>(checkedId) as RadioButton
            mapMissingLocationVM.selectedStopType = selectedButton.text.toString()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let{mapMissingLocationVM = ViewModelProviders.of(it).get(MapMissingLocationViewModel::class.java)}
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_map_location_type, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(view, getString(R.string.location_type))
        setupNextButton()
        setupRadioGroup()
    }
}
