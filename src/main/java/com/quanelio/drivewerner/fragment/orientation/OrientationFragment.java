/*
 * Builds a list of typed rows from the current user's orientation record and handles taps on the
 * checklist row and the two phone rows. The adapter and its row list are created in onCreate,
 * before any view exists, and onCreateView attaches that same adapter, so a response may arrive
 * before or after the view is built. A successful response clears and refills the rows. The click
 * handler's position numbers depend on the row order that populateOrientationData writes. The
 * current user is kept across recreation through the saved instance state.
 */
package com.quanelio.drivewerner.fragment.orientation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.adapter.OrientationRecyclerViewAdapter;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.FragmentUtils;
import com.quanelio.drivewerner.helper.IntentHelper;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.model.orientation.Orientation;
import com.quanelio.drivewerner.model.orientation.OrientationRowItem;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.orientation.OrientationRequest;
import com.quanelio.drivewerner.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Shows orientation details as typed rows built from one Orientation response. The request is sent
 * from onCreate, and again on resume if a pause cancelled it before its data arrived.
 */
public class OrientationFragment extends BaseFragment {

    /**
     * Static, so the value is shared by every instance. It chooses between the full row layout and
     * the single type 5 row.
     */
    static boolean confirmed = true;
    public static final String TAG = WLog.makeLogTag(OrientationFragment.class);
    OrientationRequest orientationRequest;
    OrientationRecyclerViewAdapter adapter;
    /**
     * Restored from saved state or read from MainActivity in onCreate; getOrientationData needs it
     * non-null.
     */
    UserProfile currentUser;
    /**
     * Stays null until a successful response, and onResume checks it to decide whether to resend.
     */
    Orientation orientationData;
    List<OrientationRowItem> rowItems;
    EmptyRecyclerView recyclerView;

    private void getOrientationData() {
        try {

            // Each call replaces the stored request, so onPause and onResume always see the latest
            // one.
            orientationRequest = new OrientationRequest(mApplication, currentUser.getIdentityId(), new APIRequest.APIResponseListener<Orientation>() {

                @Override
                public void onError(DriveWernerApplication application, VolleyError volleyError) {
                    // Only logs. No rows are added and the request is not marked cancelled, so
                    // onResume does not retry it.
                    WLog.e(TAG, "Couldn't get orientation data!");
                }

                @Override
                public void onSuccess(DriveWernerApplication application, Orientation object) {
                    orientationData = object;
                    // Cleared first, so a repeated response replaces the rows instead of appending
                    // a second copy.
                    rowItems.clear();
                    populateOrientationData();
                    adapter.notifyDataSetChanged();
                }
            });
            orientationRequest.send();
        } catch (JSONException je) {
            WLog.e(TAG, "Couldn't get orientation data!");
        }
    }

    private void openChecklistFragment() {
        OrientationChecklistFragment checklistFragment = new OrientationChecklistFragment();
        // Pushed into the main activity's fragment container, named by its resource id.
        FragmentUtils.getInstance().pushFragment(mActivity.getSupportFragmentManager(), R.id.main_activity_fragment_layout, this, checklistFragment);
    }

    /**
     * This order fixes the row positions. With data and confirmed set they are: 0 Location, 1
     * Date, 2 checklist, 3 hotel heading, 4 hotel name, 5 hotel address, 6 hotel phone, 7 terminal
     * heading, 8 terminal name, 9 terminal address, 10 terminal phone, then three transportation
     * rows. Adding or moving a row means changing the positions in the click handler.
     */
    private void populateOrientationData() {
        if(orientationData != null) {
            rowItems.add(new OrientationRowItem("Location", orientationData.getLocation(), 0, 0));
            rowItems.add(new OrientationRowItem("Date", orientationData.getOrientationDateFormatted(), 0, 0));
            if(confirmed) {
                rowItems.add(new OrientationRowItem("View Pre-Training Checklist", "", 0, 4));
                rowItems.add(new OrientationRowItem("Hotel Information", "", 0, 1));
                rowItems.add(new OrientationRowItem(orientationData.getHotelName(), "", 0, 2));
                // A missing address becomes an empty label instead of a call on null.
                rowItems.add(new OrientationRowItem(orientationData.getHotelAddress() == null ? "" : orientationData.getHotelAddress().getAddressFull(), "", R.drawable.ic_map, 3));
                rowItems.add(new OrientationRowItem(orientationData.getHotelPhone(), "", R.drawable.ic_phone, 3));
                rowItems.add(new OrientationRowItem("Terminal Information", "", 0, 1));
                rowItems.add(new OrientationRowItem(orientationData.getTerminalName(), "", 0, 2));
                rowItems.add(new OrientationRowItem(orientationData.getTerminalAddress() == null ? "" : orientationData.getTerminalAddress().getAddressFull(), "", R.drawable.ic_map, 3));
                rowItems.add(new OrientationRowItem(orientationData.getTerminalPhone(), "", R.drawable.ic_phone, 3));
                rowItems.add(new OrientationRowItem("Transportation", "", 0, 1));
                rowItems.add(new OrientationRowItem("Bus Origin", orientationData.getTransportationOrigin(), 0, 0));
                rowItems.add(new OrientationRowItem("Departure", orientationData.getTransportationDepartureDateTimeFormatted(), 0, 0));
                rowItems.add(new OrientationRowItem("Confirmation #", orientationData.getTransportationConfirmationNumber(), 0, 0));
            }
            else {
                // The unconfirmed layout has three rows, so this row sits at position 2, and a tap
                // on it also reaches openChecklistFragment.
                rowItems.add(new OrientationRowItem("", "", 0, 5));
            }
        }
        else {
            // A null response gives one placeholder row.
            rowItems.add(new OrientationRowItem("Data", "No Data", 0, 0));
        }
    }

    /***********
     OVERRIDDEN BASE FRAGMENT METHODS
     ***********/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the user comes from the bundle written by onSaveInstanceState.
        // Otherwise the host must be a MainActivity.
        if(savedInstanceState != null) {
            currentUser = savedInstanceState.getParcelable("current_user");
        } else {
            UserProfile currentUser = ((MainActivity) mActivity).getCurrentUserProfile();
            this.currentUser = currentUser;
        }
        rowItems = new ArrayList<>();
        adapter = new OrientationRecyclerViewAdapter();
        // The adapter is given rowItems here, and every later refill of that list is followed by
        // notifyDataSetChanged.
        adapter.setResource(rowItems);
        adapter.setOnItemClickListener(new OrientationRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions match populateOrientationData: 2 opens the checklist, and 6 and 10
                // dial the hotel and terminal phones. A number is dialled only when that row's
                // label, which is the phone number itself, is not empty.
                switch (position) {
                    case 2:
                        openChecklistFragment();
                        break;
                    case 6:
                        if(!rowItems.get(position).getLabel().equals(""))
                            IntentHelper.makePhoneCall(mActivity, orientationData.getHotelPhone());
                        break;
                    case 10:
                        if(!rowItems.get(position).getLabel().equals(""))
                            IntentHelper.makePhoneCall(mActivity, orientationData.getTerminalPhone());
                        break;
                }
            }
        });

        // Sent before any view exists. onSuccess touches only rowItems and the adapter, so it
        // works whether or not onCreateView has run.
        getOrientationData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orientation, container, false);
        setupToolbar(view, getString(R.string.fragment_title_orientation));

        recyclerView = view.findViewById(R.id.list_view);
        recyclerView.setEmptyView(view.findViewById(R.id.empty_view));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // This is the adapter built in onCreate, so rows loaded before the view existed show at
        // once.
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // resend a request that was cancelled before its response arrived
        if (orientationRequest != null && orientationRequest.isCanceled() && orientationData == null) {
            // The null-data check keeps a screen that already has data from fetching again. A
            // request that ended in onError is not cancelled, so it is not retried here.
            getOrientationData();
        }
    }

    @Override
    public void onPause() {
        // cancel any current requests
        if (orientationRequest != null && !orientationRequest.isCanceled()) {
            // Volley calls neither listener for a cancelled request, which leaves orientationData
            // null for onResume to detect.
            orientationRequest.cancel();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets onCreate restore the user without reading it from the activity.
        outState.putParcelable("current_user", currentUser);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
