/*
 * Supplies a two-tab pager: position 1 builds the requests fragment and any other position,
 * including 0, builds the search fragment, with titles taken from tabTitles by the same index.
 */
package com.quanelio.drivewerner.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quanelio.drivewerner.fragment.placement.PlacementRequestsSwipeFragment;
import com.quanelio.drivewerner.fragment.placement.PlacementSearchFragment;

public class PlacementFragmentPagerAdapter extends FragmentPagerAdapter {

    private String tabTitles[] = new String[] { "Search", "Requests" };

    public PlacementFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Fixed count matching the two entries of tabTitles; getPageTitle would go out of bounds
        // beyond them.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new PlacementRequestsSwipeFragment();
            default:
                return new PlacementSearchFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

}
