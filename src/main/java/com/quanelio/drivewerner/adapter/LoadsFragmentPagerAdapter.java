/*
 * Supplies three load tabs (history, current and pre-assigned) to a ViewPager and keeps track of
 * the fragment instance that is live at each position. FragmentPagerAdapter calls getItem only
 * when it has no fragment yet for a position. Because of that, instantiateItem records whichever
 * instance comes back, new or restored, and destroyItem drops it. getFragment returns that live
 * fragment, or null for a position that is not currently instantiated.
 */
package com.quanelio.drivewerner.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quanelio.drivewerner.fragment.loads.LoadsAssignedFragment;
import com.quanelio.drivewerner.fragment.loads.LoadsCurrentFragment;
import com.quanelio.drivewerner.fragment.loads.LoadsHistoryFragment;

public class LoadsFragmentPagerAdapter extends FragmentPagerAdapter {
    private String[] tabTitles = {"History", "Current", "Pre-Assigned"};
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public LoadsFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropping the entry keeps getFragment from returning a fragment that the pager has just
        // detached.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // The tab count comes from the title array, so getItem's cases must cover the same three
        // positions.
        return tabTitles.length;
    }

    public Fragment getFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // The positions follow the tabTitles order: 0 is history, 1 is current and 2 is
        // pre-assigned.
        switch (position) {
            case 0:
                fragment = new LoadsHistoryFragment();
                break;
            case 1:
                fragment = new LoadsCurrentFragment();
                break;
            case 2:
                fragment = new LoadsAssignedFragment();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super gives back either a freshly created fragment or one the FragmentManager already
        // holds. Recording the result here keeps the map pointing at the instance actually in use.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }
}
