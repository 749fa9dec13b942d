/*
 * Shows a driver's safe-miles progress and, when enabled, safe-stops progress, using
 * StatsViewModel. onCreate obtains the ViewModel; onViewCreated seeds placeholder texts, registers
 * LiveData observers and starts the fetch. Each StatsData emission picks either the two-ring
 * layout (miles and stops) or the single "Max" miles ring, then fills its texts and progress.
 * Errors go to a parent PerformanceFragment, and shouldPopBackStack turns its retry-or-leave
 * callback into a fragment-manager pop.
 */
package com.quanelio.drivewerner.fragment.csa

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.MainActivity
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.model.safety.StatsData
import com.quanelio.drivewerner.view.StatsProgressRing
import com.quanelio.drivewerner.viewmodel.csa_inspections.StatsViewModel

class StatsFragment : BaseFragment() {
    private lateinit var statsVM: StatsViewModel
    /**
     * Placeholder for the next-milestone text, shown from onViewCreated until the first StatsData
     * arrives.
     */
    private var nextMileStone = SpannableStringBuilder("250000")
    /**
     * Placeholder for the current-miles text until real data replaces it.
     */
    private var currentMiles = "0"

    /**
     * Update UI with safe miles progress for drivers without stops
     * @param progress RingProgress
     */
    private fun setSafeMilesProgress(progress: Int) {
        // The "Max" ring belongs to the single-ring layout used when stops are not shown.
        val maxProgressRing = requireView().findViewById(R.id.pbSafeMilesProgressRingMax) as StatsProgressRing
        maxProgressRing.progress = progress
    }

    /**
     * Update UI with safe miles / stops progress
     */
    private fun setSafeMilesStopsProgress(progress: Int, subProgress: Int) {
        // Both values are percentages from getProgressPercentage, computed in updateStatsUI.
        val safeMilesProgressRing = requireView().findViewById(R.id.pbSafeMilesProgressRing) as StatsProgressRing
        safeMilesProgressRing.progress = progress
        val safeStopsProgressRing = requireView().findViewById(R.id.pbSafeStopsProgressRing) as StatsProgressRing
        safeStopsProgressRing.progress = subProgress
    }

    /**
     * Set the current and next milestone texts for safe miles and safe stops.
     * @param stats [StatsData] to format the next mile stone.
     */
    private fun setSafeMilesStopsText(stats: StatsData): Unit =
        with(requireView()) {
            findViewById<TextView>(R.id.tvCurrentMileStoneSafeMiles).text =
                statsVM.formatMilesInteger(stats.currentMiles)
            // Miles go through formatMilesInteger before building the milestone text, while stops
            // use plain toString and pass true as the extra flag.
            findViewById<TextView>(R.id.tvNextMileStoneSafeMilesInfo).text =
                statsVM.buildNextMilestoneText(statsVM.formatMilesInteger(stats.safeMilesNextMilestone), this@StatsFragment)
            findViewById<TextView>(R.id.tvCurrentMileStoneSafeStops).text =
                stats.currentStops.toString()
            findViewById<TextView>(R.id.tvNextMileStoneSafeStopsInfo).text =
                statsVM.buildNextMilestoneText(stats.safeStopsNextMilesStone.toString(), this@StatsFragment, true)
        }

    /**
     * Build spans for safe miles section without stops
     */
    private fun setSafeMilesText(stats: StatsData) {
        with(requireView()) {
            findViewById<TextView>(R.id.tvCurrentMileStoneSafeMilesMax).text =
                statsVM.formatMilesInteger(stats.currentMiles)
            findViewById<TextView>(R.id.tvNextMileStoneSafeMilesInfoMax).text =
                statsVM.buildNextMilestoneText(statsVM.formatMilesInteger(stats.safeMilesNextMilestone), this@StatsFragment)
        }
    }

    /**
     * Setup all of the statsVm LiveData observers.
     * Start fetching stats viewmodel.
     */
    private fun setupStatsObservers() {
        // Observers are tied to viewLifecycleOwner, so requireView in updateStatsUI runs only
        // while the view exists.
        statsVM.statsData.observe(viewLifecycleOwner, object : Observer<StatsData> {
            override fun onChanged(t: StatsData?) {
                // The cast throws if the LiveData ever emits null.
                updateStatsUI(t as StatsData)
            }
        })
        // Error observer: only reported through a parent PerformanceFragment.
        statsVM.errorState.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(errorMsg: String?) {
                (parentFragment as? PerformanceFragment)?.let { parent ->
                    if (!parent.performanceVM.isShowingNetworkError) {
                        parent.handleNetworkError(errorMsg) {
                            // Setting this flag triggers the observer below, which pops the back
                            // stack.
                            statsVM.shouldPopBackStack.setValue(true)
                        }
                        // Runs right after the error is handed to the parent, still inside the
                        // not-showing branch.
                        statsVM.clearSafeMilesError()
                    }
                }
            }
        })
        statsVM.isFetchingStatsData
            .observe(viewLifecycleOwner, object : Observer<Boolean> {
                override fun onChanged(t: Boolean?) {
                    // A null value would make this cast throw.
                    if (t as Boolean) showProgressDialog() else dismissProgressDialog()
                }

            })
        statsVM.shouldPopBackStack.observe(viewLifecycleOwner, Observer {
            if (it) mActivity.supportFragmentManager.popBackStack()
        })
        // The fetch starts only after every observer is registered, so the first results reach the
        // UI.
        statsVM.retrieveStatsData(mApplication)
    }

    /**
     * Update stats UI for drivers with or without safe stops.
     * Should always be progress ring; just how many secondary rings.
     */
    private fun updateStatsUI(stats: StatsData) {
        // With empty stats no section is made visible, and the layouts keep the visibility set in
        // the XML.
        if (!stats.isEmpty) {
            // should always be set.
            requireView().findViewById<TextView>(R.id.tvSafeMilesTitle).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivRoadIcon).visibility = View.VISIBLE

            // PROGRESS for any safe miles ring
            val milesProgress = statsVM.getProgressPercentage(
                stats.currentMiles, stats.safeMilesNextMilestone
            )
            // Both conditions are needed: with the feature on but hasStops false, the single Max
            // ring is shown instead.
            if (MainActivity.hasFeature("safe-stops") && stats.hasStops) {
                requireView().findViewById<View>(R.id.safeMilesLayout).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.safeStopsLayout).visibility = View.VISIBLE
                // PROGRESS for any number of possible safe stops ring.
                val stopsProgress = statsVM.getProgressPercentage(
                    stats.currentStops, stats.safeStopsNextMilesStone
                )
                setSafeMilesStopsText(stats)
                setSafeMilesStopsProgress(milesProgress, stopsProgress)
            } else {
                requireView().findViewById<View>(R.id.safeMilesMaxLayout).visibility = View.VISIBLE
                // Only the Max-layout texts are set here; the two-ring texts keep their
                // placeholders.
                setSafeMilesText(stats)
                setSafeMilesProgress(milesProgress)
            }
        }
    }


    // <editor-fold desc="Lifecycles">
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so the ViewModel and its LiveData outlive view recreation.
        statsVM = ViewModelProviders.of(this).get(StatsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_stats, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Placeholders are written before observers register, so real data overwrites them once it
        // arrives.
        requireView().findViewById<TextView>(R.id.tvCurrentMileStoneSafeMiles).text =
            currentMiles
        requireView().findViewById<TextView>(R.id.tvNextMileStoneSafeMilesInfo).text =
            nextMileStone
        setupStatsObservers()

        statsVM.retrieveStatsData(mApplication)
    }
    // </editor-fold>

    companion object {
    }
}
