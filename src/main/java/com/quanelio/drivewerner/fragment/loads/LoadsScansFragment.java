/*
 * Lists the scanned documents of one trip and lets the driver open or relabel each one. onCreate
 * loads a cached list from the activity's private preferences, keeping only entries that belong to
 * the current user and trip. Each time the view is created, the current list is requested from the
 * server. A successful response replaces the list, is written to the cache and is shown; on
 * failure the cached list is shown instead. The row edit icon opens a dialog whose Save sends a
 * new label and then reloads the list, and tapping elsewhere on a row opens a web page for that
 * code. The codes request is cancelled on pause and stop and sent again on resume, and the label
 * request is cancelled on destroy.
 */
package com.quanelio.drivewerner.fragment.loads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.vellaria.transflodocscan.api.PTCClient;
import com.vellaria.transflodocscan.api.exception.NotInitializedException;
import com.vellaria.transflodocscan.api.exception.NotRegisteredException;
import com.vellaria.transflodocscan.api.viewer.PTCConfirmationViewer;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.adapter.LoadsScansRecyclerViewAdapter;
import com.quanelio.drivewerner.adapter.SimpleDividerItemDecoration;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.IntentHelper;
import com.quanelio.drivewerner.helper.ViewUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.model.loads.ConfirmationCodes;
import com.quanelio.drivewerner.model.loads.ConfirmationItem;
import com.quanelio.drivewerner.model.loads.Document;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.trip.SendLoadsLabelRequest;
import com.quanelio.drivewerner.network.api.trip.TripConfirmationCodesRequest;
import com.quanelio.drivewerner.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LoadsScansFragment extends BaseFragment {
    public static final String TAG = WLog.makeLogTag(LoadsScansFragment.class);

    /**
     * Set by the creator and kept across recreation under "trip_id". When it is null or empty, no
     * codes request is sent.
     */
    public String tripId;

    private UserProfile mUserProfile;
    private TripConfirmationCodesRequest tripConfirmationCodesRequest;
    private SendLoadsLabelRequest sendLoadsLabelRequest;

    private LoadsScansRecyclerViewAdapter mAdapter;
    /**
     * Holds the cached list or the latest server response. Row positions index straight into it
     * when opening the viewer or saving a label, which works because populateProfileAdapterItems
     * adds rows in this list's order.
     */
    private List<Document> documents;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the host is MainActivity. The profile's user name tags the cache when saving and
        // filters it when reading, so it is fetched before getDocumentsLocal runs.
        mUserProfile = ((MainActivity)mActivity).getCurrentUserProfile();

        if (savedInstanceState != null) {
            tripId = savedInstanceState.getString("trip_id");
        }
        // The cache is read in onCreate, so mActivity and tripId must already be set. If the
        // request fails, this cached list is what gets shown.
        this.documents = getDocumentsLocal();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view_with_toolbar, container, false);

        setupToolbar(view, tripId, R.drawable.ic_cross_ffffff);

        setupRecyclerView(view);

        // A fresh request is made each time the view is created. onPause and onStop cancel it so
        // its callbacks are not delivered after the screen goes away, and onResume sends it again.
        getConfirmationCodes();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("trip_id", tripId);
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A codes request that a pause cancelled is sent again.
        if (tripConfirmationCodesRequest != null && tripConfirmationCodesRequest.isCanceled()) getConfirmationCodes();
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelRequests();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A label still being saved gets no callback once the screen is gone.
        if (sendLoadsLabelRequest != null) sendLoadsLabelRequest.cancel();
    }

    /**
     * Sets up the scans recyclerview.
     * @param v Parent view
     */
    private void setupRecyclerView(View v) {
        mAdapter = new LoadsScansRecyclerViewAdapter();

        EmptyRecyclerView recyclerView = (EmptyRecyclerView) v.findViewById(R.id.fragment_profile_contacts_recycler_view);
        // The progress view appears while the adapter has no rows, and it carries the empty-list
        // message set below.
        recyclerView.setEmptyView( v.findViewById(R.id.fragment_profile_contacts_progress_view) );
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(mActivity, true));
        recyclerView.setAdapter(mAdapter);
        recyclerView.setEmptyViewMessage(getString(R.string.paperwork_empty_message), getString(R.string.paperwork_empty_message_header));

        mAdapter.setRowOnItemClickListener(new LoadsScansRecyclerViewAdapter.OnRowClickListener() {
            @Override
            public void onItemClick(final View v, final int position, String confirmationNumber) {
                // A tap on the edit icon opens the label dialog; a tap anywhere else on the row
                // opens the document viewer.
                if (v.getId() == R.id.iv_edit_label) {
                    View updateLblDialogView = mActivity.getLayoutInflater().inflate(R.layout.dialog_edit_scan_label, null);
                    final AlertDialog.Builder updateLblDialogBuilder = new AlertDialog.Builder(mActivity);
                    updateLblDialogBuilder.setView(updateLblDialogView);
                    final AlertDialog updateLblDialog = updateLblDialogBuilder.create();

                    final EditText lblEditText = updateLblDialogView.findViewById(R.id.dialog_edit_scan_label_et);
                    ConfirmationItem confirmationItem = mAdapter.getItem(position);
                    String confirmationLabel = confirmationItem.getConfirmationLabel();
                    // The field is pre-filled only when the row already has a non-empty label;
                    // otherwise it starts blank.
                    if (!(confirmationLabel == null || confirmationLabel.isEmpty())) {
                        lblEditText.setText(confirmationNumber);
                    }

                    updateLblDialogView.findViewById(R.id.dialog_edit_scan_label_save_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateLblDialog.dismiss();
                            String confirmationLabel = lblEditText.getText().toString();
                            // The code sent comes from documents at the tapped position, not from
                            // the number the adapter passed in.
                            sendConfirmationLabel(documents.get(position).getConfirmationCode(), confirmationLabel);
                        }
                    });

                    updateLblDialogView.findViewById(R.id.dialog_edit_scan_label_cancel_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateLblDialog.dismiss();
                        }
                    });

                    updateLblDialog.show();
                } else {
                    try {
                        // A position beyond the end of documents is ignored, so no viewer opens.
                        if (position < documents.size()) {
                            String confirmationViewerURL;
                            PTCConfirmationViewer.Builder builder = new PTCConfirmationViewer.Builder();
                            // The viewer needs the shared client instance. If that client is not
                            // initialized or not registered, the exceptions below are logged and
                            // no page opens.
                            builder.setClient(PTCClient.getInstance());
                            PTCConfirmationViewer confirmationViewer = builder.build();
                            confirmationViewerURL = confirmationViewer.getConfirmationViewerURL(documents.get(position).getConfirmationCode());
                            IntentHelper.showWeb(mActivity, confirmationViewerURL);
                        }
                    } catch (NotInitializedException e) {
                        WLog.e(TAG, "Not Initialized Exception: " + e.getMessage());
                    } catch (NotRegisteredException e) {
                        WLog.e(TAG, "Not Registered Exception: " + e.getMessage());
                    }

                }
            }
        });
    }

    /**
     * Populate adapter items based on the trip's scanned documents.
     */
    private void populateProfileAdapterItems() {
        // Clears the adapter first so each response replaces the rows instead of adding to them; a
        // null list leaves the adapter empty, so the empty view shows.
        mAdapter.clear();
        if (documents != null) {
            for (Document doc : documents) {
                ConfirmationItem scanItem = new ConfirmationItem(doc);
                mAdapter.addItem(scanItem);
            }
        }
    }


    /**
     * Network call to receive the confirmation codes
     */
    private void getConfirmationCodes() {
        try {
            // Without a trip id nothing is sent and the adapter is never filled, so only the empty
            // view appears.
            if (tripId != null && !tripId.isEmpty()) {
                tripConfirmationCodesRequest = new TripConfirmationCodesRequest(
                        mApplication,
                        tripId,
                        new APIRequest.APIResponseListener<java.util.List<Document>>() {
                    @Override
                    public void onSuccess(DriveWernerApplication application, List<Document> documents) {
                        dismissProgressDialog();
                        // The server list replaces the field before caching and display, so later
                        // position lookups use the same list the rows were built from.
                        LoadsScansFragment.this.documents = documents;
                        saveConfirmationCodes(documents);
                        populateProfileAdapterItems();
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(DriveWernerApplication application, VolleyError volleyError) {
                        dismissProgressDialog();
                        // documents is left unchanged here, so the list shown is the one loaded
                        // from the cache in onCreate or from an earlier success.
                        populateProfileAdapterItems();
                        mAdapter.notifyDataSetChanged();
                    }
                });
                showProgressDialog();
                tripConfirmationCodesRequest.send();
            }
        } catch (JSONException e) {
            dismissProgressDialog();
            WLog.e(TAG, "Error parsing JSON", e);
        }
    }

    private void cancelRequests(){
        // Cancels only a request that has not been cancelled yet; onResume then uses isCanceled()
        // to decide whether to resend it.
        if( tripConfirmationCodesRequest != null && ! tripConfirmationCodesRequest.isCanceled() ) tripConfirmationCodesRequest.cancel();
    }

    public void saveConfirmationCodes(List<Document> documentList) {
        // getPreferences is private to this activity, and the single "scan_results" key holds one
        // list. Saving trip A and then trip B leaves only B's documents in the cache.
        SharedPreferences sp = mActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        ConfirmationCodes confirmationCodes = new ConfirmationCodes();
        // The user name is stored with the list so that getDocumentsLocal can ignore another
        // user's cache.
        confirmationCodes.username = mUserProfile.getUserName();

        for (Document doc: documentList) {
            confirmationCodes.results.add(doc);
        }

        String json = gson.toJson(confirmationCodes);
        editor.putString("scan_results", json);
        editor.apply();
    }

    public List<Document> getDocumentsLocal() {
        SharedPreferences sp = mActivity.getPreferences(Context.MODE_PRIVATE);
        Gson gson = new Gson();
        List<Document> docs = new ArrayList<>();

        String json = sp.getString("scan_results", "");
        // A missing key falls back to "", which yields an empty list without parsing.
        if (json.equals("")) return docs;

        ConfirmationCodes confirmationCodes = gson.fromJson(json, ConfirmationCodes.class);
        // Another user's list gives nothing, and documents of another trip are left out.
        if (!confirmationCodes.username.equals(mUserProfile.getUserName())) return docs;
        for (Document doc : confirmationCodes.results) {
            // Documents with no trip id are kept for every trip. Trip ids are compared ignoring
            // case, so "T12" matches "t12".
            if (doc.getTripID() == null || doc.getTripID().isEmpty() || doc.getTripID().equalsIgnoreCase(tripId)) docs.add(doc);
        }

        return docs;
    }

    /**
     * Send Confirmation Code and Label
     */
    private void sendConfirmationLabel(String confirmationNumber, String confirmationLabel){

        try {
            showProgressDialog();
            // Kept in a field so that onDestroy can cancel it.
            sendLoadsLabelRequest =
                    new SendLoadsLabelRequest(
                            mApplication,
                            confirmationNumber,
                            confirmationLabel,
                            new APIRequest.APIResponseListener<Map<String, Object>>() {
                                @Override
                                public void onSuccess(DriveWernerApplication application, Map<String, Object> response) {
                                    dismissProgressDialog();
                                    ViewUtils.hideSoftKeyboard(mActivity);
                                    // After a successful save the whole list is requested again,
                                    // so the new label appears once the server returns it.
                                    getConfirmationCodes();
                                }

                                @Override
                                public void onError(DriveWernerApplication application, VolleyError volleyError) {
                                    dismissProgressDialog();
                                    AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), volleyError.getMessage(), mActivity);
                                }
                            });
            sendLoadsLabelRequest.send();
        } catch (Exception e) {
            WLog.e("Send Confirmation Label: ", e.toString());
        }
    }

}
