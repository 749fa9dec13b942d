/*
 * Supplies the three tabs of a performance pager (stats, inspections and critical events),
 * creating a new fragment for each position. The titles are resolved once, at construction. Their
 * count sets the page count, so getItem's positions 0 to 2 must match the title array.
 */
package com.quanelio.drivewerner.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.fragment.csa.CriticalEventsFragment
import com.quanelio.drivewerner.fragment.csa.InspectionsFragment
import com.quanelio.drivewerner.fragment.csa.StatsFragment
import com.quanelio.drivewerner.helper.GetResourceUtils

class PerformanceFragmentPagerAdapter(fm: FragmentManager, getResourceUtils: GetResourceUtils) : FragmentPagerAdapter(fm) {
    // Initialization
    private val tabTitles: Array<String> = arrayOf(
            getResourceUtils.getString(R.string.tab_stats),
            getResourceUtils.getString(R.string.tab_inspections),
            getResourceUtils.getString(R.string.tab_critical_events)
    )

    override fun getCount(): Int {
        return tabTitles.size
    }

    override fun getItem(position: Int): Fragment? {
        return when(position) {
            0 -> StatsFragment()
            1 -> InspectionsFragment()
            2 -> CriticalEventsFragment()
            else -> null
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        // A position outside 0 to 2 throws at this array index.
        return tabTitles[position]
    }

    companion object
}
