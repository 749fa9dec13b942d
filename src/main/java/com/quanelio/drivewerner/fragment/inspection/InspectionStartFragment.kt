/*
 * Lets the driver check or edit a trip id, trailer number and tractor number before starting a
 * pre-trip inspection. newInstance stores the three values as arguments. onViewCreated turns on
 * the options menu and copies the arguments into the text fields on first creation only. Tapping
 * the menu's start item reads whatever is in the fields at that moment and pushes
 * InspectionFragment in their place, so edits made here are what the inspection receives.
 */
package com.quanelio.drivewerner.fragment.inspection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.google.android.material.textfield.TextInputEditText
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.FragmentUtils

class InspectionStartFragment : BaseFragment() {

    companion object {
        private const val ARG_TRIP_ID = "TRIP_ID"
        private const val ARG_TRAILER_NUMBER = "TRAILER_NUMBER"
        private const val ARG_TRACTOR_NUMBER = "TRACTOR_NUMBER"

        /**
         * Arguments are kept across recreation, so the prefill values still reach onViewCreated
         * after a restore.
         */
        fun newInstance(tripId: String, trailerNumber: String, tractorNumber: String): InspectionStartFragment {

            val args = Bundle()
            args.putString(ARG_TRIP_ID, tripId)
            args.putString(ARG_TRAILER_NUMBER, trailerNumber)
            args.putString(ARG_TRACTOR_NUMBER, tractorNumber)

            val fragment = InspectionStartFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The inflated menu supplies the start item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_inspection_start, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        val v = inflater.inflate(R.layout.fragment_inspection_start, container, false)

        return v
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_inspection_start_start -> {
                // Values go to InspectionFragment in trip, trailer, tractor order, the same order
                // this fragment's newInstance takes; the four animation ids are handed to
                // FragmentUtils as they stand.
                FragmentUtils.getInstance().pushFragmentWithAnimation(
                    mActivity.supportFragmentManager,
                    R.id.activityHome_mainContainer,
                    this,
                    InspectionFragment.newInstance(
                        requireView().findViewById<TextInputEditText>(R.id.fragmentInspectionStartTripIdEditText).text.toString(),
                        requireView().findViewById<TextInputEditText>(R.id.fragmentInspectionStartTrailerNumberEditText).text.toString(),
                        requireView().findViewById<TextInputEditText>(R.id.fragmentInspectionStartTractorNumberEditText).text.toString()
                    ),
                    intArrayOf(
                        R.anim.slide_fragment_up_in,
                        R.anim.slide_fragment_up_out,
                        R.anim.slide_fragment_down_in,
                        R.anim.slide_fragment_down_out
                    )
                )
                return true
            }
            else -> {
                // Returning false marks any other item as not handled here.
                return false
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Must run before the menu is built, or onCreateOptionsMenu is never called for this
        // fragment.
        setHasOptionsMenu(true)

        super.onViewCreated(view, savedInstanceState)

        // On recreation the text fields restore the driver's own typing, and refilling them from
        // arguments would overwrite it.
        if (savedInstanceState == null) {

            // A missing argument reaches setText as null, which TextView shows as empty text.
            requireView().findViewById<TextInputEditText>(R.id.fragmentInspectionStartTripIdEditText).setText(arguments?.getString(ARG_TRIP_ID))
            requireView().findViewById<TextInputEditText>(R.id.fragmentInspectionStartTractorNumberEditText).setText(arguments?.getString(ARG_TRACTOR_NUMBER))
            requireView().findViewById<TextInputEditText>(R.id.fragmentInspectionStartTrailerNumberEditText).setText(arguments?.getString(ARG_TRAILER_NUMBER))

        }

        setupToolbar(view, getString(R.string.pre_trip_inspection))

    }
}
