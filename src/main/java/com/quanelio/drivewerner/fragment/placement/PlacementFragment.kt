/*
 * The selected tab index is read back in onCreate and applied to the ViewPager in onViewCreated,
 * once the adapter is set. A page-change listener keeps that index current, and
 * onSaveInstanceState writes it out. Because the index is held in a field, it also survives when
 * only the view is recreated and the fragment instance stays.
 */
package com.quanelio.drivewerner.fragment.placement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.adapter.PlacementFragmentPagerAdapter
import com.quanelio.drivewerner.fragment.BaseFragment

/**
 * Driver placement host: a ViewPager with the Search and Requests tabs of
 * [PlacementFragmentPagerAdapter]. The selected page is kept across recreation.
 */
class PlacementFragment : BaseFragment() {
    companion object {
        private const val KEY_POSITION = "position"
    }

    /**
     * 0 selects the first tab when nothing was saved.
     */
    private var currentPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // getInt gives 0 when the key is absent.
            currentPosition = savedInstanceState.getInt(KEY_POSITION)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_pager_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view, getString(R.string.fragment_title_placement))
        val viewPager = view.findViewById<ViewPager>(R.id.viewpager)
        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
        // childFragmentManager nests the pages under this fragment.
        viewPager.adapter = PlacementFragmentPagerAdapter(childFragmentManager)
        // Set after the adapter, so the pager has pages to select.
        viewPager.currentItem = currentPosition
        // Tabs are built from the adapter's page titles, and tab and page selection stay in step.
        tabLayout.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Each swipe or tab tap updates the index that onSaveInstanceState writes out.
                currentPosition = position
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_POSITION, currentPosition)
        super.onSaveInstanceState(outState)
    }
}
