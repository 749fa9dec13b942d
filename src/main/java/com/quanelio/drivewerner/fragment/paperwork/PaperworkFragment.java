/*
 * Shows previously scanned documents grouped by trip, and offers a button that opens the trip
 * chooser for a new scan. Loading is chained: getLoadHistory fetches the trips, and only its
 * success calls getScanHistory, whose result populateProfileAdapterItems groups into labelled trip
 * sections. This chaining ensures loadHistories is set before grouping reads it. Rows can open the
 * confirmation viewer in a web page or edit a label. An edited label goes from an input dialog
 * through PaperworkViewModel's fields and submit flag to an observer, which sends the label and
 * then refetches the scan history. Pending history requests are cancelled when the fragment pauses
 * or stops.
 */
package com.quanelio.drivewerner.fragment.paperwork;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.VolleyError;
import com.vellaria.transflodocscan.api.PTCClient;
import com.vellaria.transflodocscan.api.exception.NotInitializedException;
import com.vellaria.transflodocscan.api.exception.NotRegisteredException;
import com.vellaria.transflodocscan.api.viewer.PTCConfirmationViewer;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.adapter.PaperworkTripsRecyclerViewAdapter;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.FragmentUtils;
import com.quanelio.drivewerner.helper.IntentHelper;
import com.quanelio.drivewerner.helper.ViewUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.helper.dialog_alerts.InputDialogFragment;
import com.quanelio.drivewerner.model.loads.Document;
import com.quanelio.drivewerner.model.loads.Load;
import com.quanelio.drivewerner.model.loads.LoadStop;
import com.quanelio.drivewerner.model.loads.TripScanConfirmations;
import com.quanelio.drivewerner.model.loads.TripSegment;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.trip.SendLoadsLabelRequest;
import com.quanelio.drivewerner.network.api.trip.TripHistoryRequest;
import com.quanelio.drivewerner.network.api.trip.TripScanHistoryRequest;
import com.quanelio.drivewerner.view.EmptyRecyclerView;
import com.quanelio.drivewerner.viewmodel.paperwork.PaperworkViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PaperworkFragment extends BaseFragment {

    public static final String TAG = WLog.makeLogTag(PaperworkFragment.class);

    private PaperworkTripsRecyclerViewAdapter adapter;
    private TextView tvEmptyView;
    private List<Load> loadHistories;
    /**
     * Stays null until the scan-history request first succeeds. While it is null,
     * populateProfileAdapterItems leaves the adapter unchanged.
     */
    private List<Document> documentsList;
    private TripHistoryRequest tripHistoryRequest;
    private TripScanHistoryRequest tripScanHistoryRequest;

    /**
     * Assigned in onActivityCreated. It holds the confirmation code and label between the edit
     * dialog and the request that sends them.
     */
    PaperworkViewModel paperworkVM;

    public PaperworkFragment() {
    }

    /**
     * The label request in sendConfirmationLabel is not stored in a field, so it is not cancelled
     * here.
     */
    private void cancelRequests() {
        if (tripScanHistoryRequest != null && !tripScanHistoryRequest.isCanceled()) {
            tripScanHistoryRequest.cancel();
        }

        if (tripHistoryRequest != null && !tripHistoryRequest.isCanceled()) {
            tripHistoryRequest.cancel();
        }
    }

    /**
     * The dialog opened here stays up across both chained requests. It is dismissed by either
     * request's error path or JSON failure, or by getScanHistory's success.
     */
    private void getLoadHistory() {
        showProgressDialog();

        try {
            tripHistoryRequest = new TripHistoryRequest(mApplication, new APIRequest.APIResponseListener<List<Load>>() {

                @Override
                public void onError(DriveWernerApplication application, VolleyError error) {
                    dismissProgressDialog();
                }

                @Override
                public void onSuccess(DriveWernerApplication application, List<Load> response) {
                    loadHistories = response;
                    // If the trip history fails, the scan history is never fetched, and the list
                    // keeps the empty adapter set up in initViews.
                    getScanHistory();
                }
            });

            tripHistoryRequest.send();
        } catch (JSONException e) {
            dismissProgressDialog();
        }
    }

    /**
     * Shows no dialog of its own. On the label-edit path, sendConfirmationLabel opens the dialog
     * that this method's callbacks dismiss.
     */
    private void getScanHistory() {
        try {
            tripScanHistoryRequest = new TripScanHistoryRequest(mApplication, new APIRequest.APIResponseListener<List<Document>>() {

                @Override
                public void onError(DriveWernerApplication application, VolleyError error) {
                    dismissProgressDialog();
                    // Regroups whatever documentsList already holds. On a first load it is still
                    // null, so nothing is added and the list stays empty.
                    populateProfileAdapterItems();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onSuccess(DriveWernerApplication application, List<Document> response) {
                    dismissProgressDialog();
                    documentsList = response;
                    populateProfileAdapterItems();
                }
            });

            tripScanHistoryRequest.send();
        } catch (JSONException e) {
            dismissProgressDialog();
            WLog.e(TAG, "Error parsing JSON", e);
        }
    }

    /**
     * Runs on each resume: it builds a fresh adapter, starts the chained fetch, and wires the scan
     * button.
     */
    private void initViews() {
        View rootView = getView();
        if (rootView != null) {
            tvEmptyView = rootView.findViewById(R.id.tv_empty);
            setupListView(rootView);

            adapter.notifyDataSetChanged();
            getLoadHistory();

            rootView.findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pushes the trip chooser into the fl_paperwork container on top of this
                    // fragment. The four animation resources are passed in an array.
                    FragmentUtils.getInstance().pushFragmentWithAnimation(mActivity.getSupportFragmentManager(), R.id.fl_paperwork, PaperworkFragment.this, new PaperworkChooseTripFragment(),
                            new int[]{R.anim.slide_fragment_up_in, R.anim.slide_fragment_up_out,
                                    R.anim.slide_fragment_down_in, R.anim.slide_fragment_down_out});
                }
            });
        }
    }

    /**
     * Groups documents by trip ID, compared case-insensitively, keeping groups in the order their
     * first document appears. For example, documents with IDs "A1", "B2", "a1" give two groups: A1
     * holding the first and third documents, and B2 holding the second. The trip-less group is
     * then placed in front of them.
     */
    private void populateProfileAdapterItems() {
        if (documentsList != null) {
            // Documents without a trip ID are grouped together and shown first
            TripScanConfirmations noTripIDDocs = new TripScanConfirmations();
            List<TripScanConfirmations> confirmationsList = new ArrayList<>();

            for (Document document : documentsList) {
                // getTripID() is dereferenced without a null check, so every document needs a
                // non-null trip ID.
                String tripID = document.getTripID();
                boolean partitionFound = false;
                if (tripID.equalsIgnoreCase("")) {
                    noTripIDDocs.getDocumentsList().add(document);
                    continue;
                } else {
                    // A linear scan over the groups built so far. Each document is compared
                    // against every existing group until a case-insensitive match is found.
                    for (TripScanConfirmations tripScanConfirmations : confirmationsList) {
                        if (tripScanConfirmations.getTripID().equalsIgnoreCase(tripID)) {
                            tripScanConfirmations.getDocumentsList().add(document);
                            partitionFound = true;
                            break;
                        }
                    }
                }

                // The first document of a trip creates its group, labelled "FirstCity to LastCity"
                // from the matching load. The label stays empty when no load matches, or when its
                // first or last segment has no stops.
                // loadHistories must be set by now, which the request chaining ensures.
                if (!partitionFound) {
                    String tripRoute = "";
                    // Matches loads case-insensitively and stops at the first match. The matched
                    // load must have at least one segment, because get() on an empty segment list
                    // throws.
                    for (Load loadHistory : loadHistories) {
                        if (loadHistory.getTripID().equalsIgnoreCase(tripID)) {
                            List<TripSegment> segments = loadHistory.getTripSegments();
                            List<LoadStop> segmentStops = segments.get(segments.size() - 1).getLoadStops();
                            List<LoadStop> firstStops = segments.get(0).getLoadStops();

                            if (!firstStops.isEmpty() && !segmentStops.isEmpty()) {
                                tripRoute = firstStops.get(0).getStopLocation().getAddress().getCityState()
                                        + " to " + segmentStops.get(segmentStops.size() - 1).getStopLocation().getAddress().getCityState();
                            }
                            break;
                        }
                    }
                    // Starts a new group holding this first document. Later documents with the
                    // same trip ID are added by the search loop above.
                    confirmationsList.add(new TripScanConfirmations(tripRoute, document));
                }
            }

            // Added only when non-empty, so the list never starts with an empty trip-less group.
            if (noTripIDDocs.getDocumentsList().size() > 0) {
                confirmationsList.add(0, noTripIDDocs);
            }

            // Each call hands the adapter a newly built list, so a refetch fully replaces the
            // previous grouping.
            adapter.setTripScanConfirmationses(confirmationsList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * On success it hides the keyboard and calls getScanHistory, whose callbacks dismiss the
     * dialog opened here. On a server error it dismisses the dialog and shows the error message.
     * Any exception thrown while building or sending the request is only logged.
     */
    private void sendConfirmationLabel(String confirmationCode, String labelName) {

        try {

            showProgressDialog();
            APIRequest request = new SendLoadsLabelRequest(mApplication, confirmationCode, labelName, new APIRequest.APIResponseListener<Map<String, Object>>() {

                @Override
                public void onError(DriveWernerApplication application, VolleyError error) {
                    dismissProgressDialog();
                    AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), error.getMessage(), mActivity);
                }

                @Override
                public void onSuccess(DriveWernerApplication application, Map<String, Object> request) {
                    ViewUtils.hideSoftKeyboard(mActivity);
                    getScanHistory();
                }
            });

            request.send();
        } catch (Exception e) {
            WLog.e("Send Confirmation Label: ", e.toString());
        }
    }

    private void setupListView(View rootView) {
        adapter = new PaperworkTripsRecyclerViewAdapter();

        EmptyRecyclerView rv = rootView.findViewById(R.id.rv);
        rv.setEmptyView(tvEmptyView);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(mActivity));

        // Builds a viewer from the scanning library's client singleton and opens the URL for the
        // confirmation number. If the client is not initialized or not registered, the error is
        // logged and nothing opens.
        adapter.setOnViewDocsClickListener(new PaperworkTripsRecyclerViewAdapter.OnViewDocsClickListener() {
            @Override
            public void onViewDocsClicked(String confirmationNumber) {
                try {
                    PTCConfirmationViewer.Builder viewerBuilder = new PTCConfirmationViewer.Builder();
                    viewerBuilder.setClient(PTCClient.getInstance());
                    PTCConfirmationViewer viewer = viewerBuilder.build();
                    String viewerUrl = viewer.getConfirmationViewerURL(confirmationNumber);

                    IntentHelper.showWeb(mActivity, viewerUrl);
                } catch (NotInitializedException e) {
                    WLog.e(TAG, "Not Initialized Exception: " + e.getMessage());
                } catch (NotRegisteredException e) {
                    WLog.e(TAG, "Not Registered Exception: " + e.getMessage());
                }
            }
        });

        adapter.setOnEditLabelClickListener(new PaperworkTripsRecyclerViewAdapter.OnEditLabelClickListener() {
            @Override
            public void onEditLabelClicked(String labelName, String confirmationCode) {
                // The dialog is pre-filled with the current label. The row's confirmation code is
                // captured for the positive button's callback.
                InputDialogFragment dialog = InputDialogFragment.newInstance(true, labelName,
                        new InputDialogFragment.InputDialogPositiveListener() {
                            @Override
                            public void onClick(String input) {
                                // The code and label must be set before submitEditLabel, because
                                // the observer reads them as soon as the submit flag changes.
                                paperworkVM.setConfirmationCode(confirmationCode);
                                paperworkVM.setLabelValue(input);
                                paperworkVM.submitEditLabel();
                            }
                        });
                dialog.show(mActivity.getSupportFragmentManager(), "");
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to this fragment. Observing with the view lifecycle owner ties the subscription
        // to the current view, so it ends when that view is destroyed.
        paperworkVM = ViewModelProviders.of(this).get(PaperworkViewModel.class);

        paperworkVM.getSubmitEditLabel().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean submit) {
                if (submit) {
                    // Resets the flag before sending, so a re-delivery of the stored true value to
                    // a new observer cannot resend the label. The false value this posts also
                    // reaches onChanged, which skips it.
                    paperworkVM.getSubmitEditLabel().setValue(false);

                    sendConfirmationLabel(paperworkVM.getConfirmationCode(), paperworkVM.getLabelValue());
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent. Loading starts later in onResume through
        // initViews, once getView() is available.
        View rootView = inflater.inflate(R.layout.fragment_paperwork, null, false);

        setupToolbar(rootView, getString(R.string.fragment_title_paperwork));

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels both history requests so their callbacks cannot rebuild the list or dismiss the
        // dialog while the fragment is paused.
        cancelRequests();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetches trips and documents every time the screen returns, including after a scan or a
        // label edit.
        initViews();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Repeats the cancellation after a pause. Requests that are already cancelled are skipped.
        cancelRequests();
    }

}
