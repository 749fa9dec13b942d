/*
 * Runs a pre-trip inspection as a paged screen with one page per inspection section, each holding
 * the section followed by its tasks, and a final summary page. Sections come from a network
 * request the first time, or from the list the fragment still holds or its saved state.
 * updateSections turns them into the page lists in items, which the view pager's adapter shows.
 * Each task's chosen state is written back onto the task, and selecting the summary page tallies
 * those states into the shared summary list. The footer buttons step through the pages, and Next
 * on the summary page pops two back-stack entries.
 */
package com.quanelio.drivewerner.fragment.inspection

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.android.volley.VolleyError
import com.quanelio.drivewerner.DriveWernerApplication
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.adapter.InspectionFragmentViewPagerAdapter
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.helper.AlertDialogUtils
import com.quanelio.drivewerner.helper.DrawableHelper
import com.quanelio.drivewerner.helper.StringUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.helper.uppercase
import com.quanelio.drivewerner.model.inspection.InspectionSection
import com.quanelio.drivewerner.model.inspection.ui.HeaderUIModel
import com.quanelio.drivewerner.model.inspection.ui.TwoTextUIModel
import com.quanelio.drivewerner.model.inspection.ui.TwoTextVerticalUIModel
import com.quanelio.drivewerner.network.APIRequest
import com.quanelio.drivewerner.network.api.inspection.InspectionSectionRequest
import com.quanelio.drivewerner.view.MultiStateChangeListener
import com.quanelio.drivewerner.view.MultiStateType
import org.json.JSONException

class InspectionFragment: BaseFragment() {

//region Member Variables

    private var inspectionSections: ArrayList<InspectionSection>? = null
    private lateinit var viewPagerAdapter: InspectionFragmentViewPagerAdapter
    /**
     * One inner list per pager page, in page order: a page for each section, then the summary list
     * as the last page.
     */
    val items: ArrayList<ArrayList<Any>> = java.util.ArrayList()
    /**
     * The same list object stays in place as the summary page, so it is only cleared and refilled,
     * never replaced.
     */
    private var summaryRecyclerViewItems: ArrayList<Any> = java.util.ArrayList()

//endregion

//region Private Functions

    // the summary page shares the summary list, so later updates of that list show up on the page
    private fun addEmptySummaryViewPageToItems() {
        items.add(summaryRecyclerViewItems)
    }

    /**
     * The page's first item is the section itself, which the page can show as its heading, and its
     * tasks follow in their own order.
     */
    private fun addPageToItemsWithInspectionSectionTasks(section: InspectionSection) {
        val page: ArrayList<Any> = arrayListOf()

        page.add(section)
        page.addAll(section.tasks)

        items.add(page)
    }

    /**
     * The progress dialog is shown only once the request has been built, and both callbacks
     * dismiss it before doing anything else. A JSONException raised while building or sending the
     * request is only logged.
     */
    private fun getInspections() {
        try {
            val request = InspectionSectionRequest(mApplication, object : APIRequest.APIResponseListener<ArrayList<InspectionSection>> {
                override fun onSuccess(application: DriveWernerApplication, inspectionSectionList: ArrayList<InspectionSection>) {

                    dismissProgressDialog()

                    setInspectionSections(inspectionSectionList)

                    // A later view builds the pages from the stored sections.
                    if (this@InspectionFragment.view != null) updateSections()

                }
                override fun onError(application: DriveWernerApplication, error: VolleyError) {

                    dismissProgressDialog()

                    WLog.e(TAG, error.message)
                    // The driver is told that the sections could not be loaded, while the screen is up.
                    if (isAdded) AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), error.message, mActivity)

                }
            })

            showProgressDialog()

            request.send()
        }
        catch (e: JSONException) {
            WLog.e(TAG, e.message)
        }

    }

    /**
     * A held list means the fragment already loaded its sections before, so no request is sent and
     * the pages are rebuilt from that list.
     */
    private fun instantiateInspectionSections() {
        if(inspectionSections == null) getInspections() else updateSections()
    }

    /**
     * count is the number of sections, which is also the summary page's index. For example, with 3
     * sections, pages 0 to 2 are sections and page 3 is the summary, so Next on page 3 pops back
     * twice, while on any other page it moves one page forward.
     */
    private fun onNextButtonClicked(count: Int) {
        if (requireView().findViewById<ViewPager>(R.id.view_pager).currentItem == count) {
            mActivity.supportFragmentManager.popBackStack()
            mActivity.supportFragmentManager.popBackStack()
        } else {
            requireView().findViewById<ViewPager>(R.id.view_pager).setCurrentItem(requireView().findViewById<ViewPager>(R.id.view_pager).currentItem + 1)
        }
    }

    /**
     * Must run after setupStaticElementsOfSummaryView, since it appends after the header items.
     * For example, tasks OK, ISSUE "Brakes" and UNSELECTED give counts 1, 1, 1 and one item for
     * that section listing "Brakes". The counts item comes first, followed by one item per section
     * that has issues.
     */
    private fun setupDynamicElementsOfSummaryView(sections: ArrayList<InspectionSection>) {
        val taskSummaryItems: MutableList<Any> = java.util.ArrayList()
        var okCount = 0
        var issueCount = 0
        var skippedCount = 0

        sections.forEach { section ->
            val notes: MutableList<String> = java.util.ArrayList()

            // OK adds to okCount, ISSUE adds to issueCount and names the task, and any
            // other state, including UNSELECTED, adds to skippedCount.
            section.tasks.forEach { task ->
                when(task.multiStateType) {
                    MultiStateType.OK -> {
                        okCount++
                    }
                    MultiStateType.ISSUE -> {
                        issueCount++
                        notes.add(task.name)
                    }
                    else -> {
                        skippedCount++
                    }
                }
            }

            if (notes.isNotEmpty()) {
                taskSummaryItems.add(TwoTextVerticalUIModel(section.title, StringUtils.getBulletedList(notes)))
            }
        }

        // Counts are totals across all sections, not per section.
        summaryRecyclerViewItems.add(InspectionTaskSummaryViewModel(okCount, issueCount, skippedCount))

        summaryRecyclerViewItems.addAll(taskSummaryItems)
    }

    private fun setupProgressBar() {
        // Tints the bar's progress drawable blue.
        requireView().findViewById<ProgressBar>(R.id.progress_bar).progressDrawable.setColorFilter(ContextCompat.getColor(mActivity, R.color.blue_a500), PorterDuff.Mode.SRC_IN)
    }

    private fun setupStaticElementsOfSummaryView() {
        // Clearing first keeps the summary from growing each time the summary page is selected
        // again.
        summaryRecyclerViewItems.clear()
        summaryRecyclerViewItems.add(HeaderUIModel(getString(R.string.equipment)))
        // These values are null when the fragment was not made through newInstance.
        summaryRecyclerViewItems.add(TwoTextUIModel(getString(R.string.tractor_number), arguments?.getString("TRACTOR_NUMBER")))
        summaryRecyclerViewItems.add(TwoTextUIModel(getString(R.string.trailer_number), arguments?.getString("TRAILER_NUMBER")))
        summaryRecyclerViewItems.add(TwoTextUIModel(getString(R.string.trip_id), arguments?.getString("TRIP_ID")))
        summaryRecyclerViewItems.add(HeaderUIModel(getString(R.string.task_summary)))
    }

    private fun setupViewPager() {
        // Made once: when a pushed screen (the task images) gives this one its place back, the
        // new view shows the same pages.
        if (!this::viewPagerAdapter.isInitialized) {
            viewPagerAdapter = InspectionFragmentViewPagerAdapter(items, childFragmentManager)
        }

        // Each new view has its own ViewPager, so the kept adapter is attached to it every time.
        requireView().findViewById<ViewPager>(R.id.view_pager).setAdapter(viewPagerAdapter)
    }

    /**
     * Back is disabled and greyed on page 0, and Next is always enabled. Next reads Finish only on
     * the page whose index equals the section count, which is the summary page. The bar's max is
     * the section count, so the summary page shows it full. With no sections held, max is 0.
     */
    private fun updatePageFooter(position: Int) {
        requireView().findViewById<Button>(R.id.bn_back).setCompoundDrawablesWithIntrinsicBounds(DrawableHelper.tintDrawable(context, R.drawable.ic_arrow_left, (if ((position != 0)) R.color.blue_a500 else R.color.dark_text_disabled)), null, null, null)
        requireView().findViewById<Button>(R.id.bn_back).isEnabled = position != 0
        requireView().findViewById<Button>(R.id.bn_next).isEnabled = true
        requireView().findViewById<Button>(R.id.bn_next).setCompoundDrawablesWithIntrinsicBounds(null, null, DrawableHelper.tintDrawable(context, R.drawable.ic_arrow_right, R.color.blue_a500), null)
        requireView().findViewById<Button>(R.id.bn_next).text = getString((if (inspectionSections != null && position == inspectionSections!!.size) R.string.finish else R.string.next))
        // The content description repeats the button label in upper case.
        requireView().findViewById<Button>(R.id.bn_next).contentDescription = requireView().findViewById<Button>(R.id.bn_next).text.toString().uppercase()
        requireView().findViewById<ProgressBar>(R.id.progress_bar).progress = position
        requireView().findViewById<ProgressBar>(R.id.progress_bar).max = if((inspectionSections != null)) inspectionSections!!.size else 0
    }

    /**
     * Needs viewPagerAdapter already made by setupViewPager, because it is lateinit. The section
     * pages are added and the adapter is notified, the footer and its listeners are bound, and
     * then the summary page is appended and the adapter is refreshed again.
     */
    private fun updateSections() {
        val sections = inspectionSections ?: arrayListOf()
        // A new view builds the pages again, not beside those it had.
        items.clear()

        sections.forEach { section ->
            section.tasks.forEach { task ->
                task.position = section.tasks.indexOf(task) + 1

                // Writes each state change back onto the task so the summary tally reads the
                // latest choices. A null state is stored as UNSELECTED, which the tally counts as
                // skipped.
                task.multiStateChangeListener = object: MultiStateChangeListener {
                    override fun onChangeListener(state: MultiStateType?) {
                        task.multiStateType = state ?: MultiStateType.UNSELECTED
                    }
                }
            }

            addPageToItemsWithInspectionSectionTasks(section)
        }

            viewPagerAdapter.notifyDataSetChanged()

            updatePageFooter(requireView().findViewById<ViewPager>(R.id.view_pager).currentItem)

            requireView().findViewById<Button>(R.id.bn_back).setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    requireView().findViewById<ViewPager>(R.id.view_pager).setCurrentItem(requireView().findViewById<ViewPager>(R.id.view_pager).currentItem - 1)
                }
            })

            requireView().findViewById<Button>(R.id.bn_next).setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    // The count is captured when the listener is bound, so it matches the pages
                    // built in this pass.
                    onNextButtonClicked(sections.size)
                }
            })

            requireView().findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object: ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    // Only the last page, the summary, triggers the tally. Its fragment is cast to
                    // InspectionChecklistSectionFragment and asked to refresh, so it shows the
                    // refilled shared list.
                    if (position >= items.size - 1) {
                        setupStaticElementsOfSummaryView()

                        setupDynamicElementsOfSummaryView(sections)

                        val fragment = viewPagerAdapter.getFragmentByIdx(position)

                        (fragment as InspectionChecklistSectionFragment).updateRecyclerView()
                    }

                    updatePageFooter(position)
                }
            })

        addEmptySummaryViewPageToItems()

        viewPagerAdapter.updateFrags()
        viewPagerAdapter.notifyDataSetChanged()
    }

//endregion

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: android.os.Bundle?): android.view.View? {
        return inflater.inflate(R.layout.fragment_inspection, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: android.os.Bundle) {
        super.onSaveInstanceState(outState)

        // Saving the sections lets a recreated fragment rebuild its pages without a new request.
        outState.putParcelableArrayList("INSPECTION_SECTIONS", inspectionSections)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        if (savedInstanceState != null) {
            // Without saved state, any list the fragment instance still holds is kept.
            inspectionSections = savedInstanceState.getParcelableArrayList("INSPECTION_SECTIONS")
        }

        // Must come before instantiateInspectionSections, since updateSections uses the adapter.
        setupViewPager()

        setupProgressBar()

        setupToolbar(view, getString(R.string.pre_trip_inspection), R.drawable.ic_cross_ffffff)

        instantiateInspectionSections()

    }

    /**
     * Used by the success callback. A null argument makes the next view send the request again.
     */
    internal fun setInspectionSections(inspectionSections: ArrayList<InspectionSection>?) {
        this.inspectionSections = inspectionSections
    }

    companion object {

        private val TAG = WLog.makeLogTag(InspectionFragment::class.java)

        //region Public Functions

        fun newInstance(tripId: String, trailerNumber: String, tractorNumber: String): InspectionFragment {
            // The three keys are read back by setupStaticElementsOfSummaryView for the summary's
            // equipment rows.
            val bundle = Bundle()
            bundle.putString("TRIP_ID", tripId)
            bundle.putString("TRAILER_NUMBER", trailerNumber)
            bundle.putString("TRACTOR_NUMBER", tractorNumber)

            val fragment = InspectionFragment()
            fragment.arguments = bundle
            return fragment
        }

        //endregion
    }

}
