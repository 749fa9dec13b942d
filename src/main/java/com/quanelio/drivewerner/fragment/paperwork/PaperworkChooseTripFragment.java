/*
 * Lets the user pick the trip that documents about to be scanned belong to, either from the
 * current trip and past trips fetched from the server or by typing a trip ID. Each resume runs
 * initViews, which builds a fresh adapter, shows placeholder rows at once, then sends the
 * current-trip and history requests. Each success stores its result in a field and calls
 * populateTrips, which clears and rebuilds the whole list, so the rows reflect whichever responses
 * have arrived so far. Choosing a trip sets the inherited tripId and selectedLoad and calls
 * initiateScan. A successful scan then leads to the confirmation page.
 */
package com.quanelio.drivewerner.fragment.paperwork;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.VolleyError;
import com.vellaria.transflodocscan.api.entity.PTCScanResult;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.adapter.PaperworkChooseTripRecyclerViewAdapter;
import com.quanelio.drivewerner.adapter.SimpleDividerItemDecoration;
import com.quanelio.drivewerner.fragment.ScanFragment;
import com.quanelio.drivewerner.helper.DateUtils;
import com.quanelio.drivewerner.helper.ViewUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.loads.Load;
import com.quanelio.drivewerner.model.loads.LoadStop;
import com.quanelio.drivewerner.model.loads.TripSegment;
import com.quanelio.drivewerner.model.paperwork.PaperworkChooseTripItem;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.trip.TripCurrentRequest;
import com.quanelio.drivewerner.network.api.trip.TripHistoryRequest;
import com.quanelio.drivewerner.view.EmptyRecyclerView;

import java.util.List;

import org.json.JSONException;

public class PaperworkChooseTripFragment extends ScanFragment {

    public static final String TAG = WLog.makeLogTag(PaperworkChooseTripFragment.class);

    /**
     * Created in setupListView, which must run before any populateTrips call because populateTrips
     * dereferences it without a null check.
     */
    private PaperworkChooseTripRecyclerViewAdapter adapter;
    private TextView tvEmptyView;
    /**
     * Both stay null until their request succeeds, and populateTrips shows an EMPTY row for the
     * matching section while they are null. They live on the fragment instance, so values from an
     * earlier resume are shown again until fresh responses replace them.
     */
    private List<Load> loadHistories;
    private Load currentLoad;
    /**
     * Kept in fields only so cancelRequests can reach any request still in flight.
     */
    private TripCurrentRequest tripCurrentRequest;
    private TripHistoryRequest tripHistoryRequest;

    public PaperworkChooseTripFragment() {
    }

    /**
     * The null checks cover a pause before the first request is built. The isCanceled check makes
     * the second call harmless, since onPause and onStop both call this.
     */
    private void cancelRequests() {
        if (tripCurrentRequest != null && !tripCurrentRequest.isCanceled()) {
            tripCurrentRequest.cancel();
        }

        if (tripHistoryRequest != null && !tripHistoryRequest.isCanceled()) {
            tripHistoryRequest.cancel();
        }
    }

    /**
     * The progress dialog opened here is shared with getLoadHistory. It is dismissed by this
     * request's error path or JSON failure, or by the history request's callbacks.
     */
    private void getCurrentTrip() {
        showProgressDialog();

        try {
            // The request constructor declares JSONException, which is why construction and send
            // sit in a try.
            tripCurrentRequest = new TripCurrentRequest(mApplication, new APIRequest.APIResponseListener<Load>() {

                @Override
                public void onError(DriveWernerApplication application, VolleyError error) {
                    dismissProgressDialog();
                }

                @Override
                public void onSuccess(DriveWernerApplication application, Load response) {
                    currentLoad = response;
                    populateTrips();
                }
            });

            tripCurrentRequest.send();
        } catch (JSONException e) {
            dismissProgressDialog();
            WLog.e(TAG, "Error parsing JSON", e);
        }
    }

    private void getLoadHistory() {
        try {
            // Shows no dialog of its own and dismisses the one getCurrentTrip opened, on success
            // as well as on failure.
            tripHistoryRequest = new TripHistoryRequest(mApplication, new APIRequest.APIResponseListener<List<Load>>() {

                @Override
                public void onError(DriveWernerApplication application, VolleyError error) {
                    dismissProgressDialog();
                }

                @Override
                public void onSuccess(DriveWernerApplication application, List<Load> response) {
                    dismissProgressDialog();
                    loadHistories = response;
                    populateTrips();
                }
            });

            tripHistoryRequest.send();
        } catch (JSONException e) {
            dismissProgressDialog();
        }
    }

    /**
     * The order matters: tvEmptyView must be found before setupListView hands it to setEmptyView,
     * and setupListView must create the adapter before populateTrips uses it. The early
     * populateTrips fills the list with headers and stored or placeholder rows while the two
     * requests are pending.
     */
    private void initViews() {
        View rootView = getView();
        if (rootView != null) {
            tvEmptyView = rootView.findViewById(R.id.tv_empty);
            setupListView(rootView);
            populateTrips();
            getCurrentTrip();
            getLoadHistory();

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows always come in this order: a "Current Trip" header, one current-trip row or an EMPTY
     * row, a "Trip History" header, the history rows or an EMPTY row, then a HINT row and the
     * BUTTON row that opens the custom trip ID dialog.
     */
    private void populateTrips() {
        adapter.clear();

        adapter.addItem(new PaperworkChooseTripItem("Current Trip", PaperworkChooseTripItem.ItemType.HEADER));

        // The current trip needs at least one segment. getTripSegments() itself is dereferenced
        // without a null check.
        if (currentLoad != null && currentLoad.getTripSegments().size() > 0) {
            LoadStop firstStop = null;
            LoadStop lastStop = null;
            // If the first segment's stop list is null or empty, firstStop stays null, and both
            // the origin and the date show "N/A".
            List<LoadStop> tripSegment = currentLoad.getTripSegments().get(0).getLoadStops();
            if (tripSegment != null && tripSegment.size() > 0) {
                firstStop = currentLoad.getTripSegments().get(0).getLoadStops().get(0);
            }

            // Uses the last segment's last stop as the destination. With a single segment, the
            // origin and destination come from the same stop list.
            List<LoadStop> segmentStops = currentLoad.getTripSegments().get(currentLoad.getTripSegments().size() - 1).getLoadStops();
            if (segmentStops != null && segmentStops.size() > 0) {
                lastStop = segmentStops.get(segmentStops.size() - 1);
            }

            // The date is the first stop's arrival, formatted "M/d", while history rows further
            // down use the last stop's arrival.
            adapter.addItem(
                    new PaperworkChooseTripItem(
                            (firstStop == null) ? "N/A" : firstStop.getStopLocation().getAddress().getCityState(),
                            (lastStop == null) ? "N/A" : lastStop.getStopLocation().getAddress().getCityState(),
                            currentLoad.getTripID(),
                            (firstStop == null) ? "N/A" : DateUtils.INSTANCE.getDateForPattern(firstStop.getArrivalDatetime(), "M/d")));
        } else {
            adapter.addItem(new PaperworkChooseTripItem(
                    "No current trip found.", PaperworkChooseTripItem.ItemType.EMPTY));
        }

        adapter.addItem(new PaperworkChooseTripItem("Trip History", PaperworkChooseTripItem.ItemType.HEADER));

        // An empty but non-null list adds no rows and no EMPTY row, so the "Trip History" header
        // is followed directly by the hint.
        if (loadHistories != null) {
            for (Load loadHistory : loadHistories) {
                List<TripSegment> segments = loadHistory.getTripSegments();
                // Past trips without stops have no route to show (the Loads history leaves them out too).
                if (segments.isEmpty() || segments.get(segments.size() - 1).getLoadStops().isEmpty()) continue;
                // Every history load must have at least one segment, and its last segment at
                // least one stop. Otherwise get() throws. A first segment without stops shows
                // "N/A" as the origin, as the current trip does.
                List<LoadStop> firstStops = segments.get(0).getLoadStops();
                List<LoadStop> segmentStops = segments.get(segments.size() - 1).getLoadStops();

                // The destination and date both come from the last stop of the last segment, which
                // the skip above guarantees exists.
                adapter.addItem(new PaperworkChooseTripItem(
                        (firstStops == null || firstStops.isEmpty()) ? "N/A" : firstStops.get(0).getStopLocation().getAddress().getCityState(),
                        segmentStops.get(segmentStops.size() - 1).getStopLocation().getAddress().getCityState(),
                        loadHistory.getTripID(),
                        DateUtils.INSTANCE.getDateForPattern(
                                segmentStops.get(segmentStops.size() - 1).getArrivalDatetime(),
                                "M/d")));
            }
        } else {
            adapter.addItem(new PaperworkChooseTripItem(
                    "No trip history found.", PaperworkChooseTripItem.ItemType.EMPTY));
        }

        adapter.addItem(new PaperworkChooseTripItem(
                "Select a trip for the documents you’re going to scan or enter a custom trip ID.", PaperworkChooseTripItem.ItemType.HINT));
        adapter.addItem(new PaperworkChooseTripItem("ENTER A TRIP ID", PaperworkChooseTripItem.ItemType.BUTTON));

        adapter.notifyDataSetChanged();
    }

    /**
     * Runs on every resume and replaces the RecyclerView's adapter with a new one. The outer
     * fragment is captured so the inner listeners can assign the inherited tripId field.
     */
    private void setupListView(View rootView) {
        final PaperworkChooseTripFragment fragment = this;
        adapter = new PaperworkChooseTripRecyclerViewAdapter();

        EmptyRecyclerView rv = rootView.findViewById(R.id.rv);
        rv.setEmptyView(tvEmptyView);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        // The RecyclerView can outlive a pause and resume while the view exists. Without this
        // check, each resume would stack another divider decoration.
        if(rv.getItemDecorationCount() == 0) rv.addItemDecoration(new SimpleDividerItemDecoration(mActivity, true));

        adapter.setOnCustomTripClickListener(new PaperworkChooseTripRecyclerViewAdapter.OnCustomTripClickListener() {
            @Override
            public void onItemClick(View itemView) {
                // Inflated with a null parent because the AlertDialog supplies the container once
                // setView is called.
                final View dialogView = mActivity.getLayoutInflater().inflate(R.layout.dialog_trip_id, null);
                AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                dialog.setView(dialogView);
                ((TextView) dialogView.findViewById(R.id.tv_title)).setText("Enter a Trip ID");
                ((Button) dialogView.findViewById(R.id.btn_confirm)).setText("Scan");
                ((Button) dialogView.findViewById(R.id.btn_confirm)).setContentDescription("Scan".toUpperCase());

                final AlertDialog alertDialog = dialog.create();

                final EditText etCustomTripId = dialogView.findViewById(R.id.et_text);

                dialogView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        // Whatever text is in the field becomes the trip ID, and selectedLoad is
                        // built from it with "default" as the second argument.
                        fragment.tripId = etCustomTripId.getText().toString();
                        selectedLoad = new Load(fragment.tripId, "default");
                        // Hides the keyboard before scanning starts, since the dialog's EditText
                        // had focus.
                        ViewUtils.hideKeyboard(mActivity);
                        initiateScan(fragment);
                    }
                });

                dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        ViewUtils.hideKeyboard(mActivity);
                    }
                });

                alertDialog.show();
            }
        });

        // Trip rows pass their own trip ID and follow the same steps as the dialog's confirm
        // button, without the keyboard handling.
        adapter.setOnTripClickListener(new PaperworkChooseTripRecyclerViewAdapter.OnTripClickListener() {
            @Override
            public void onItemClick(View itemView, String tripId) {
                fragment.tripId = tripId;
                selectedLoad = new Load(fragment.tripId, "default");
                initiateScan(fragment);
            }
        });
    }

    @Override
    public void handleScanSuccess(PTCScanResult ptcScanResult) {
        // Pops the top back-stack entry before saving the confirmation code and showing the
        // confirmation page for the scan result.
        mActivity.getSupportFragmentManager().popBackStack();

        saveConfirmationCode(ptcScanResult);
        showConfirmationPage(ptcScanResult.getConfirmationNumber(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No requests start here. They wait for onResume, where getView() is non-null and
        // initViews can find the list views.
        View rootView = inflater.inflate(R.layout.fragment_recycler_view, null, false);

        setupToolbar(rootView, getString(R.string.fragment_title_paperwork_choose_trip));

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels pending requests so their callbacks do not rebuild the list or touch the
        // progress dialog while the fragment is paused.
        cancelRequests();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the adapter and refetches both trips on every resume, including a return from
        // the scan flow.
        initViews();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Repeats the cancellation for a stop that follows a pause. Already-cancelled requests are
        // skipped.
        cancelRequests();
    }

}
