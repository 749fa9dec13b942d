/*
 * Page fragments are created, restored and discarded by item id rather than by position. ViewPager
 * first calls startUpdate. instantiateItem and destroyItem then queue adds and removes on one
 * shared transaction, and finishUpdate commits it at once. Removing a page stores its state under
 * its id, and a fresh fragment from getItem for that id starts from that state. setPrimaryItem
 * switches menu visibility and the user-visible hint to the page shown. saveState and restoreState
 * carry both maps in a Bundle, with live fragments stored through the FragmentManager under keys
 * made of "f" and the id.
 */
package com.quanelio.drivewerner

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter

/**
 * Like FragmentStatePagerAdapter, but the pages' fragments and saved states are kept by
 * [getItemId] instead of by position, so a page keeps its state when its position changes.
 */
abstract class FragmentItemIdStatePagerAdapter(private val fragmentManager: FragmentManager) : PagerAdapter() {

    /**
     * Created by the first instantiateItem or destroyItem of an update, shared by the rest of that
     * update, and cleared once finishUpdate commits it.
     */
    private var curTransaction: FragmentTransaction? = null
    /**
     * A null value means the fragment was not added when its page was destroyed, so the next
     * fragment for that id starts with no saved state.
     */
    private val savedStates = HashMap<Long, Fragment.SavedState?>()
    private val fragments = HashMap<Long, Fragment>()
    private var currentPrimaryItem: Fragment? = null

    abstract fun getItem(position: Int): Fragment

    /**
     * The default id is the position. Overrides need one stable id per page, because two pages
     * with the same id would share one fragment.
     */
    open fun getItemId(position: Int): Long = position.toLong()

    /** The fragment currently instantiated for [position], or null if that page is not created. */
    fun getFragmentByIdx(position: Int): Fragment? {
        if (position < 0 || position >= count) return null
        return fragments[getItemId(position)]
    }

    override fun startUpdate(container: ViewGroup) {
        check(container.id != View.NO_ID) { "ViewPager with adapter $this requires a view id" }
    }

    @Suppress("DEPRECATION")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemId = getItemId(position)
        // An existing entry, including one refilled by restoreState, is returned instead of adding
        // a second fragment for the same id.
        fragments[itemId]?.let { return it }

        val transaction = curTransaction ?: fragmentManager.beginTransaction().also { curTransaction = it }
        val fragment = getItem(position)
        // setInitialSavedState is only allowed before the fragment is added.
        if (!fragment.isAdded) {
            savedStates[itemId]?.let { fragment.setInitialSavedState(it) }
        }
        // New pages start hidden; setPrimaryItem later shows the current one.
        fragment.setMenuVisibility(false)
        fragment.userVisibleHint = false
        fragments[itemId] = fragment
        transaction.add(container.id, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val fragment = `object` as Fragment
        val transaction = curTransaction ?: fragmentManager.beginTransaction().also { curTransaction = it }
        // The id is found by identity because the position may no longer map to the same id once
        // the data has changed.
        val itemId = fragments.entries.firstOrNull { it.value === fragment }?.key
        if (itemId != null) {
            fragments.remove(itemId)
            // The state is saved here, before the queued remove is committed, while the fragment
            // is still added.
            savedStates[itemId] = if (fragment.isAdded) fragmentManager.saveFragmentInstanceState(fragment) else null
        }
        transaction.remove(fragment)
        if (fragment === currentPrimaryItem) currentPrimaryItem = null
    }

    @Suppress("DEPRECATION")
    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        val fragment = `object` as Fragment
        if (fragment !== currentPrimaryItem) {
            currentPrimaryItem?.let {
                it.setMenuVisibility(false)
                it.userVisibleHint = false
            }
            fragment.setMenuVisibility(true)
            fragment.userVisibleHint = true
            currentPrimaryItem = fragment
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        curTransaction?.let {
            // The adds and removes run synchronously, and a commit after the host's state was
            // saved does not throw.
            it.commitNowAllowingStateLoss()
            curTransaction = null
        }
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = (`object` as Fragment).view === view

    override fun saveState(): Parcelable? {
        val state = Bundle()
        // Ids and states are written as parallel arrays in the same order. restoreState pairs them
        // by index, so ids [3, 7] go with states [s3, null].
        val ids = savedStates.keys.toLongArray()
        state.putLongArray(KEY_STATE_IDS, ids)
        state.putParcelableArray(KEY_STATES, ids.map { savedStates[it] }.toTypedArray())
        for ((itemId, fragment) in fragments) {
            // Only added fragments can be put into the Bundle; the one with id 42 goes under the
            // key "f42".
            if (fragment.isAdded) fragmentManager.putFragment(state, KEY_FRAGMENT_PREFIX + itemId, fragment)
        }
        return state
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        // A null state or one that is not a Bundle leaves both maps as they were.
        val bundle = state as? Bundle ?: return
        bundle.classLoader = loader
        savedStates.clear()
        fragments.clear()
        val ids = bundle.getLongArray(KEY_STATE_IDS)
        val states = bundle.getParcelableArray(KEY_STATES)
        if (ids != null && states != null) {
            // getOrNull covers a states array shorter than ids; a missing entry, or one that is
            // not a SavedState, is stored as null.
            ids.forEachIndexed { i, itemId -> savedStates[itemId] = states.getOrNull(i) as? Fragment.SavedState }
        }
        for (key in bundle.keySet()) {
            if (key.startsWith(KEY_FRAGMENT_PREFIX)) {
                val itemId = key.substring(KEY_FRAGMENT_PREFIX.length).toLong()
                fragmentManager.getFragment(bundle, key)?.let {
                    // Like new pages in instantiateItem, restored fragments start with their menu
                    // hidden until setPrimaryItem shows one.
                    it.setMenuVisibility(false)
                    fragments[itemId] = it
                }
            }
        }
    }

    private companion object {
        const val KEY_STATE_IDS = "stateIds"
        const val KEY_STATES = "states"
        const val KEY_FRAGMENT_PREFIX = "f"
    }
}
