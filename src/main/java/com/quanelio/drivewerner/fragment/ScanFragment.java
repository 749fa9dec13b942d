/*
 * Base screen for load views that scan trip paperwork and open stop-related screens. A scan starts
 * with a camera and storage permission check, then registers with the PTC scan library. This
 * fragment is the registration listener, so success launches the scanner activity, and its result
 * is tracked and posted to the trip API. For streamline customers, the returned paperwork relabels
 * the tapped stop in the subclass's list. Other methods build a trip envelope from the selected
 * load and push its screen, or show a per-stop option dialog. The scan bookkeeping fields link
 * click handlers, the activity result and the API callback, and are saved in the instance state
 * because the scanner runs in another activity.
 */
package com.quanelio.drivewerner.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.vellaria.transflodocscan.api.PTCClient;
import com.vellaria.transflodocscan.api.entity.PTCDocumentInfo;
import com.vellaria.transflodocscan.api.entity.PTCImageData;
import com.vellaria.transflodocscan.api.entity.PTCScanResult;
import com.vellaria.transflodocscan.api.registration.PTCRegistrationListener;
import com.vellaria.transflodocscan.api.scan.PTCScan;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.fragment.loads.LoadsCurrentFragment;
import com.quanelio.drivewerner.fragment.loads.LoadsLocationFeedbackFragment;
import com.quanelio.drivewerner.fragment.loads.LoadsScanConfirmationFragment;
import com.quanelio.drivewerner.fragment.loads.LoadsScansFragment;
import com.quanelio.drivewerner.fragment.loads.LoadsSingleLoadFragment;
import com.quanelio.drivewerner.fragment.loads.LoadsTrailerLocationFragment;
import com.quanelio.drivewerner.fragment.loads.trip_envelope.TripEnvelopeFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.AndroidUtils;
import com.quanelio.drivewerner.helper.DateUtils;
import com.quanelio.drivewerner.helper.FragmentUtils;
import com.quanelio.drivewerner.helper.IntentHelper;
import com.quanelio.drivewerner.helper.PermissionUtil;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.helper.WernerUtils;
import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils;
import com.quanelio.drivewerner.helper.trackers.DocumentScanTracker;
import com.quanelio.drivewerner.model.ButtonInfo;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.model.analytics.Event;
import com.quanelio.drivewerner.model.loads.ConfirmationCodes;
import com.quanelio.drivewerner.model.loads.Document;
import com.quanelio.drivewerner.model.loads.Load;
import com.quanelio.drivewerner.model.loads.LoadStop;
import com.quanelio.drivewerner.model.loads.Paperwork;
import com.quanelio.drivewerner.model.loads.StopLocation;
import com.quanelio.drivewerner.model.loads.TripEnvelope;
import com.quanelio.drivewerner.model.loads.TripEnvelopeCustomer;
import com.quanelio.drivewerner.model.loads.TripSegment;
import com.quanelio.drivewerner.model.loads.items.LoadsStopItem;
import com.quanelio.drivewerner.model.loads.items.LoadsStopsItem;
import com.quanelio.drivewerner.model.location.LocationFeedbackTemplate;
import com.quanelio.drivewerner.model.map.EquipmentLocation;
import com.quanelio.drivewerner.model.orientation.Address;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.location.LocationFeedbackTemplateRequest;
import com.quanelio.drivewerner.network.api.trip.TripSendScanResultRequest;
import com.quanelio.drivewerner.network.helper.LocationHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

public class ScanFragment extends BaseFragment implements PTCRegistrationListener {
    public static String TAG;
    /**
     * Load whose segments, customer and deadheads the scan and envelope code reads. Most methods
     * use it without a null check, so it must be set before scanning from a stop or starting an
     * envelope. Only the permission callback for code 100 accepts null, falling back to the
     * default recipient.
     */
    public Load selectedLoad;
    protected UserProfile mUserProfile;
    /**
     * Sent with every scan result and handed to the trip envelope and location feedback screens.
     */
    public String tripId = "";
    /**
     * Holds the popup most recently shown by openMenu, so closeMenu can dismiss it on pause and
     * stop.
     */
    public PopupWindow popUp;
    /**
     * True from the moment doScan launches the scanner until its result returns or the launch
     * throws; kept across recreation through the bundle.
     */
    private boolean isScanning = false;

    //TRIP ENVELOPE
    protected int currentSegmentIdx = -1;
    /**
     * Stop sequence sent with the scan result. onStopClicked sets it, and onActivityResult resets
     * it to 0 after each scanner return, so a scan not started from a stop sends 0.
     */
    protected int currentStopSequence = 0;
    /**
     * Together with clickedStopItemIdx, this locates the stop label to refresh: the adapter row,
     * then the stop inside that row's items. While either is -1, the send callback skips the
     * relabel.
     */
    protected int clickedStopAdapterPosition = -1;
    protected int clickedStopItemIdx = -1;
    /**
     * Paperwork returned by the last successful scan-result post; saved in the bundle so it
     * survives recreation.
     */
    protected Paperwork updatedPaperwork = null;
    /**
     * Maps a document path (key) to its document type (value). When it is non-empty, the scan is
     * logged as a trip envelope scan and doScan passes these documents to the scanner.
     */
    protected HashMap<String, String> docUrlMap = new HashMap<>();

    /**
     * Built lazily by getScanComponent and reused for launching the scanner and parsing its
     * result.
     */
    private PTCScan scanComponent;
    /**
     * Both requests are kept so cancelRequests can stop them when the fragment is destroyed.
     */
    private TripSendScanResultRequest tripSendScanResultRequest;
    private LocationFeedbackTemplateRequest locationFeedbackTemplateRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the host activity is MainActivity; any other host throws ClassCastException
        // here.
        mUserProfile = ((MainActivity)mActivity).getCurrentUserProfile();

        // Restores the fields that onSaveInstanceState writes, under the same keys. Without this,
        // a result arriving after recreation would lose its stop, segment and trip.
        if (savedInstanceState != null) {
            isScanning = savedInstanceState.getBoolean("is_scanning");
            selectedLoad = savedInstanceState.getParcelable("current_load");

            currentSegmentIdx = savedInstanceState.getInt("current_segment_idx");
            currentStopSequence = savedInstanceState.getInt("current_stop_sequence");
            tripId = savedInstanceState.getString("trip_id");
            clickedStopAdapterPosition = savedInstanceState.getInt("clicked_stop_adapter_position");
            clickedStopItemIdx = savedInstanceState.getInt("clicked_stop_item_idx");
            updatedPaperwork = savedInstanceState.getParcelable("updated_paperwork");
            // Unchecked cast: the bundle returns the HashMap stored under "doc_urls" by
            // onSaveInstanceState.
            docUrlMap = (HashMap<String, String>) savedInstanceState.getSerializable("doc_urls");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The scanner runs as a separate activity, so this fragment may be recreated before its
        // result arrives. Every field the result path needs is therefore written here.
        outState.putBoolean("is_scanning", isScanning);

        outState.putInt("current_segment_idx", currentSegmentIdx);
        outState.putInt("current_stop_sequence",currentStopSequence);
        outState.putParcelable("current_load", selectedLoad);
        outState.putString("trip_id", tripId);
        outState.putInt("clicked_stop_adapter_position", clickedStopAdapterPosition);
        outState.putInt("clicked_stop_item_idx", clickedStopItemIdx);
        outState.putParcelable("updated_paperwork", updatedPaperwork);
        outState.putSerializable("doc_urls", docUrlMap);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses any open popup so it does not outlive the visible screen.
        closeMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        closeMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Not on pause: the confirmation page takes this screen's place while the scan's answer
        // is on its way, and the answer marks the stop's paperwork for when it comes back.
        cancelRequests();
    }

    private void cancelRequests() {
        // Each request is cancelled only if it was created and is not already cancelled.
        if (tripSendScanResultRequest != null && !tripSendScanResultRequest.isCanceled()) tripSendScanResultRequest.cancel();
        if (locationFeedbackTemplateRequest != null && !locationFeedbackTemplateRequest.isCanceled()) locationFeedbackTemplateRequest.cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 comes from initiateScan and code 101 from initiateTripEnvelopeScan. Both ask
        // for camera and external storage write, in that order.
        if (requestCode == 100 || requestCode == 101) {
            // Both grants are required, indexed in the order of the array built in
            // checkCameraWritePermissions; a partial grant counts as a denial.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Permission is granted. Continue the action or workflow in your
                // app.
                if (requestCode == 100) {
                    // The recipient passed to the first call is not kept, so it is chosen again:
                    // streamline customers get the streamline recipient, and others or a null load
                    // get the default.
                    String scanRecipient = selectedLoad == null || !selectedLoad.getTripCustomer().isStreamline() ? WernerUtils.DEFAULT_RECIPIENT : WernerUtils.STREAMLINE_RECIPIENT;
                    initiateScan(scanRecipient);
                } else {
                    initiateTripEnvelopeScan();
                }
            } else {
                // Permission is denied. Disable the
                // functionality that depends on this permission.
                Toast.makeText(mActivity, "Permissions denied.", Toast.LENGTH_SHORT).show();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 2368 is the request code doScan uses to start the scanner.
            case 2368:
                // Cleared on every return, whether the scan succeeded or was cancelled.
                isScanning = false;
                PTCScanResult result;
                // A non-OK result or missing data counts as a cancel. An OK result that the
                // library cannot parse (null) is neither tracked nor reported.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    result = getScanComponent().getScanResult(data);
                    if (result != null) {
                        // The scan timestamp becomes a Date, which is shifted to the
                        // America/Chicago zone and formatted as "MMM dd" for the success event.
                        Date date = new Date(result.getTimestamp());

                        // One quality event is sent per scanned image, so a three-page scan sends
                        // three.
                        for (PTCImageData imageData : result.getImageData()) {
                            DocumentScanTracker.getInstance().trackScanImageQuality(mUserProfile.getUserName(), imageData.getQuality());
                        }

                        DocumentScanTracker.getInstance().trackScanSuccess(mUserProfile.getUserName(),
                                DateUtils.INSTANCE.getDateForPattern(DateUtils.INSTANCE.getDateForTimeZone(date, TimeZone.getTimeZone("America/Chicago")), "MMM dd"),
                                result.getNumberOfImages(), result.getConfirmationNumber());
                        // The subclass hook runs first, then the result is posted to the trip API.
                        handleScanSuccess(result);
                        sendConfirmationCode(result);
                    }
                } else {
                    DocumentScanTracker.getInstance().trackScanCancel(mUserProfile.getUserName());
                    Toast.makeText(mActivity, "Scan Aborted", Toast.LENGTH_SHORT).show();
                }
                currentStopSequence = 0;
                break;
            default:
                break;
        }
    }

    @Override
    public void onRegistration() {
        // Registration succeeded, so the scanner can be launched. doScan also dismisses the
        // progress dialog shown by initiateScan.
        doScan();
    }

    @Override
    public void onError(Throwable throwable) {
        // Closes the progress dialog opened by initiateScan, since doScan will not run to close
        // it.
        dismissProgressDialog();
        DocumentScanTracker.getInstance().trackScanError(mUserProfile.getUserName(), throwable.getMessage());
        Toast.makeText(mActivity, "Could not register", Toast.LENGTH_SHORT).show();
        WLog.e(TAG, "Registration onError Transflo: " + throwable.getMessage());
    }

    /**
     * Scans with the default recipient and sets the segment index to 0. For a streamline customer,
     * sendConfirmationCode then uses the first segment's number.
     */
    protected void initiateScan() {
        currentSegmentIdx = 0;
        initiateScan(ScanFragment.this, WernerUtils.DEFAULT_RECIPIENT);
    }

    protected void initiateScan(String scanRecipient) {
        initiateScan(ScanFragment.this, scanRecipient);
    }

    /**
     * The given fragment makes the permission request, so the permission result is delivered to
     * that fragment.
     */
    protected void initiateScan(Fragment fragment) {
        initiateScan(fragment, WernerUtils.DEFAULT_RECIPIENT);
    }

    protected void initiateScan(Fragment fragment, String scanRecipient) {
        // Stops here when permissions are missing. The scan then resumes only through
        // onRequestPermissionsResult with code 100.
        if (!checkCameraWritePermissions(fragment, 100)) return;
        String scanType;
        // The analytics label depends only on whether envelope documents are queued.
        if (docUrlMap.size() > 0) {
            scanType = "Trip Envelope";
        } else  {
            scanType = "Scan Only";
        }
        Event event = new Event(scanType, "UX", "");
        event.setAction("Scan Trip Documents");
        AnalyticsUtils.getInstance().trackEvent(event);

        showProgressDialog();
        // The identity is stored in a static field of WernerUtils before registering.
        WernerUtils.transfloUser = mUserProfile.getIdentityId();

        // This fragment is the PTCRegistrationListener here, so the outcome arrives at
        // onRegistration or onError.
        WernerUtils.transFloRegister(this, scanRecipient);
    }

    /**
     * Returns true only when both permissions are already held. Otherwise it starts the system
     * request and returns false, and the caller must wait for the permission result.
     */
    private boolean checkCameraWritePermissions(Fragment fragment, int requestCode) {

        String[] permissionArr = new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (!PermissionUtil.appHasPermissions(mActivity, permissionArr)) {

            // No explanation needed, we can request the permission.
            AndroidUtils.requestPermissions(fragment, permissionArr, requestCode);

            return false;

        } else {
            return true;
        }
    }

    protected void doScan() {
        // Set before the launch so the flag holds while the scanner is in front; the catch block
        // clears it again.
        isScanning = true;
        try {
            List<PTCDocumentInfo> docUrlList = new ArrayList<>();
            // Each map entry becomes one document for the scanner, in HashMap iteration order, not
            // insertion order.
            for (String url : docUrlMap.keySet()) {
                PTCDocumentInfo docInfo = new PTCDocumentInfo();
                docInfo.setDocPath(url);
                docInfo.setDocType(docUrlMap.get(url));
                docUrlList.add(docInfo);
            }

            Intent ptcScannerIntent;
            // With documents, the overload taking a document list is used and its other optional
            // arguments are passed as null. Without documents, a plain scan intent is built.
            if (docUrlList.size() > 0) {
                ptcScannerIntent = getScanComponent().getScanIntent(mActivity, WernerUtils.recipient, null, docUrlList, null);
            } else {
                ptcScannerIntent = getScanComponent().getScanIntent(mActivity, WernerUtils.recipient);
            }

            startActivityForResult(ptcScannerIntent, 2368);

            DocumentScanTracker.getInstance().trackScanStarted(mUserProfile.getUserName());
        } catch (Exception e) {
            isScanning = false;
            DocumentScanTracker.getInstance().trackScanError(mUserProfile.getUserName(), e.getMessage());
            WLog.e(TAG, "initiateScan: " + e.getMessage());
        }

        // Runs on success and failure alike, so the dialog from initiateScan never stays up after
        // this call.
        dismissProgressDialog();
    }

    /**
     * Builds the component once and caches it. If build() throws, the field stays null, the next
     * call tries again, and callers receive null meanwhile.
     */
    private PTCScan getScanComponent() {
        if (scanComponent == null) {
            final PTCScan.Builder builder = new PTCScan.Builder();
            builder.setClient(PTCClient.getInstance());
            // Asks the library to skip its own confirmation viewer after a scan.
            builder.hideConfirmationViewer(true);
            try {
                scanComponent = builder.build();
            } catch (Exception e) {
                WLog.e(TAG, "getScanComponent: " + e.getMessage());
            }
        }

        return scanComponent;
    }

    protected void initiateTripEnvelopeScan() {
        // Uses code 101 so a granted permission result restarts the envelope flow rather than a
        // plain scan.
        if (!checkCameraWritePermissions(this, 101)) return;
        startTripEnvelopeScan(selectedLoad.getDeadheads());
    }

    /**
     * Requires at least one segment, a stop in both the first and last segment, and equipment on
     * the very first stop. Anything less throws IndexOutOfBoundsException.
     */
    protected void startTripEnvelopeScan(ArrayList<Address> deadheadAddresses) {
        TripSegment startSegment = selectedLoad.getTripSegments().get(0);
        TripSegment finalSegment = selectedLoad.getTripSegments().get(selectedLoad.getTripSegments().size() - 1);

        List<TripEnvelopeCustomer> tripEnvelopeCustomerList = new ArrayList<>();
        // One customer is added per stop across all segments, in segment then stop order; repeated
        // locations are kept.
        for (TripSegment segment : selectedLoad.getTripSegments()) {
            for (LoadStop stop : segment.getLoadStops()) {
                tripEnvelopeCustomerList.add(new TripEnvelopeCustomer(stop.getStopLocation().getLocationName(), stop.getStopLocation().getAddress()));
            }
        }

        int tripType = selectedLoad.getTripType();
        // An out-of-range trip type falls back to the first enum value. For example, with three
        // values, 5 or -1 becomes index 0.
        if (tripType < 0 || tripType >= TripEnvelope.TripEnvelopeTripType.values().length) tripType = 0;

        StopLocation startStop = startSegment.getLoadStops().get(0).getStopLocation();
        StopLocation endStop = finalSegment.getLoadStops().get(finalSegment.getLoadStops().size() - 1).getStopLocation();

        // Start and end addresses are filled only for split trips; other trips get empty Address
        // objects.
        Address tripStartAddress = selectedLoad.isSplitTrip() ? startStop.getAddress() : new Address();
        Address tripEndAddress = selectedLoad.isSplitTrip() ? endStop.getAddress() : new Address();

        // The driver name is "first last". The fleet manager name is empty when no manager is set.
        TripEnvelope tripEnvelope = new TripEnvelope(
                mUserProfile.getFirstName() + " " + mUserProfile.getLastName(),
                mUserProfile.getFleetManager() == null ? "" : mUserProfile.getFleetManager().getFirstName() + " " + mUserProfile.getFleetManager().getLastName(),
                startSegment.getTractorNumber(),
                startSegment.getLoadStops().get(0).getEquipment(0).getEquipmentNumber(),
                selectedLoad.getTripID(),
                DateUtils.INSTANCE.getDateForString(startSegment.getLoadStops().get(0).getDepartureDatetime()),
                TripEnvelope.TripEnvelopeTripType.values()[tripType],
                tripEnvelopeCustomerList,
                selectedLoad.isSplitTrip(),
                tripStartAddress,
                tripEndAddress,
                new HashMap<>(),
                false,
                deadheadAddresses);
        // The envelope is handed over through the companion's static setter, not through the new
        // fragment instance.
        TripEnvelopeFragment.Companion.setTripEnvelope(tripEnvelope);

        TripEnvelopeFragment fragment = new TripEnvelopeFragment();
        fragment.tripId = tripId;
        fragment.selectedLoad = selectedLoad;

        FragmentUtils.getInstance().pushFragmentWithAnimation(mActivity.getSupportFragmentManager(), R.id.main_container, this, fragment,
                new int[]{R.anim.slide_fragment_up_in, R.anim.slide_fragment_up_out, R.anim.slide_fragment_down_in, R.anim.slide_fragment_down_out});
    }

    /**
     * Opens the stop's safety alert URL through IntentHelper.showWeb.
     */
    protected void showStopAlert(String alertUrl) {
        IntentHelper.showWeb(getActivity(), alertUrl);
    }

    protected void showLocationFeedback(LocationFeedbackTemplate locationFeedbackTemplate, StopLocation stopLocation) {
        LoadsLocationFeedbackFragment locationFeedbackFragment = LoadsLocationFeedbackFragment.Companion.newInstance(locationFeedbackTemplate, stopLocation, tripId);
        FragmentUtils.getInstance().pushFragmentWithAnimation(mActivity.getSupportFragmentManager(), R.id.main_container, this, locationFeedbackFragment,
                new int[]{R.anim.slide_fragment_up_in, R.anim.slide_fragment_up_out, R.anim.slide_fragment_down_in, R.anim.slide_fragment_down_out});
    }

    protected void showTrailerLocation(LoadStop loadStop) {
        LoadsTrailerLocationFragment trailerLocationFragment = LoadsTrailerLocationFragment.Companion.newInstance(loadStop);
        FragmentUtils.getInstance().pushFragment(mActivity.getSupportFragmentManager(), R.id.main_container, this, trailerLocationFragment);
    }

    protected void doViewScans() {
        LoadsScansFragment scansFragment = new LoadsScansFragment();
        scansFragment.tripId = selectedLoad.getTripID();
        FragmentUtils.getInstance().pushFragmentWithAnimation(mActivity.getSupportFragmentManager(), R.id.main_container, this, scansFragment,
                new int[]{R.anim.slide_fragment_up_in, R.anim.slide_fragment_up_out, R.anim.slide_fragment_down_in, R.anim.slide_fragment_down_out});
    }

    /**
     * Records the stop sequence as soon as the stop is tapped, even if no option is then chosen. A
     * scan started from this dialog therefore sends this stop.
     */
    protected void onStopClicked(final LoadStop stop, boolean scanEnabled, final int segmentIdx) {
        currentStopSequence = stop.getStopSequence();
        final List<ButtonInfo> buttons = new ArrayList<>();

        // A null or empty alert URL means no safety alert button.
        boolean hasSafetyAlert = stop.getSiteSafetyAlertUrl() != null && !stop.getSiteSafetyAlertUrl().isEmpty();
        if (hasSafetyAlert) {
            ButtonInfo button = new ButtonInfo("View Safety Alert", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStopAlert(stop.getSiteSafetyAlertUrl());
                }
            }, R.drawable.ic_alert);
            buttons.add(button);
        }

        // Only the stop's first equipment is checked. A location counts if it has coordinates or a
        // non-empty city/state/zip.
        EquipmentLocation equipmentLocation = stop.getEquipments().size() > 0 ? stop.getEquipment(0).getEquipmentLocation() : null;
        boolean hasEquipmentLocation = false;
        if (equipmentLocation != null) {
            boolean hasAddress = (equipmentLocation.getAddress() != null && !StringUtils.isNullOrEmpty(equipmentLocation.getAddress().getCityStateZip()));
            boolean hasLatLng = equipmentLocation.hasLatLng();

            hasEquipmentLocation = (hasAddress || hasLatLng);
        }

        if (hasEquipmentLocation) {
            ButtonInfo button = new ButtonInfo("View Equipment Location", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTrailerLocation(stop);
                }
            }, R.drawable.ic_trailer);
            buttons.add(button);
        }

        // The scan option appears only when the caller enables scanning and the stop's paperwork
        // exists and is scannable.
        if (scanEnabled && stop.getPaperwork() != null && stop.getPaperwork().isScannable()) {
            ButtonInfo button = new ButtonInfo("Scan Documents", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The segment index is set at click time, so the later send uses this
                    // segment's number. The streamline recipient is always used here.
                    currentSegmentIdx = segmentIdx;
                    initiateScan(WernerUtils.STREAMLINE_RECIPIENT);
                }
            }, R.drawable.ic_paperwork_add);

            buttons.add(button);
        }

        if (stop.getStopLocation() != null && !StringUtils.isNullOrEmpty(stop.getStopLocation().getLocationCode())) {
            ButtonInfo button = new ButtonInfo("Location Feedback", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressDialog();
                    // The request is kept so onDestroy can cancel it if the screen goes away
                    // first. onComplete closes the dialog, and onSuccess opens the feedback screen
                    // with the returned template.
                    locationFeedbackTemplateRequest = LocationHelper.getInstance().getTemplate(mApplication, stop.getStopLocation().getLocationCode(), new LocationHelper.CompleteGetTemplateRequest() {
                        @Override
                        public void onComplete() {
                            dismissProgressDialog();
                        }

                        @Override
                        public void onError(String error) {
                            AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), "Could not enter location feedback.", mActivity);

                            WLog.e(TAG, error);
                        }

                        @Override
                        public void onSuccess(LocationFeedbackTemplate template) {
                            showLocationFeedback(template, stop.getStopLocation());
                        }
                    });
                }
            }, R.drawable.ic_message);

            buttons.add(button);
        }

        // With no applicable options, no dialog is shown at all.
        if (buttons.isEmpty()) return;

        // Copied into an array because the dialog helper takes varargs.
        ButtonInfo[] buttonArr = new ButtonInfo[buttons.size()];
        buttonArr = buttons.toArray(buttonArr);

        AlertDialogUtils.showAlertMessage("Choose an Option", "", mActivity, true, buttonArr);
    }

    public void closeMenu() {
        // Does nothing when no popup has been opened yet.
        if (popUp != null) popUp.dismiss();
    }

    /**
     * Inflates the layout into a new popup and stores it in popUp, replacing the previous
     * reference. The view is returned so the caller can wire up its items.
     */
    public View openMenu(Activity activity, Point point, int menuResId) {
        LayoutInflater layoutInflater
                = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(menuResId, null);
        popUp = new PopupWindow(activity);
        popUp.setContentView(popupView);

        popUp.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popUp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);


        //tell the popup window that we want it's elevation to be bigger than the view under it
        // so it will cast a shadow
        popUp.setElevation(10);


        // the popup window needs a background set
        // if not, it's elevation will be ignored
        popUp.setBackgroundDrawable(new BitmapDrawable());
        // Anchored at the top-right, 50 in from the edge and 50 above the tap. For example, a tap
        // at y = 400 places the popup at y = 350.
        popUp.showAtLocation(popupView, Gravity.TOP | Gravity.RIGHT, 50, point.y - 50);

        return popUp.getContentView();
    }

    /**
     * For streamline customers, the body holds the segment number at currentSegmentIdx, the mode
     * "streamline" and the streamline recipient. Otherwise it holds an empty segment, "default"
     * and the default recipient. currentSegmentIdx must be a valid segment index in the streamline
     * case. Only JSONException from building the request is caught.
     */
    public void sendConfirmationCode(final PTCScanResult result) {
        try {
            tripSendScanResultRequest = new TripSendScanResultRequest(((MainActivity)mActivity).getMApplication(),
                    tripId, selectedLoad.getTripCustomer().isStreamline() ? selectedLoad.getTripSegments().get(currentSegmentIdx).getSegmentNumber() : "",
                    selectedLoad.getTripCustomer().isStreamline() ? "streamline" : "default",
                    selectedLoad.getTripCustomer().isStreamline() ? WernerUtils.STREAMLINE_RECIPIENT : WernerUtils.DEFAULT_RECIPIENT,
                    currentStopSequence, result, new APIRequest.APIResponseListener<Paperwork>() {
                @Override
                public void onSuccess(DriveWernerApplication application, Paperwork response) {
                    // Stored for every customer type, so the last paperwork survives recreation
                    // even when no label is updated.
                    updatedPaperwork = response;

                    if (selectedLoad.getTripCustomer().isStreamline()) {
                        // Update the paperwork label of the clicked stop
                        if (clickedStopAdapterPosition == -1 || clickedStopItemIdx == -1 || updatedPaperwork == null) return;
                        // The label is updated according to the concrete subclass.
                        // LoadsCurrentFragment also needs its view, since the adapter belongs to
                        // that view.
                        if (ScanFragment.this instanceof LoadsSingleLoadFragment) {
                            LoadsSingleLoadFragment singleLoadFragment = (LoadsSingleLoadFragment) ScanFragment.this;
                            // Assumes the row at clickedStopAdapterPosition is a LoadsStopsItem
                            // whose items include a LoadsStopItem at clickedStopItemIdx.
                            LoadsStopItem stopToUpdate = (LoadsStopItem) ((LoadsStopsItem)singleLoadFragment.mAdapter.getItem(clickedStopAdapterPosition)).getItems().get(clickedStopItemIdx);
                            stopToUpdate.setPaperworkStatus(updatedPaperwork.getText());
                            stopToUpdate.setPaperworkColor(updatedPaperwork.getColor());
                            // Only the changed row is rebound, not the whole list.
                            singleLoadFragment.mAdapter.notifyItemChanged(clickedStopAdapterPosition);
                        } else if (ScanFragment.this instanceof LoadsCurrentFragment && getView() != null) {
                            LoadsCurrentFragment currentLoadsFragment = (LoadsCurrentFragment) ScanFragment.this;
                            LoadsStopItem stopToUpdate = (LoadsStopItem) ((LoadsStopsItem)currentLoadsFragment.getMAdapter().getItem(clickedStopAdapterPosition)).getItems().get(clickedStopItemIdx);
                            stopToUpdate.setPaperworkStatus(updatedPaperwork.getText());
                            stopToUpdate.setPaperworkColor(updatedPaperwork.getColor());
                            currentLoadsFragment.getMAdapter().notifyItemChanged(clickedStopAdapterPosition);
                        }
                    }
                }

                @Override
                public void onError(DriveWernerApplication application, VolleyError error) {

                }
            });

            tripSendScanResultRequest.send();
        } catch (JSONException e) {
            WLog.e("Send Confirmation Code: ", e.toString());
        }
    }

    /**
     * Pushes the confirmation screen on top of the given fragment, with the number shown to the
     * driver.
     */
    public void showConfirmationPage(String confirmationNumber, Fragment fragment) {
        LoadsScanConfirmationFragment scanConfFragment = new LoadsScanConfirmationFragment();
        scanConfFragment.confirmationNumber = confirmationNumber;
        FragmentUtils.getInstance().pushFragmentWithAnimation(mActivity.getSupportFragmentManager(), R.id.main_container, fragment, scanConfFragment,
                new int[]{R.anim.slide_fragment_up_in, R.anim.slide_fragment_up_out, R.anim.slide_fragment_down_in, R.anim.slide_fragment_down_out});
    }

    /**
     * Keeps a per-user history of scan results as JSON in the activity's private preferences,
     * newest first. If the stored list belongs to another user, it is cleared first. For example,
     * two saved results for user A become one result for user B after B's scan.
     */
    public void saveConfirmationCode(PTCScanResult result) {

        SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String jsonResult = prefs.getString("scan_results","");
        ConfirmationCodes confirmationCodes;

        if (jsonResult.equals("")) {
            confirmationCodes = new ConfirmationCodes();
            confirmationCodes.results.add(0, new Document(result));
            confirmationCodes.username = mUserProfile.getUserName();
        } else {
            confirmationCodes = gson.fromJson(jsonResult, ConfirmationCodes.class);
            if(!confirmationCodes.username.equals(mUserProfile.getUserName())){
                confirmationCodes.results.clear();
                confirmationCodes.username = mUserProfile.getUserName();
            }
            confirmationCodes.results.add(0, new Document(result));
        }
        String json = gson.toJson(confirmationCodes);
        editor.putString("scan_results", json);

        // apply() writes to disk asynchronously, so a read right after sees the in-memory value.
        editor.apply();
    }

    /**
     * Empty here. onActivityResult calls it before posting the result, so a subclass can override
     * it to react to a scan, for example by showing showConfirmationPage.
     */
    public void handleScanSuccess(PTCScanResult result) {

    }
}
