/*
 * Shows a full-screen dialog where the driver types a comment about a map stop and sends it as
 * feedback. The stop must be handed in through setStop before the dialog is shown, or it comes
 * back from saved state in onCreate, because onCreateView reads its name and address at once.
 * Pressing save with a comment builds a feedback body from the comment, the stop's type label and
 * its coordinates, and sends it as a SendFeedbackRequest kept in a field. That request is
 * cancelled and the keyboard hidden when the dialog pauses or stops. Responses are ignored once
 * the fragment is no longer added.
 */
package com.quanelio.drivewerner.fragment.maps;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.FiltersUtils;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.helper.WernerUtils;
import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils;
import com.quanelio.drivewerner.model.analytics.Event;
import com.quanelio.drivewerner.model.map.RestArea;
import com.quanelio.drivewerner.model.map.Stop;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.GenericSuccessResponse;
import com.quanelio.drivewerner.network.api.feedback.SendFeedbackRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class StopFeedbackFragment extends DialogFragment {

    private static final String TAG = WLog.makeLogTag(StopFeedbackFragment.class);
    // External
    protected DriveWernerApplication mApplication;
    protected MainActivity mActivity;
    protected Toolbar mToolbar;
    Button bSave;
    EditText etComment;
    private InputMethodManager inputMethodManager;
    /**
     * Stop the feedback refers to, set by setStop or restored from the "stop" key of saved state;
     * onCreateView and postStopFeedback both read it.
     */
    private Stop stop;
    /**
     * Latest feedback request, kept so cancelRequests can cancel it when the dialog pauses or
     * stops; each save press replaces it.
     */
    SendFeedbackRequest sendFeedbackRequest;

    /**
     * Cancels only a request that exists and is not already cancelled, so onPause and onStop can
     * both call it in turn.
     */
    private void cancelRequests() {
        if (sendFeedbackRequest != null && !sendFeedbackRequest.isCanceled()) {
            sendFeedbackRequest.cancel();
        }
    }

    /**
     * Hides the soft keyboard forced open in onCreateView, using the window token of this
     * fragment's view, so the view must exist when this runs.
     */
    private void dismissKeyboard() {
        IBinder windowToken = getView().getWindowToken();
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
    }

    private void postStopFeedback() {
        String comment = etComment.getText().toString();
        String type = FiltersUtils.getInstance().getLabelForKey(stop.getType());
        double latitude = stop.getLatitude();
        double longitude = stop.getLongitude();
        String subject = "Map Location Feedback";
        // For comment "Gate moved", type label "Truck Stop", latitude 41.2 and longitude -96.0,
        // the body becomes "Gate moved<p/>Truck Stop|41.2:-96.0".
        String body = comment + "<p/>" + type + "|" + latitude + ":" + longitude;
        JSONObject sendFeedbackParams = WernerUtils.buildFeedbackObject(mActivity, mActivity.getCurrentUserProfile(), body, subject);
        try {
            sendFeedbackRequest = new SendFeedbackRequest(mApplication, sendFeedbackParams, new APIRequest.APIResponseListener<GenericSuccessResponse>() {
                @Override
                public void onError(DriveWernerApplication application, VolleyError error) {
                    // The response can arrive after the dialog is gone; without this check
                    // getString would be called on a fragment that is not attached.
                    if (!isAdded()) return;
                    // Show error message
                    AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), error.getMessage(), mActivity);
                }


                @Override
                public void onSuccess(DriveWernerApplication application, GenericSuccessResponse response) {
                    if (!isAdded()) return;
                    // Show success dialog
                    AlertDialogUtils.showAlertMessage(getString(R.string.success), "You have successfully reported a mislocated stop.", mActivity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The form closes only when the user confirms the success message, and
                            // the keyboard is hidden first.
                            dismissKeyboard();
                            dismiss();
                        }
                    });
                    // The analytics event is recorded only for rest-area stops and only after a
                    // successful send.
                    if (stop instanceof RestArea) {
                        trackRestAreaFeedback();
                    }
                }
            });
            sendFeedbackRequest.send();
        } catch (JSONException e) {
            WLog.e(TAG, e.getMessage());
        }
    }

    private void trackRestAreaFeedback() {
        // The event uses the stop's type label, the same label put into the feedback body, as its
        // first value.
        Event event = new Event(FiltersUtils.getInstance().getLabelForKey(stop.getType()), "UX", "");
        event.setAction("Sent Feedback for Map POI");
        AnalyticsUtils.getInstance().trackEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
        // The host must be a MainActivity or this cast fails. mActivity is later used for alerts,
        // the user profile and the options menu.
        mActivity = (MainActivity) getActivity();
        mApplication = (DriveWernerApplication) mActivity.getApplication();
        AlertDialogUtils.createProgressDialog(mActivity);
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
        View root = inflater.inflate(R.layout.fragment_stop_feedback, container, false);
        setupToolbar(root, "Feedback", R.drawable.ic_cross_ffffff);

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the comment can be typed at once; dismissKeyboard
        // closes it again when the dialog is closed, paused or stopped.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        final TextView tvStopTitle = (TextView) root.findViewById(R.id.tv_stop_title);
        tvStopTitle.setText(stop.getName());

        final TextView tvStopAddress = (TextView) root.findViewById(R.id.tv_stop_address);
        tvStopAddress.setText(stop.getAddressFormatted());

        etComment = (EditText) root.findViewById(R.id.input_comment);
        etComment.requestFocus();

        bSave = (Button) root.findViewById(R.id.bSaveButton);
        bSave.setVisibility(View.VISIBLE);
        bSave.setText(getString(R.string.save));
        bSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When StringUtils.isNullOrEmpty holds for the comment, only a prompt is shown and
                // no request is made.
                if (StringUtils.isNullOrEmpty(etComment.getText().toString())) {
                    AlertDialogUtils.showAlertMessage("Please enter a comment to proceed.", mActivity);
                } else {
                    postStopFeedback();
                }
            }
        });

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any pending send and hides the keyboard; the analytics end call pairs with the
        // start call in onResume under the same screen name.
        cancelRequests();
        dismissKeyboard();
        AnalyticsUtils.getInstance().onFragmentEnd("StopFeedbackDialog");

    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().onFragmentStart("StopFeedbackDialog");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the stop before calling super, under the "stop" key that onCreate reads back.
        outState.putParcelable("stop", stop);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelRequests();
        dismissKeyboard();
    }

    public void setStop(Stop stop) {
        this.stop = stop;
    }

    /**
     * Sets the title and shows the toolbar logo only when the title is exactly empty; a null or
     * non-empty title hides it. A close icon is installed only when navIcon is not negative. The
     * options menu is invalidated even when no toolbar is found.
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
                            // The keyboard is hidden before dismissing, because this dialog opened
                            // it in forced mode.
                            dismissKeyboard();
                            dismiss();
                        }
                    });
                }
            }
        }
        mActivity.invalidateOptionsMenu();
    }

}
