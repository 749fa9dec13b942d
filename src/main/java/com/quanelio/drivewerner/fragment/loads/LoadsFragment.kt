/*
 * Shows a tabbed pager of child fragments under a toolbar and keeps track of which page is
 * showing. The starting page comes from saved state first, then from the arguments, and otherwise
 * stays at 1. onSaveInstanceState writes the page back under "POSITION". A page listener updates
 * currentPosition on every swipe and asks the page at index 1 to close its menu. The options menu
 * is enabled only when the current profile's driverPermissions contain "LOAD_SELECTION". Its
 * action logs an analytics event and pushes a LoadsSearchFragment, and permission results are
 * passed on to every child fragment.
 */
package com.quanelio.drivewerner.fragment.loads

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.annotation.Nullable
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.activity.MainActivity
import com.quanelio.drivewerner.adapter.LoadsFragmentPagerAdapter
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.fragment.loads.find_loads.LoadsSearchFragment
import com.quanelio.drivewerner.helper.FragmentUtils
import com.quanelio.drivewerner.helper.WLog
import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils
import com.quanelio.drivewerner.model.analytics.Event

import kotlinx.android.synthetic.main.fragment_pager_view.*

class LoadsFragment : BaseFragment() {

    // Page index shown when the pager is built. onCreate restores it and onSaveInstanceState
    // stores it, so it must be settled before setupViewPageAndToolbar runs in onViewCreated.
    private var currentPosition = 1

    @SuppressLint("ClickableViewAccessibility")
    private fun setupViewPageAndToolbar() {
        val adapter = LoadsFragmentPagerAdapter(childFragmentManager)

        viewpager.adapter = adapter
        // This is set after the adapter is attached so the pager has pages to select; with the
        // default of 1 the pager opens on the second page.
        viewpager.currentItem = currentPosition
        tab_layout.setupWithViewPager(viewpager)
        // This listener moves the tab indicator while pages are swiped, so tabs and pages stay in
        // step.
        viewpager.addOnPageChangeListener(
                TabLayout.TabLayoutOnPageChangeListener(
                        tab_layout
                )
        )

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                setCurrentPosition(position)

                // The cast yields null for any other adapter type, and then nothing is closed.
                val adapter = viewpager.adapter as? LoadsFragmentPagerAdapter
                if (adapter != null) {
                    // Index 1 is fetched on every page change, whichever page was selected. That
                    // page's menu is closed whenever the user moves between pages.
                    val loadsCurrentFragment = adapter.getFragment(1)
                    if (loadsCurrentFragment is LoadsCurrentFragment) {
                        loadsCurrentFragment.closeMenu()
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state takes priority, so a rotation keeps the page the user last chose rather than
        // the one from the arguments.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("POSITION")
        }

        // Arguments are read only when there is no saved state. A bundle
        // without "current_position" resets the page to 1.
        val bundle = arguments
        if (bundle != null && savedInstanceState == null) {
            currentPosition = bundle.getInt("current_position", 1)
        }

        // The host must be a MainActivity with a non-null currentUserProfile; otherwise the cast
        // or the !! below throws.
        val mainActivity = mActivity as MainActivity
        val currentUserProfile = mainActivity.currentUserProfile


        // Is "LOAD_SELECTION" permission in driver's
        // current driver profile?
        val driverPermissions = currentUserProfile!!.driverPermissions
        // A null permission list counts as no permission, so the menu stays hidden.
        val willDisplayLoadSearchButton =
                driverPermissions != null && driverPermissions.contains("LOAD_SELECTION")
        if (willDisplayLoadSearchButton) setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater) {
        // This only runs after setHasOptionsMenu(true) in onCreate, so users without
        // "LOAD_SELECTION" never see menu_loads.
        inflater.inflate(R.menu.menu_loads, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pager_view, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // This item records a "Find Loads Clicked" event with action "find_loads". It then
            // pushes the search screen into R.id.frame of the activity's fragment manager, tagged
            // "LoadsSearch".
            R.id.actionReportProblem -> {
                val analyticsEvent = Event(
                                "Find Loads Clicked",
                                "UX",
                                "").apply {
                    action = "find_loads"
                }
                AnalyticsUtils.getInstance()
                        .trackEvent(analyticsEvent)

                FragmentUtils.getInstance()
                        .pushFragment(
                                mActivity.supportFragmentManager,
                                R.id.frame,
                                this,
                                LoadsSearchFragment(),
                                "LoadsSearch"
                        )
                // Returning true marks the item as consumed, so the superclass is not asked to
                // handle it.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        val fragmentTransaction: FragmentManager? = childFragmentManager
        // The problem is i'm using fragment in a viewpager so i have to delegate manually !
        for (fragment in fragmentTransaction!!.fragments) {
            // Every child receives the same request code, so each must ignore codes it did not
            // issue itself.
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The key must match the one read in onCreate, or the page resets after recreation.
        outState.putInt("POSITION", currentPosition)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(
            view: View,
            @Nullable savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar is set up before the pager. Both rely on the inflated view, so this must
        // happen here and not in onCreate.
        setupToolbar(view, getString(R.string.fragment_title_loads))
        setupViewPageAndToolbar()
    }

    // Called from the page listener, so the saved position always reflects the last selected page.
    fun setCurrentPosition(currentPosition: Int) {
        this.currentPosition = currentPosition
    }

    companion object {
        private val TAG = WLog.makeLogTag(LoadsFragment::class.java)
    }
}
