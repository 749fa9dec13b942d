/*
 * Shows one selected load as a list: a trip-id row followed by every stop of every segment, all
 * wrapped in one adapter item. It extends the scan fragment, whose inherited selectedLoad, tripId,
 * popup menu and scan methods it drives. A row's menu button opens a popup at that button's screen
 * position, with buttons to view scans or start a confirmation scan. The scan buttons are wired
 * only when the load's customer is not streamline, and the envelope scan also needs the
 * "trip-envelope" feature. Tapping a stop records its adapter positions and passes it to
 * onStopClicked, the trailer map link pushes a location screen, and a successful scan opens the
 * confirmation page.
 */
package com.quanelio.drivewerner.fragment.loads;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.vellaria.transflodocscan.api.entity.PTCScanResult;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.adapter.LoadsCurrentRecyclerViewAdapter;
import com.quanelio.drivewerner.fragment.ScanFragment;
import com.quanelio.drivewerner.helper.FragmentUtils;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.loads.LoadModelTrailerReservation;
import com.quanelio.drivewerner.model.loads.LoadStop;
import com.quanelio.drivewerner.model.loads.items.LoadsStopItem;
import com.quanelio.drivewerner.model.loads.items.LoadsStopsItem;
import com.quanelio.drivewerner.model.loads.items.LoadsTripIdItem;
import com.quanelio.drivewerner.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class LoadsSingleLoadFragment extends ScanFragment {
    public LoadsCurrentRecyclerViewAdapter mAdapter;

    /**
     * Shows the confirmation page for a successful scan.
     */
    @Override
    public void handleScanSuccess(PTCScanResult ptcScanResult) {
        // Passes the scanned confirmation number, with this fragment as the caller, to the
        // inherited showConfirmationPage.
        showConfirmationPage(ptcScanResult.getConfirmationNumber(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        TAG = WLog.makeLogTag(LoadsSingleLoadFragment.class);

        // selectedLoad must be set before onCreate runs. Its trip id becomes tripId, which
        // populateProfileAdapterItems then uses for the first row.
        tripId = selectedLoad.getTripID();
        selectedLoad.getTripSegments().get(0).getTractorNumber();

        // The rows are made once, so a stop's paperwork marked while another screen covers this
        // one is still shown when it comes back.
        mAdapter = new LoadsCurrentRecyclerViewAdapter();
        populateProfileAdapterItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loads_single, container, false);
        View loadsContainer = view.findViewById(R.id.fragment_loads_single_root);
        // Any touch on the root closes an open menu. Returning false lets the touch continue on to
        // the views underneath.
        loadsContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LoadsSingleLoadFragment.this.closeMenu();
                return false;
            }
        });



        setupToolbar(view, getString(R.string.fragment_title_trip));

        setupRecyclerView(view);
        // The adapter was already filled in onCreate; this refresh makes the new RecyclerView draw
        // the existing rows.
        mAdapter.notifyDataSetChanged();

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setupMenu(View menuView) {
        View viewScansBtn = menuView.findViewById(R.id.cardview_loads_menu_scans_btn);
        viewScansBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadsSingleLoadFragment.this.closeMenu();
                LoadsSingleLoadFragment.this.doViewScans();
            }
        });

        View scanDocumentBtn = menuView.findViewById(R.id.cardview_loads_menu_scan_document_btn);
        // The document-scan button is always hidden in this menu.
        scanDocumentBtn.setVisibility(View.GONE);

        View scanConfirmationBtn = menuView.findViewById(R.id.cardview_loads_menu_scan_confirmation_btn);
        View scanConfirmationEnvelopeBtn = menuView.findViewById(R.id.cardview_loads_menu_scan_confirmation_envelope_btn);
        // Show scan button based on Loads is streamline or not
        if (! selectedLoad.getTripCustomer().isStreamline()) {
            // Scan confirmation
            scanConfirmationBtn.setVisibility(View.VISIBLE);
            scanConfirmationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadsSingleLoadFragment.this.closeMenu();
                    LoadsSingleLoadFragment.this.initiateScan();
                }
            });

            // Scan confirmation with envelop if feature is available
            if (MainActivity.hasFeature("trip-envelope")) {
                scanConfirmationEnvelopeBtn.setVisibility(View.VISIBLE);
                scanConfirmationEnvelopeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoadsSingleLoadFragment.this.closeMenu();
                        LoadsSingleLoadFragment.this.initiateTripEnvelopeScan();
                    }
                });
            } else {
                scanConfirmationEnvelopeBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets up the load trips recyclerview.
     * @param v Parent view
     */
    private void setupRecyclerView(View v) {
        mAdapter.setViewOnMapClickListener(new LoadsCurrentRecyclerViewAdapter.OnViewOnMapClickListener() {

            @Override
            public void onItemClick(LoadModelTrailerReservation loadTrailerReservation) {
                // The location screen is pushed with this fragment named as the current one, into
                // the main fragment container.
                TrailerReservationLocationFragment trailerReservationLocationFragment = TrailerReservationLocationFragment.Companion.newInstance(loadTrailerReservation);
                FragmentUtils.getInstance().pushFragment(getActivity().getSupportFragmentManager(),
                        R.id.act_main_fragment_container,
                        LoadsSingleLoadFragment.this,
                        trailerReservationLocationFragment,
                        "Trailer Location");
            }
        });

        EmptyRecyclerView recyclerView = (EmptyRecyclerView) v.findViewById(R.id.fragment_loads_current_recycler_view);
        recyclerView.setEmptyView(v.findViewById(R.id.fragment_loads_current_progress_view));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(mAdapter);

        mAdapter.setStopListener(new LoadsCurrentRecyclerViewAdapter.OnRowClickListener() {
                @Override
                public void onItemClick(View view, int childPos, int segmentPos, int positionString, int positionInArray) {
                    // segmentPos and childPos index selectedLoad's segments and their stops
                    // directly. This relies on each stop item being built with the stopidx and
                    // segmentidx of the loops below.
                    LoadStop stop = selectedLoad.getTripSegments().get(segmentPos).getLoadStops().get(childPos);
                    // The row's adapter position and its index within the array are stored in
                    // inherited fields before onStopClicked runs.
                    clickedStopAdapterPosition = positionString;
                    clickedStopItemIdx = positionInArray;
                    onStopClicked(stop, selectedLoad.getTripCustomer().isStreamline(), segmentPos);
                }
            });

        mAdapter.setMenuClickListener(new LoadsCurrentRecyclerViewAdapter.OnMenuClickListener() {
            @Override
            public void onItemClick(View view) {
                // The tapped button's screen coordinates place the popup, and the menu's buttons
                // are wired again each time it opens.
                int[] position = new int[2];
                view.getLocationOnScreen(position);

                Point menuPosition = new Point();
                menuPosition.x = position[0];
                menuPosition.y = position[1];
                View menuView = LoadsSingleLoadFragment.this.openMenu(mActivity, menuPosition, R.layout.cardview_loads_menu);

                setupMenu(menuView);
            }
        });
    }

    /**
     * Populate adapter items with the trip ID and the stops of the selected load.
     */
    private void populateProfileAdapterItems() {
        mAdapter.clear();
        List stopsList = new ArrayList<>();

        // Add the trip ID to the item list
        if (!StringUtils.isNullOrEmpty(tripId)) stopsList.add(new LoadsTripIdItem(tripId));

        if (selectedLoad != null) {

            String lastequipment = "";
            // Add all trip segments.
            for (int segmentidx = 0; segmentidx < selectedLoad.getTripSegments().size(); segmentidx++) {
                List<LoadStop> stops = selectedLoad.getTripSegments().get(segmentidx).getLoadStops();

                // Parse the list of stops to determine whether the view should start, continue, or end the segment.
                for (int stopidx = 0; stopidx < stops.size(); stopidx++) {
                    // The first stop is START, the last is END and all others are MIDDLE. A
                    // one-stop segment gets START because index 0 is checked first; a two-stop
                    // segment gets START then END.
                    LoadsStopItem.Position position = LoadsStopItem.Position.MIDDLE;

                    if (stopidx == 0) {
                        position = LoadsStopItem.Position.START;
                    } else if (stopidx == stops.size() - 1) {
                        position = LoadsStopItem.Position.END;
                    }

                    LoadsStopItem stopItem = new LoadsStopItem(stops.get(stopidx), position, stopidx, segmentidx, selectedLoad.getTripSegments().get(segmentidx).getSegmentNumber());
                    // Only show the equipment number where it changes from the previous stop
                    if (stopItem.getEquipmentNumber().equals(lastequipment)) {
                        stopItem.setEquipmentNumber("");
                    } else {
                        lastequipment = stopItem.getEquipmentNumber();
                    }
                    stopsList.add(stopItem);
                }
            }
        }

        // Wrap all collected items in a single stops item.
        LoadsStopsItem stopItem = new LoadsStopsItem(stopsList);
        mAdapter.addItem(stopItem);
    }

}
