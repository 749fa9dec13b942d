/*
 * Shows a full-screen dialog that lists one map stop's details as rows in a recycler view, with an
 * empty view when no rows are produced. The stop comes from setStop before showing, or from saved
 * state after recreation. onCreateView titles the toolbar by stop type, fills stopItems with
 * either the rest-area rows or the general rows, and hands that list to the adapter. Some rows
 * react to clicks: a terminal's name sends its location back to the target fragment, an address
 * can be copied and a phone number starts a call. The feedback button opens a StopFeedbackFragment
 * for the same stop.
 */
package com.quanelio.drivewerner.fragment.maps;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.adapter.SimpleDividerItemDecoration;
import com.quanelio.drivewerner.adapter.StopInfoRecyclerViewAdapter;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.DateUtils;
import com.quanelio.drivewerner.helper.FiltersUtils;
import com.quanelio.drivewerner.helper.IntentHelper;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.helper.WernerUtils;
import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils;
import com.quanelio.drivewerner.model.map.RestArea;
import com.quanelio.drivewerner.model.map.Stop;
import com.quanelio.drivewerner.model.map.StopItem;
import com.quanelio.drivewerner.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class StopInfoDialogFragment extends DialogFragment {

    private static final String TAG = WLog.makeLogTag(StopInfoDialogFragment.class);
    // Resources
    private StopInfoRecyclerViewAdapter mAdapter;
    /**
     * Rows shown in the list, in the order the populate methods add them; the list is created
     * empty in onCreate and given to the adapter after it is filled.
     */
    private List<StopItem> stopItems;

    // External
    protected MainActivity mActivity;
    protected Toolbar mToolbar;
    private Button bFeedback;
    private Stop stop;
    /**
     * Screen name passed to both the analytics start and end calls so the two match.
     */
    private String ANALYTICS_SCREEN_NAME = "StopInfoDialog";

    /**
     * The shorter overloads default trackable to false and units to the empty string before
     * reaching the full version.
     */
    private StopItem createNonEmptyItem(@DrawableRes int iconResId, String stopTitle, String stopText) {
        return createNonEmptyItem(iconResId, stopTitle, stopText, "");
    }

    private StopItem createNonEmptyItem(@DrawableRes int iconResId, String stopTitle, String stopText, String units) {
        return createNonEmptyItem(iconResId, stopTitle, stopText, false, units);
    }

    private StopItem createNonEmptyItem(@DrawableRes int iconResId, String stopTitle, String stopText, boolean trackable) {
        return createNonEmptyItem(iconResId, stopTitle, stopText, trackable, "");
    }

    /**
     * Create a {@link StopItem}
     *
     * @param iconResId the drawable resource to show next to the {@code stopText}
     * @param stopTitle the {@link StopItem}'s main title
     * @param stopText  the stopText of the {@link StopItem}
     * @param trackable flag passed on to the {@link StopItem}
     * @param units     a suffix appended to {@code stopText}
     * @return the created {@link StopItem}, or null if {@code stopText} is null or blank
     */
    private StopItem createNonEmptyItem(@DrawableRes int iconResId, String stopTitle, String stopText, boolean trackable, String units) {
        // Blank text yields null instead of a row; the check is made after trimming, so "  "
        // counts as blank.
        if (stopText == null || "".equals(stopText.trim())) {
            return null;
        }
        // Text is trimmed before the suffix is added: stopText " 24 " with units " parking stalls"
        // gives "24 parking stalls".
        return new StopItem(iconResId, stopTitle, stopText.trim() + units, trackable);
    }

    /**
     * Opens the feedback dialog on the activity's fragment manager and hands it the same stop
     * object through setStop.
     */
    private void openStopFeedback(Stop stop) {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        StopFeedbackFragment stopFeedbackDialogFragment = new StopFeedbackFragment();
        stopFeedbackDialogFragment.setStop(stop);
        stopFeedbackDialogFragment.show(fm, "fragment_stop_feedback");
    }

    private void populateItems() {

        // Rows are added in this order: name, address, phone, fax, directions, parking stalls,
        // shower stalls, maintenance. Each one is added only when its value is present.
        if (!stop.getFormattedName().trim().isEmpty()) {
            StopItem item = createNonEmptyItem(R.drawable.ic_gas_station, "Name", stop.getFormattedName());
            // Only stops of type "terminals" are marked as terminals, and the click listener below
            // acts only for them.
            if (stop.getType().equals("terminals")) {
                item.isTerminal = true;
            }
            item.setOnClickListener(new StopItem.StopItemClickListener() {
                @Override
                public void onClick() {
                    if (stop.getType().equals("terminals")) {
                        // The terminal's location goes to the fragment set as this dialog's
                        // target; with no target the click does nothing.
                        Fragment caller = getTargetFragment();
                        if (caller != null) {
                            // When no location is known for the terminal name, a short snackbar
                            // anchored on the dialog's botNav view reports it and the dialog stays
                            // open.
                            if (WernerUtils.getTerminalLocation(stop.getFormattedName()) == null) {
                                Snackbar snack = Snackbar.make(getDialog().findViewById(R.id.botNav), "Campus map not available yet!", Snackbar.LENGTH_SHORT);
                                snack.show();
                            } else {
                                Intent data = new Intent();
                                data.putExtra("Location", WernerUtils.getTerminalLocation(stop.getFormattedName()));
                                // Calls the target's onActivityResult directly with RESULT_OK, the
                                // target request code and the location under the "Location" extra,
                                // then closes this dialog.
                                caller.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                                dismiss();
                            }
                        }
                    }
                }
            });
            stopItems.add(item);
        }

        if (!stop.getAddressFormatted().isEmpty()) {
            StopItem item = createNonEmptyItem(R.drawable.ic_place, "Address", stop.getAddressFormatted(), true);
            item.setOnClickListener(new StopItem.StopItemClickListener() {
                @Override
                public void onClick() {
                    // Clicking the address first asks for confirmation; only the "Copy Address"
                    // button copies, and "Cancel" does nothing.
                    AlertDialogUtils.showAlertMessage("", "Copy address to clipboard?", mActivity, true, "Copy Address", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);

                            // The clip label is the string resource for the stop type's title, and
                            // the clip text is the formatted address.
                            ClipData clip = ClipData.newPlainText(getString(FiltersUtils.getInstance().getTitleForKey(stop.getType())), stop.getAddressFormatted());
                            String toastMessage = "Failed to copy to clipboard";
                            // If the clipboard service cannot be obtained, the failure toast is
                            // shown and nothing is copied.
                            if (clipboard != null) {
                                clipboard.setPrimaryClip(clip);
                                toastMessage = "Copied address to clipboard";
                            }
                            Toast.makeText(mActivity, toastMessage, Toast.LENGTH_SHORT).show();
                        }
                    }, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                        }
                    }, false);
                }
            });
            stopItems.add(item);
        }

        if (!stop.getPhone().isEmpty()) {
            // The row shows the formatted number, but the call uses the raw phone value.
            StopItem item = createNonEmptyItem(R.drawable.ic_phone, "Phone", StringUtils.formatPhoneNumber(stop.getPhone()));
            item.setOnClickListener(new StopItem.StopItemClickListener() {
                @Override
                public void onClick() {
                    IntentHelper.makePhoneCall(mActivity, stop.getPhone());
                }
            });
            stopItems.add(item);
        }

        if (!stop.getFax().isEmpty()) {
            StopItem item = createNonEmptyItem(R.drawable.ic_fax, "Fax", stop.getFax());
            stopItems.add(item);
        }

        if (!stop.getDirections().isEmpty()) {
            StopItem item = createNonEmptyItem(R.drawable.ic_right_turn_sign, "Directions", stop.getDirections());
            stopItems.add(item);
        }

        // A count of -1 means no row. Any other count, including 0, is shown: 0 becomes "0 parking
        // stalls". The parking row is trackable and the shower row is not.
        if (stop.getParkingStalls() != -1) {
            StopItem item = createNonEmptyItem(R.drawable.ic_parking, "Parking Stalls", "" + stop.getParkingStalls(), true, " parking stalls");
            stopItems.add(item);
        }

        if (stop.getShowerStalls() != -1) {
            StopItem item = createNonEmptyItem(R.drawable.ic_shower, "Shower Stalls", "" + stop.getShowerStalls(), " shower stalls");
            stopItems.add(item);
        }

        if (!stop.getBrand().isEmpty()) {
            StopItem item = createNonEmptyItem(R.drawable.ic_wrench, "Maintenance", stop.getBrand());
            stopItems.add(item);
        }
    }

    /**
     * A rest area shows its name, address and directions, and four live-parking rows when parking
     * data exists.
     */
    private void populateRestAreaItems() {
        if (!stop.getFormattedName().equals("")) {
            StopItem item = createNonEmptyItem(R.drawable.ic_restarea, "Name", stop.getFormattedName(), true);
            stopItems.add(item);
        }

        // Only the address is also checked for null here; the name and directions are only
        // compared with "".
        if (stop.getAddressFormatted() != null && !stop.getAddressFormatted().isEmpty()) {
            StopItem item = createNonEmptyItem(R.drawable.ic_place, "Address", stop.getAddressFormatted(), true);
            stopItems.add(item);
        }

        if (!stop.getDirections().equals("")) {
            StopItem item = createNonEmptyItem(R.drawable.ic_directions, "Directions", stop.getDirections());
            stopItems.add(item);
        }

        if (stop.getParking() != null) {

            // For 5 available out of 20 total, the text is "5 of 20 stalls available". These texts
            // always contain fixed words, so none of the four parking rows comes back null.
            StopItem parking = createNonEmptyItem(R.drawable.ic_parking, "Parking", stop.getParking().getAvailableParkingSpot() + " of " + stop.getParking().getTotalParking() + " stalls available", true);

            stopItems.add(parking);

            // The trend row passes 0 as its icon resource and repeats "Trend: " in its own text.
            StopItem trend = createNonEmptyItem(0, "Trend", "Trend: " + stop.getParking().getTrend());
            stopItems.add(trend);

            // The open-status row reads "Open" when getOpen() is true and "Closed" otherwise.
            StopItem status = createNonEmptyItem(R.drawable.ic_help, "Open Status", stop.getParking().getOpen() ? "Open" : "Closed", true);
            stopItems.add(status);

            // The parking timestamp is passed to DateUtils with the pattern yyyy-MM-dd HH:mm:ss,
            // and the result is prefixed with "Last updated at ".
            StopItem time = createNonEmptyItem(R.drawable.ic_reload, "Last Updated", "Last updated at " + DateUtils.INSTANCE.getDateForPattern(stop.getParking().getTimeStamp(), "yyyy-MM-dd' 'HH:mm:ss"), true);
            stopItems.add(time);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
        // The host must be a MainActivity; mActivity supplies the fragment manager, dialogs,
        // clipboard, calls and the options menu.
        mActivity = (MainActivity) getActivity();
        DriveWernerApplication mApplication = (DriveWernerApplication) mActivity.getApplication();
        AlertDialogUtils.createProgressDialog(mActivity);
        mAdapter = new StopInfoRecyclerViewAdapter();
        // A new empty list is made on each onCreate, and the populate methods append to it.
        stopItems = new ArrayList<>();
        if (savedInstanceState != null) {
            // Restores the stop after recreation, because setStop is not called again in that
            // case.
            stop = savedInstanceState.getParcelable("stop");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogFragmentAnimations;

        return dialog;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stop_info, container, false);
        // The toolbar title is the string resource mapped to the stop's type, so the stop must
        // already be set when the view is created.
        setupToolbar(view, getString(FiltersUtils.getInstance().getTitleForKey(stop.getType())), R.drawable.ic_cross_ffffff);
        bFeedback = (Button) view.findViewById(R.id.bSaveButton);
        bFeedback.setVisibility(View.VISIBLE);
        bFeedback.setText("Feedback");
        bFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStopFeedback(stop);
            }
        });

        EmptyRecyclerView recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recycler_view);
        View emptyView = view.findViewById(R.id.empty_view);
        // The recycler view shows this empty view whenever the adapter has no rows.
        recyclerView.setEmptyView(emptyView);

        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(mActivity, true));
        recyclerView.setAdapter(mAdapter);
        // Rest areas use their own set of rows, and every other stop uses the general set.
        if (stop instanceof RestArea) {
            populateRestAreaItems();
        } else {
            populateItems();
        }
        // Hands the filled list to the adapter and refreshes it, because the rows were added after
        // the adapter was attached.
        mAdapter.setResource(stopItems);
        mAdapter.notifyDataSetChanged();


        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onFragmentEnd(ANALYTICS_SCREEN_NAME);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().onFragmentStart(ANALYTICS_SCREEN_NAME);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved before calling super, under the "stop" key that onCreate reads back.
        outState.putParcelable("stop", stop);
        super.onSaveInstanceState(outState);
    }

    public void setStop(Stop stop) {
        this.stop = stop;
    }

    /**
     * Follows the same toolbar rules as the feedback dialog: the logo shows only for an empty
     * title, and a close icon appears when navIcon is not negative. Closing here only dismisses,
     * because this dialog never opens the keyboard.
     */
    protected void setupToolbar(View rootView, String title, int navIcon) {
        if (rootView != null) {
            mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            if (mToolbar != null) {
                mToolbar.setTitle(title);
                ImageView logoImageView = (ImageView) mToolbar.findViewById(com.vellaria.transflodocscan.R.id.logo);
                if (logoImageView != null) {
                    logoImageView.setVisibility(title != null && title.length() == 0 ? View.VISIBLE : View.GONE);
                }
                if (navIcon > -1) {
                    mToolbar.setNavigationIcon(navIcon);
                    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
            }
        }
        mActivity.invalidateOptionsMenu();
    }

}
