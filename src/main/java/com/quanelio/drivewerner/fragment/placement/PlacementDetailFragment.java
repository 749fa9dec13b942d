/*
 * Shows one wait-list account's terms as a labeled list and lets the driver join or leave that
 * account's placement wait list. The account comes in through newInstance or saved state. onCreate
 * compares its account code with the activity's stored request list to decide whether the driver
 * is already waiting, and onResume uses that flag to set the bottom button to Request Placement or
 * Cancel Request. Each resume rebuilds the list views and fetches fresh account details, which
 * replace the held account and refill the rows. A successful request or cancel closes the screen
 * by popping the back stack, and pending calls are canceled on pause and stop.
 */
package com.quanelio.drivewerner.fragment.placement;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.adapter.PlacementDetailsRecyclerViewAdapter;
import com.quanelio.drivewerner.adapter.SimpleDividerItemDecoration;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.SimpleItem;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.model.placement.WaitListAccount;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.GenericSuccessResponse;
import com.quanelio.drivewerner.network.api.placement.CancelDriverPlacement;
import com.quanelio.drivewerner.network.api.placement.PlacementGetAccountRequest;
import com.quanelio.drivewerner.network.api.placement.PostDriverPlacement;
import com.quanelio.drivewerner.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PlacementDetailFragment extends BaseFragment {

    private static final String TAG = WLog.makeLogTag(PlacementDetailFragment.class);

    /**
     * Recreated on every onResume; addWaitListAccountItemsToAdapter writes to whichever instance
     * the field holds when it runs.
     */
    private PlacementDetailsRecyclerViewAdapter adapter;
    private PlacementGetAccountRequest request;
    private APIRequest postDriverPlacementRequest;
    private APIRequest cancelAccountRequest;
    /**
     * Accounts the driver has already requested, taken from the activity or from saved state;
     * onCreate uses it to set inRequestList, and onSaveInstanceState carries it across recreation.
     */
    List<WaitListAccount> currentRequests;
    /**
     * True when the shown account's code matches one in currentRequests; set in onCreate and read
     * in onResume to pick the button mode and to hide the hotsheet label.
     */
    private boolean inRequestList = false;
    private TextView tvAvailableNow;
    private EmptyRecyclerView rvDetails;
    private TextView tvRequestPlacement;
    private RelativeLayout rlRequestPlacement;
    /**
     * Profile whose identity id requestPlacement sends; cancelPlacement instead reads the profile
     * from the activity at call time.
     */
    private UserProfile mUserProfile;
    /**
     * Account being shown: set through newInstance, restored from saved state, and replaced by
     * each successful detail fetch.
     */
    private WaitListAccount waitListAccount;

    /**
     * Rebuilds the rows from scratch so repeated calls do not duplicate them: eleven labeled items
     * in a fixed order, with Description and Other built with an extra argument of 2.
     */
    private void addWaitListAccountItemsToAdapter() {
        adapter.clear();
        // Uses the single average-miles value only when there is no per-driver-type breakdown;
        // otherwise it shows the breakdown's key-value form.
        if (waitListAccount.getAverageMilesByDriverTypes() == null) {
            adapter.addItem(new SimpleItem("Avg Miles", waitListAccount.getAverageMiles()));
        } else {
            adapter.addItem(new SimpleItem("Avg Miles", waitListAccount.getAverageMilesByDriverTypesKeyValue()));
        }
        adapter.addItem(new SimpleItem("Avg Yearly Pay", waitListAccount.getYearlyPayKeyValues()));
        adapter.addItem(new SimpleItem("Avg Stops", waitListAccount.getAverageStops()));
        adapter.addItem(new SimpleItem("Referral", waitListAccount.getReferral()));
        adapter.addItem(new SimpleItem("Home Time", waitListAccount.getHome()));
        adapter.addItem(new SimpleItem("Sign-on Bonus", waitListAccount.getSignOnBonus()));
        adapter.addItem(new SimpleItem("Relocation", waitListAccount.getRelocation()));
        adapter.addItem(new SimpleItem("Operation", waitListAccount.getOperation()));
        adapter.addItem(new SimpleItem("Driver Shifts", waitListAccount.getShiftsString()));
        adapter.addItem(new SimpleItem("Description", waitListAccount.getDescription(), 2));
        adapter.addItem(new SimpleItem("Other", waitListAccount.getOther(), 2));
    }

    /**
     * Fetches the latest details for the held account's code; on success the response becomes
     * waitListAccount and the rows are refilled. A JSONException thrown while building or sending
     * the request is reported at once in an alert.
     */
    private void callGetAccountApi() {
        try {
            request = new PlacementGetAccountRequest(mApplication, waitListAccount.getAccountCode(), new APIRequest.APIResponseListener<WaitListAccount>() {
                @Override
                public void onError(DriveWernerApplication application, VolleyError e) {
                    // Returns when detached, because getString needs the fragment to be attached
                    // to a context.
                    if(!isAdded()) return;
                    WLog.e(TAG, "Error calling get account", e);
                    AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), e.getMessage(), mActivity);
                }

                @Override
                public void onSuccess(DriveWernerApplication application, WaitListAccount response) {
                    waitListAccount = response;
                    addWaitListAccountItemsToAdapter();
                }
            });
            request.send();
        } catch (JSONException e) {
            WLog.e(TAG, "Error parsing JSON", e);
            AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), "We could not retrieve this account at this time.", mActivity);
        }
    }

    /**
     * Asks the server to remove the driver from this account's wait list, using the identity id of
     * the activity's current profile. A transport error shows the error message. A reply with
     * isSuccess false shows the server message under Failed. Success shows a confirmation whose
     * button leaves the screen.
     */
    private void cancelPlacement() {
        try {
            cancelAccountRequest = new CancelDriverPlacement(mApplication, ((MainActivity) mActivity).getCurrentUserProfile().getIdentityId(), waitListAccount.getAccountCode(), new APIRequest.APIResponseListener<GenericSuccessResponse>() {
                @Override
                public void onError(DriveWernerApplication application, VolleyError e) {
                    if(!isAdded()) return;
                    AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), e.getMessage(), mActivity);
                }

                @Override
                public void onSuccess(DriveWernerApplication application, GenericSuccessResponse response) {
                    if(!isAdded()) return;
                    if(response.isSuccess()) {
                        // Uses the server message when it is non-null and non-empty; otherwise it
                        // falls back to the default text, so a success reply with an empty message
                        // still reads sensibly.
                        String message = response.getMessage() != null && response.getMessage().length() > 0 ? response.getMessage() : "You have been successfully removed from the wait list.";
                        AlertDialogUtils.showAlertMessage(getString(R.string.success), message, mActivity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               // Returns to the previous screen when the dialog is dismissed;
                               // inRequestList itself is not updated here.
                               mActivity.getSupportFragmentManager().popBackStack();
                            }
                        });
                    } else {
                        AlertDialogUtils.showAlertMessage("Failed", response.getMessage(), mActivity);
                    }
                }
            });
            cancelAccountRequest.send();
        } catch (JSONException e) {
            AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), e.getMessage(), mActivity);
        }
    }

    /**
     * The account is stored through the setter rather than in fragment arguments, so after
     * recreation it is available only if onSaveInstanceState wrote it.
     */
    public static PlacementDetailFragment newInstance(WaitListAccount waitListAccount) {
        PlacementDetailFragment fragment = new PlacementDetailFragment();
        fragment.setWaitListAccount(waitListAccount);
        return fragment;
    }

    /**
     * Counterpart of cancelPlacement that adds the driver to the account's wait list, using
     * mUserProfile's identity id and the same success, failure and error handling.
     */
    private void requestPlacement() {
        try {
            postDriverPlacementRequest = new PostDriverPlacement(mApplication, mUserProfile.getIdentityId(), waitListAccount.getAccountCode(), new APIRequest.APIResponseListener<GenericSuccessResponse>() {
                @Override
                public void onError(DriveWernerApplication application, VolleyError e) {
                    if(!isAdded()) return;
                    AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), e.getMessage(), mActivity);
                }

                @Override
                public void onSuccess(DriveWernerApplication application, GenericSuccessResponse response) {
                    if(!isAdded()) return;
                    if(response.isSuccess()) {
                        String message = response.getMessage() != null && response.getMessage().length() > 0 ? response.getMessage() : "You have been successfully added to the wait list.";
                        AlertDialogUtils.showAlertMessage(getString(R.string.success), message, mActivity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               mActivity.getSupportFragmentManager().popBackStack();
                            }
                        });
                    } else {
                        AlertDialogUtils.showAlertMessage("Failed", response.getMessage(), mActivity);
                    }
                }
            });
            postDriverPlacementRequest.send();
        } catch (JSONException e) {
            AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), e.getMessage(), mActivity);
        }
    }

    /**
     * On a fresh start the profile and request list come from MainActivity and the account from
     * newInstance; after recreation all three come from the bundle written by onSaveInstanceState.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            mUserProfile = savedInstanceState.getParcelable("current_user");
            currentRequests = savedInstanceState.getParcelableArrayList("request_placement_accounts");
            waitListAccount = savedInstanceState.getParcelable("wait_list_account");
        } else {
            mUserProfile = ((MainActivity) mActivity).getCurrentUserProfile();
            currentRequests = ((MainActivity) mActivity).getRequestPlacementAccounts();
        }
        // A missing list or account leaves inRequestList false, so the screen offers Request
        // Placement.
        if(currentRequests == null || waitListAccount == null) return;

        // Account codes are compared with equals and the loop stops at the first match; for
        // example, if the list holds codes P and Q and the shown account has code Q, inRequestList
        // becomes true on the second pass.
        for (WaitListAccount currentRequest : currentRequests) {
            if(currentRequest.getAccountCode().equals(waitListAccount.getAccountCode())) {
                inRequestList = true;
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_placement_detail, container, false);
        // The toolbar title is the account name, so waitListAccount must be set before the view is
        // created.
        setupToolbar(view, waitListAccount.getName());
        return view;
    }

    /**
     * Cancels each of the three calls that has been created and is not yet canceled.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(request != null && !request.isCanceled()) {
            request.cancel();
        }
        if(postDriverPlacementRequest != null && !postDriverPlacementRequest.isCanceled()) {
            postDriverPlacementRequest.cancel();
        }
        if(cancelAccountRequest != null && !cancelAccountRequest.isCanceled()) {
            cancelAccountRequest.cancel();
        }
    }

    /**
     * Runs on every resume: it starts a fresh detail fetch, then rebuilds the list and button
     * wiring on the current view. The rows are filled at the end from the held account, and the
     * fetch refills them when it succeeds.
     */
    @Override
    public void onResume() {
        super.onResume();
        callGetAccountApi();
        final View rootView = getView();
        // Without a view there is nothing to bind; the fetch started above still goes out.
        if(rootView == null) return;

        // init views
        tvAvailableNow = (TextView) rootView.findViewById(R.id.placement_detail_tv_available_now);
        // determine if we need to show the hotsheet text
        tvAvailableNow.setVisibility(waitListAccount.isHotsheet() && !inRequestList ? View.VISIBLE : View.GONE);
        // A new adapter replaces any earlier one on each resume.
        adapter = new PlacementDetailsRecyclerViewAdapter();
        rvDetails = (EmptyRecyclerView) rootView.findViewById(R.id.placement_detail_rv);
        final TextView tvEmptyRecyclerMessage = (TextView) rootView.findViewById(R.id.text_placeholder_rv);
        // The placeholder is optional; without it the list gets no empty view.
        if(tvEmptyRecyclerMessage != null) {
            rvDetails.setEmptyView(tvEmptyRecyclerMessage);
        }
        
        // set recycler view adapter
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity);
        rvDetails.setLayoutManager(layoutManager);
        // The same RecyclerView persists across pause and resume, so the divider is added only
        // once to keep dividers from stacking.
        if(rvDetails.getItemDecorationCount() == 0) rvDetails.addItemDecoration(new SimpleDividerItemDecoration(mActivity, true));
        rvDetails.setAdapter(adapter);

        tvRequestPlacement = (TextView) rootView.findViewById(R.id.placement_detail_tv_request_placement);
        rlRequestPlacement = (RelativeLayout) rootView.findViewById(R.id.placement_detail_rl_request_placement);

        // If the driver is already waiting, the bar is white with Cancel Request and calls
        // cancelPlacement; otherwise it is blue with Request Placement and calls requestPlacement.
        if(inRequestList) {
            tvRequestPlacement.setText("Cancel Request");
            // The content description is the label in upper case.
            tvRequestPlacement.setContentDescription("Cancel Request".toUpperCase());
            tvRequestPlacement.setTextColor(getResources().getColor(R.color.placement_cancel_text_color));
            rlRequestPlacement.setBackgroundColor(getResources().getColor(R.color.white));
            rlRequestPlacement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelPlacement();
                }
            });
        } else {
            tvRequestPlacement.setText("Request Placement");
            tvRequestPlacement.setContentDescription("Request Placement".toUpperCase());
            tvRequestPlacement.setTextColor(getResources().getColor(R.color.white));
            rlRequestPlacement.setBackgroundColor(getResources().getColor(R.color.blue_a500));
            rlRequestPlacement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestPlacement();
                }
            });
        }

        // Filled last, after the new adapter is attached.
        addWaitListAccountItemsToAdapter();
    }

    /**
     * Saves the three values onCreate restores. The list is copied into an ArrayList because the
     * bundle stores only ArrayList. It is skipped when null, which makes onCreate return early
     * after restore.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable("current_user", mUserProfile);
        if(currentRequests != null) {
            outState.putParcelableArrayList("request_placement_accounts", new ArrayList<>(currentRequests));
        }
        outState.putParcelable("wait_list_account", waitListAccount);
        super.onSaveInstanceState(outState);
    }

    /**
     * Repeats the onPause cancellation; the isCanceled checks skip calls already canceled there.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(request != null && !request.isCanceled()) {
            request.cancel();
        }
        if(postDriverPlacementRequest != null && !postDriverPlacementRequest.isCanceled()) {
            postDriverPlacementRequest.cancel();
        }
        if(cancelAccountRequest != null && !cancelAccountRequest.isCanceled()) {
            cancelAccountRequest.cancel();
        }
    }

    /**
     * Must be called before onCreate, which reads the account to set inRequestList.
     */
    public void setWaitListAccount(WaitListAccount waitListAccount) {
        this.waitListAccount = waitListAccount;
    }
}
