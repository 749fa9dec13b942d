/*
 * Hosts a tabbed pager of quick-contact pages and remembers which page was selected when the
 * fragment is recreated. onCreate restores currentPosition from saved state. onViewCreated sets
 * the toolbar title and then builds the pager, whose adapter uses childFragmentManager so the
 * pages are children of this fragment. Each page selection updates currentPosition, and
 * onSaveInstanceState writes it out, so a rotation reopens the same tab.
 */
package com.quanelio.drivewerner.fragment.quickcontacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.adapter.ContactsFragmentPagerAdapter
import com.quanelio.drivewerner.fragment.BaseFragment

class ContactsFragment : BaseFragment() {
    companion object {
        /**
         * Bundle key under which currentPosition is saved and restored.
         */
        private const val KEY_POSITION = "position"
    }

    /**
     * Index of the selected page. It is 0 on first launch and whenever the saved state has no
     * entry for it.
     */
    private var currentPosition = 0

    private fun setupViewPageAndToolbar() {
        val contactsFragmentsPagerAdapter =
            ContactsFragmentPagerAdapter(
                childFragmentManager
            )
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter =
            contactsFragmentsPagerAdapter
        // Applied before the tabs are linked, so linking picks up the restored page. Example: the
        // user selects page 1 and rotates the device; onCreate reads 1, and the pager opens on
        // page 1.
        requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = currentPosition
        // The linking is posted to the TabLayout's message queue, so it runs after the current
        // pass rather than inline.
        requireView().findViewById<TabLayout>(R.id.tab_layout).post {
            requireView().findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(
                requireView().findViewById<ViewPager>(R.id.viewpager)
            )
        }
        requireView().findViewById<ViewPager>(R.id.viewpager)
            .addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(
                requireView().findViewById<TabLayout>(R.id.tab_layout)
            ))
        requireView().findViewById<ViewPager>(R.id.viewpager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
                override fun onPageSelected(i: Int) {
                    // Only page selection is tracked; the scroll callbacks are left empty.
                    currentPosition = i
                }

                override fun onPageScrollStateChanged(i: Int) {}
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent.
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

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Relays the result to every fragment held by childFragmentManager, so the pages receive
        // it as well as this parent.
        for (fragment in childFragmentManager.fragments) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Writes the latest selected page to the bundle before the base class saves its own state.
        outState.putInt(KEY_POSITION, currentPosition)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is set before the pager is built.
        setupToolbar(view, getString(R.string.fragment_title_quick_contacts))
        setupViewPageAndToolbar()
    }
}
