/*
 * Supplies a two-tab pager in which the position doubles as the page ID, creating a departments or
 * terminals fragment. tabTitles provides both the page count and the labels.
 */
package com.quanelio.drivewerner.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.quanelio.drivewerner.fragment.BaseFragment
import com.quanelio.drivewerner.fragment.quickcontacts.ContactsDepartmentsFragment
import com.quanelio.drivewerner.fragment.quickcontacts.ContactsTerminalsFragment

class ContactsFragmentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    companion object {
        /**
         * Each ID must equal the index of its title in tabTitles, because getPageTitle reads
         * titles by position.
         */
        val ID_CONTACTS_DEPARTMENTS = 0
        val ID_CONTACTS_TERMINALS = 1
    }

    private val tabTitles = arrayOf("Departments", "Terminals")

    override fun getCount(): Int {
        // Adding a title here raises the count, so getItem then needs a matching branch.
        return tabTitles.size
    }

    /**
     * Throws for any position other than the two IDs (a pager item must not be null).
     */
    override fun getItem(position: Int): BaseFragment {
        when (position) {
            ID_CONTACTS_DEPARTMENTS -> return ContactsDepartmentsFragment()
            ID_CONTACTS_TERMINALS -> return ContactsTerminalsFragment()
            else -> throw IllegalArgumentException("No page at position $position")
        }
    }

    override fun getPageTitle(position: Int): String {
        return tabTitles[position]
    }
}
