/*
 * Feeds a state pager with one checklist section fragment per page of tasks, built once in init.
 * The fragment list is the source for the count, the items and the IDs. instantiateItem keeps that
 * list pointing at the instances the base adapter returns.
 */
package com.quanelio.drivewerner.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.quanelio.drivewerner.FragmentItemIdStatePagerAdapter
import com.quanelio.drivewerner.fragment.inspection.InspectionChecklistSectionFragment

class InspectionFragmentViewPagerAdapter(tasksIn: ArrayList<ArrayList<Any>>, fragmentManager: FragmentManager) : FragmentItemIdStatePagerAdapter(fragmentManager) {
    private var pages: ArrayList<ArrayList<Any>> = ArrayList()
    private val frags: ArrayList<Fragment> = ArrayList()

    init {
        this.pages = tasksIn;
        updateFrags()
    }


    override fun getCount(): Int {
        return frags.size
    }

    override fun getItem(position: Int): Fragment {
        return frags[position]
    }

    override fun getItemId(position: Int): Long {
        // Adds the position to the fragment's hash; for example, position 1 with hashCode 100
        // gives 101.
        return (position + frags[position].hashCode()).toLong()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Stores the returned fragment so that getItem and getItemId use that same instance.
        frags[position] = super.instantiateItem(container, position) as Fragment
        return frags[position]
    }

    fun updateFrags() {
        // Once any fragment exists this returns at once, so changes to pages after init add
        // nothing.
        if (frags.size != 0)
            return

        for (page in pages) {
            // frags.size before the add is the new fragment's index, so the first page gets 0 and
            // the second gets 1.
            frags.add(InspectionChecklistSectionFragment.newInstance(page, frags.size))
        }
    }
}
