/*
 * Supplies the five fixed pages of a trip envelope pager: trip information, route, expenses,
 * deadhead and split trip, in that order. getItem builds a new fragment for a position and sets
 * its shouldTrackFragment flag to false. getTrackingNameForPosition gives a name for the same
 * position, so the index orders of the two methods have to stay in step.
 */
package com.quanelio.drivewerner.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.fragment.loads.trip_envelope.TripEnvelopeDeadheadFragment;
import com.quanelio.drivewerner.fragment.loads.trip_envelope.TripEnvelopeExpensesFragment;
import com.quanelio.drivewerner.fragment.loads.trip_envelope.TripEnvelopeSplitTripFragment;
import com.quanelio.drivewerner.fragment.loads.trip_envelope.TripEnvelopeTripInformationFragment;
import com.quanelio.drivewerner.fragment.loads.trip_envelope.TripEnvelopeTripRouteFragment;

public class TripEnvelopeFragmentPagerAdapter extends FragmentPagerAdapter {

    public TripEnvelopeFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        // Has to match the branches in getItem and getTrackingNameForPosition, which cover
        // positions 0 to 4.
        return 5;
    }

    @Override
    public Fragment getItem(int index) {
        BaseFragment baseFragment;

        // first fragment
        if (index == 0) {
            baseFragment = new TripEnvelopeTripInformationFragment();
        // second fragment
        } else if (index == 1) {
            baseFragment = new TripEnvelopeTripRouteFragment();
        // third fragment
        } else if (index == 2) {
            baseFragment = new TripEnvelopeExpensesFragment();
        // fourth fragment
        } else if (index == 3) {
            baseFragment = new TripEnvelopeDeadheadFragment();
        // fifth fragment
        } else if (index == 4) {
            baseFragment = new TripEnvelopeSplitTripFragment();
        } else {
            // Positions outside 0 to 4 return null before the tracking flag is touched.
            return null;
        }

        baseFragment.shouldTrackFragment = false;
        return baseFragment;
    }

    /**
     * Maps a page position to its name, e.g. 3 gives "Deadhead Info", matching the
     * TripEnvelopeDeadheadFragment that getItem builds for 3; out-of-range positions give an empty
     * string.
     */
    public static String getTrackingNameForPosition(int index) {
        if (index == 0) {
            return "Trip Info";
        } else if (index == 1) {
            return "Trip Route";
        } else if (index == 2) {
            return "Trip Expenses";
        } else if (index == 3) {
            return "Deadhead Info";
        } else if (index == 4) {
            return "Split Trip Info";
        } else {
            return "";
        }
    }
}
