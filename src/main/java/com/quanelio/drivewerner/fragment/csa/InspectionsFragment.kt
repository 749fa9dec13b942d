/*
 * Shows a driver's CSA inspections, narrowed by a date range and by selected basics, grouped by
 * report number in a recycler list. onCreate gets the ViewModel and restores the two filter
 * values. onActivityCreated wires the views, observes the ViewModel's LiveData and starts a
 * retrieval. Each emitted result runs handleRetrievedCsaInspections, which sorts, filters, fills
 * the summary and refreshes the adapter. The filter dialogs report back through onActivityResult
 * (request code 1 for basics, 2 for dates), which updates the filter state and button styling and
 * then asks the ViewModel to retrieve again.
 */
package com.quanelio.drivewerner.fragment.csa

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.MainActivity
import com.quanelio.drivewerner.adapter.InspectionRecyclerViewAdapter
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.DateUtils
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.model.safety.CsaInformation
import com.quanelio.drivewerner.model.safety.Inspection
import com.quanelio.drivewerner.view.EmptyRecyclerView
import com.quanelio.drivewerner.viewmodel.csa_inspections.CsaInspectionsViewModel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class InspectionsFragment : BaseFragment() {

    /**
     * Assigned in onCreate, so it is ready before onActivityCreated registers observers on it.
     */
    private lateinit var csaInspectionsVM: CsaInspectionsViewModel

    // Date filter: 0 all dates, 1 last 6 months, 2 6-12 months ago, 3 12-24 months ago
    private var rgChoose: Int = 0
    /**
     * Selected basicId values. Empty means no basic filter is applied. The dialog result replaces
     * it wholesale, and it is saved and restored across instance state.
     */
    private var ckBasics: ArrayList<String> = ArrayList()
    /**
     * Assigned only when results arrive, and then holds the sorted, filtered list.
     */
    private lateinit var inspections: List<Inspection>

    private fun handleRetrievedCsaInspections(information: CsaInformation) {
        dismissProgressDialog()
        // Sorting is done on the raw strings. With the fixed-width yyyy-MM-dd'T'HH:mm:ss format,
        // string order matches chronological order, so the newest inspection comes first.
        inspections = information.inspections.sortedByDescending { it.inspectionDate }
        // parse throws if an inspectionDate does not start with this pattern, so every inspection
        // is expected to carry it whenever a date filter is active.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        val currentDate = Date()
        when (rgChoose) {
            1 -> {
                val sixMonthFromCurrent = DateUtils.getDateMinusMonth(currentDate, 6)
                inspections = inspections.filter {
                    val inspectionDate = dateFormat.parse(it.inspectionDate)
                    // after() is strict, so an inspection exactly at the six-month cutoff is
                    // excluded.
                    inspectionDate.after(sixMonthFromCurrent)
                }
            }
            2 -> {
                val sixMonthFromCurrent = DateUtils.getDateMinusMonth(currentDate, 6)
                val twelveMonthFromCurrent = DateUtils.getDateMinusMonth(currentDate, 12)
                inspections = inspections.filter {
                    val inspectionDate = dateFormat.parse(it.inspectionDate)
                    // An inspection 8 months old passes: it is after the 12-month cutoff and
                    // before the 6-month one. Both bounds are exclusive, so a date exactly 6
                    // months back falls into neither range 1 nor range 2.
                    inspectionDate.after(twelveMonthFromCurrent) && sixMonthFromCurrent.after(inspectionDate)
                }
            }
            3 -> {
                val twelveMonthFromCurrent = DateUtils.getDateMinusMonth(currentDate, 12)
                val twentyFourMonthFromCurrent = DateUtils.getDateMinusMonth(currentDate, 24)
                inspections = inspections.filter {
                    val inspectionDate = dateFormat.parse(it.inspectionDate)
                    inspectionDate.after(twentyFourMonthFromCurrent) && twelveMonthFromCurrent.after(inspectionDate)
                }
            }
        }

        // The basic filter runs after the date filter; an empty selection keeps every remaining
        // inspection.
        if (ckBasics.isNotEmpty()) {
            inspections = inspections.filter { ckBasics.contains(it.basicId) }
        }

        // A missing summary blanks both fields, so values from an earlier result are not left on
        // screen.
        if (information.summary == null) {
            requireView().findViewById<Button>(R.id.bTotal).text = ""
            requireView().findViewById<TextView>(R.id.tvProjectPoints).text = ""
        } else {
            requireView().findViewById<Button>(R.id.bTotal).text = information.summary?.totalPoints
            requireView().findViewById<TextView>(R.id.tvProjectPoints).text =
                String.format(getString(R.string.csa_projected_points), information.summary?.projectedPoints)
        }

        // The safe cast yields null only if setupListView has not installed the adapter; in that
        // case the list is not refreshed.
        val adapter = requireView().findViewById<EmptyRecyclerView>(R.id.rvInspections).adapter as? InspectionRecyclerViewAdapter
        if (adapter != null) {
            // Group inspections by report number, keeping the sorted order
            val listCsaReportMap = mutableMapOf<String, MutableList<Inspection>>()
            for (inspection in inspections) {
                // mutableMapOf keeps insertion order, so groups appear in the order of their
                // newest inspection. For example, sorted a1(report A), b2(B), a3(A) becomes
                // [A:[a1,a3], B:[b2]].
                listCsaReportMap.getOrPut(inspection.reportNumber) { mutableListOf() }.add(inspection)
            }
            // The adapter receives a list of (reportNumber, inspections) pairs.
            adapter.csaReportMaps = listCsaReportMap.toList()
            adapter.notifyDataSetChanged()
        }
    }

    private fun initViews() {
        // Must run before any result is handled, because handleRetrievedCsaInspections looks up
        // this adapter.
        setupListView()
        requireView().findViewById<Button>(R.id.bFilterByDate).setOnClickListener {
            showFilterDates()
        }

        requireView().findViewById<Button>(R.id.bFilterByBasic).setOnClickListener {
            showFilterBasics()
        }

        // At this point the LiveData may still be empty, so with one restored basic the button
        // text becomes "".
        updateFilterDatesUI()
        updateFilterBasicsUI()

        requireView().findViewById<ImageButton>(R.id.ibHelp).setOnClickListener {
            InspectionHelpFragment().show(fragmentManager, "")
        }
    }

    /**
     * An empty group opens nothing. Otherwise a copy of the list is handed to the details screen,
     * which is pushed into R.id.flMainMenu.
     */
    private fun openInspectionsDetailsFragment(inspections: List<Inspection>) {
        if (inspections.isNotEmpty()) {
            val inspectionsDetailsFragment = InspectionsDetailsFragment()
            inspectionsDetailsFragment.csaReports = ArrayList(inspections)
            FragmentUtils.getInstance().pushFragment(mActivity.supportFragmentManager,
                R.id.flMainMenu, this, inspectionsDetailsFragment)
        }
    }

    private fun retrieveCsaInspections() {
        // Assumes the host activity is MainActivity; the cast throws otherwise. The result arrives
        // later through csaInspectionsLiveData, not as a return value.
        val userProfileModel = (mActivity as MainActivity).currentUserProfile
        csaInspectionsVM.retrieveCsaInspections(userProfileModel.identityId)
    }

    private fun setupListView() {
        val adapter = InspectionRecyclerViewAdapter()
        requireView().findViewById<EmptyRecyclerView>(R.id.rvInspections).adapter = adapter
        requireView().findViewById<EmptyRecyclerView>(R.id.rvInspections).layoutManager = LinearLayoutManager(mActivity)

        // The click callback's argument is passed to adapter.getItem, and the inspections it
        // returns are opened.
        adapter.onItemClick = {
            openInspectionsDetailsFragment(adapter.getItem(it))
        }
    }

    private fun showFilterBasics() {
        // Does nothing until data has arrived and it includes basics.
        val csaInformation = csaInspectionsVM.csaInspectionsLiveData.value
        if (csaInformation != null) {
            val basics = csaInformation.basics
            if (basics != null) {
                // A copy of ckBasics is passed, so the dialog cannot change the current selection
                // unless its result comes back through request code 1.
                val dialogFragment = InspectionsBasicsFilterFragment.newInstance(ArrayList(ckBasics), basics)
                dialogFragment.setTargetFragment(this, 1)
                dialogFragment.show(fragmentManager, "")
            }
        }
    }

    private fun showFilterDates() {
        // The current choice preselects the dialog; request code 2 routes its result to the dates
        // branch of onActivityResult.
        val dialogFragment = InspectionsDateFilterFragment.newInstance(rgChoose)
        dialogFragment.setTargetFragment(this, 2)
        dialogFragment.show(fragmentManager, "")
    }

    private fun updateFilterBasicsUI() {
        // Blue styling is applied first, and only the no-selection branch below resets it to gray,
        // so any active filter shows as blue.
        requireView().findViewById<Button>(R.id.bFilterByBasic).background = mActivity.getDrawable(R.drawable.bg_button_flat_oval_blue)
        requireView().findViewById<Button>(R.id.bFilterByBasic).setTextColor(ContextCompat.getColor(mActivity, R.color.white))
        when {
            ckBasics.size == 1 -> requireView().findViewById<Button>(R.id.bFilterByBasic).text = csaInspectionsVM.csaInspectionsLiveData.value?.basics?.find {
                ckBasics[0] == it.basicId
            }?.basicName ?: ""

            ckBasics.size > 1 -> requireView().findViewById<Button>(R.id.bFilterByBasic).text =
                getString(R.string.csa_n_basics_selected, ckBasics.size)

            else -> {
                requireView().findViewById<Button>(R.id.bFilterByBasic).text = getString(R.string.all_categories)
                requireView().findViewById<Button>(R.id.bFilterByBasic).background = mActivity.getDrawable(R.drawable.bg_button_flat_oval)
                requireView().findViewById<Button>(R.id.bFilterByBasic).setTextColor(ContextCompat.getColor(mActivity, R.color.gray))
            }
        }
    }

    /**
     * Same pattern as the basics button. A value outside 0..3, such as the -1 default from
     * onActivityResult, keeps the blue style and leaves the text unchanged.
     */
    private fun updateFilterDatesUI() {
        requireView().findViewById<Button>(R.id.bFilterByDate).background = mActivity.getDrawable(R.drawable.bg_button_flat_oval_blue)
        requireView().findViewById<Button>(R.id.bFilterByDate).setTextColor(
            ContextCompat.getColor(mActivity, R.color.white))
        when (rgChoose) {
            0 -> {
                requireView().findViewById<Button>(R.id.bFilterByDate).text = getString(R.string.all_dates)
                requireView().findViewById<Button>(R.id.bFilterByDate).background = mActivity.getDrawable(R.drawable.bg_button_flat_oval)
                requireView().findViewById<Button>(R.id.bFilterByDate)
                    .setTextColor(ContextCompat.getColor(mActivity, R.color.gray))
            }
            1 -> requireView().findViewById<Button>(R.id.bFilterByDate).text = getString(R.string.zero_six)
            2 -> requireView().findViewById<Button>(R.id.bFilterByDate).text = getString(R.string.six_twelve)
            3 -> requireView().findViewById<Button>(R.id.bFilterByDate).text = getString(R.string.twelve_twentyFour)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()

        // Observers are tied to the view lifecycle, so they stop when the view is destroyed.
        csaInspectionsVM.csaInspectionsLiveData.observe(viewLifecycleOwner, Observer {
            handleRetrievedCsaInspections(it)
        })

        csaInspectionsVM.csaInspectionsErrorLiveData.observe(viewLifecycleOwner, Observer {
            // Errors are shown only when the parent is a PerformanceFragment that is not already
            // showing a network error. Its callback sets shouldPopBackStack, and the observer
            // below then leaves this screen.
            val fragment = (parentFragment as? PerformanceFragment)
            if (fragment != null) {
                if (!fragment.performanceVM.isShowingNetworkError) {
                    fragment.handleNetworkError(it.message) {
                        csaInspectionsVM.shouldPopBackStack.value = true
                    }
                }
            }
        })

        csaInspectionsVM.csaInspectionsIsRetrieving.observe(viewLifecycleOwner, Observer {
            if (it)
                showProgressDialog()
            else {
                dismissProgressDialog()
            }
        })

        csaInspectionsVM.shouldPopBackStack.observe(viewLifecycleOwner, Observer {
            if (it) {
                mActivity.supportFragmentManager.popBackStack()
            }
        })

        // Retrieval starts only after all observers are registered, so no emission is missed.
        retrieveCsaInspections()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled dialogs change nothing. An unknown request code returns before a new retrieval
        // is started.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    val array = data.getStringArrayListExtra("checkBoxChoose")
                    if (array != null) {
                        // A null extra keeps the previous selection, but the button is still
                        // restyled.
                        ckBasics = array
                    }
                    updateFilterBasicsUI()
                }

                2 -> {
                    if (data.hasExtra("radioChoose")) {
                        rgChoose = data.getIntExtra("radioChoose", -1)
                    }
                    updateFilterDatesUI()
                }

                else -> return
            }
            // Filtering is not applied to cached data. A new retrieval is started, and the new
            // filters take effect when the LiveData emits.
            retrieveCsaInspections()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        csaInspectionsVM = ViewModelProviders.of(this).get(CsaInspectionsViewModel::class.java)

        savedInstanceState?.let {
            // The keys match onSaveInstanceState. A missing "rgChoose" reads as 0, meaning all
            // dates.
            ckBasics = it.getStringArrayList("ckBasics") ?: arrayListOf()
            rgChoose = it.getInt("rgChoose")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_csa_inspection, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves both filter values so onCreate can restore the same view after recreation.
        outState.putStringArrayList("ckBasics", ckBasics)
        outState.putInt("rgChoose", rgChoose)
    }

    companion object {
        private val TAG = WLog.makeLogTag(InspectionsFragment::class.java)
    }
}
