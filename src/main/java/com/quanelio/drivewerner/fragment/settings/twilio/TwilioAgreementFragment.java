/*
 * Loads a user agreement from the server and shows its text. When the agree button is tapped, it
 * posts acceptance for that agreement's ID and then pushes the phone-number picking screen with
 * the same enrollment status and return tag. The loaded agreement and the enrollment status are
 * stored in the saved-state bundle, so onCreate fetches only when nothing was restored. Both
 * requests are canceled on pause and on stop, and onResume starts again a load that was canceled
 * before it returned.
 */
package com.quanelio.drivewerner.fragment.settings.twilio;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.FragmentUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.notification.EnrollmentStatus;
import com.quanelio.drivewerner.model.notification.UserAgreement;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.notification.NotificationGetAgreementRequest;
import com.quanelio.drivewerner.network.api.notification.NotificationPostAgreementRequest;

import org.json.JSONException;

public class TwilioAgreementFragment extends BaseFragment {

    private static final String TAG = WLog.makeLogTag(TwilioAgreementFragment.class);

    /**
     * Bundle keys that onSaveInstanceState writes and onCreate reads back for the two parcelables.
     */
    private static String KEY_AGREEMENT = "agreement";
    private static String KEY_ENROLLMENT_STATUS = "enrollment_status";

    /**
     * agreement stays null until the GET succeeds or a saved bundle restores it. enrollmentStatus
     * is not read here; it is only passed on to the next screen.
     */
    public EnrollmentStatus enrollmentStatus;
    public UserAgreement agreement;

    public Button btAgree;
    public TextView tvAgreement;

    /**
     * Both requests are held in fields so cancelRequests can cancel them and onResume can check
     * whether the load was canceled.
     */
    NotificationGetAgreementRequest getAgreementRequest;
    NotificationPostAgreementRequest postAgreementRequest;

    public TwilioAgreementFragment() {
        super();
    }

    /**
     * Reads the ID from the loaded agreement, so it relies on agreement having been set by
     * getAgreement or by restored state.
     */
    private void acceptAgreement() {
        try {
            showProgressDialog();

            postAgreementRequest = new NotificationPostAgreementRequest(mApplication, agreement.getAgreementID(), new APIRequest.APIResponseListener<String>() {
                @Override
                public void onError(DriveWernerApplication application, VolleyError error) {
                    dismissProgressDialog();
                    // The alert shows the Volley error's message under the generic error title;
                    // the user stays on this screen and can tap agree again.
                    AlertDialogUtils.showAlertMessage(TwilioAgreementFragment.this.getString(R.string.generic_error_title), error.getMessage(), mActivity);
                }

                @Override
                public void onSuccess(DriveWernerApplication application, String result) {
                    dismissProgressDialog();
                    // Passing backToFragmentTag forward lets the last screen of the flow pop back
                    // to the fragment recorded under that tag.
                    TwilioPickNumberFragment twilioPickNumberFragment = TwilioPickNumberFragment.newInstance(enrollmentStatus, backToFragmentTag);
                    FragmentUtils.getInstance().pushFragment(mActivity.getSupportFragmentManager(), R.id.container_fragment, TwilioAgreementFragment.this, twilioPickNumberFragment);
                }
            });
            postAgreementRequest.send();
        } catch(JSONException error) {
        }
    }

    /**
     * Either request may not have been built yet, hence the null checks; requests already canceled
     * are skipped.
     */
    private void cancelRequests() {
        if(getAgreementRequest != null && !getAgreementRequest.isCanceled()) {
            getAgreementRequest.cancel();
        }

        if(postAgreementRequest != null && !postAgreementRequest.isCanceled()) {
            postAgreementRequest.cancel();
        }
    }

    private void getAgreement() {
        try {
            getAgreementRequest = new NotificationGetAgreementRequest(mApplication, new APIRequest.APIResponseListener<UserAgreement>() {
                @Override
                public void onError(DriveWernerApplication application, VolleyError error) {
                    dismissProgressDialog();

                    // A failed load leaves nothing to agree to, so confirming the alert pops this
                    // fragment off the back stack.
                    AlertDialogUtils.showAlertMessage(TwilioAgreementFragment.this.getString(R.string.generic_error_title), error.getMessage(), mActivity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.getSupportFragmentManager().popBackStack();
                        }
                    });
                }

                @Override
                public void onSuccess(DriveWernerApplication application, UserAgreement result) {
                    dismissProgressDialog();
                    // The result is stored before populateAgreement, which reads the field;
                    // onSaveInstanceState also saves it, so a recreated fragment skips the fetch.
                    agreement = result;
                    populateAgreement();
                }
            });

            // The progress dialog opens only after the request object is built; each callback
            // closes it.
            showProgressDialog();
            getAgreementRequest.send();
        } catch(JSONException error) {
            WLog.e(TAG, error.getMessage());
        }
    }

    /**
     * Values are set directly on fields rather than in arguments, so after recreation they come
     * back only through onSaveInstanceState and onCreate.
     */
    public static TwilioAgreementFragment newInstance(EnrollmentStatus enrollementStatus, String backToFragmentTag) {
        TwilioAgreementFragment frag = new TwilioAgreementFragment();
        frag.enrollmentStatus = enrollementStatus;
        frag.backToFragmentTag = backToFragmentTag;

        return frag;
    }

    /**
     * Runs both when the view is built and when the load returns; while agreement is still null
     * the text view is left untouched.
     */
    private void populateAgreement() {
        if(agreement != null) {
            tvAgreement.setText(agreement.getAgreement());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {
            agreement = savedInstanceState.getParcelable(KEY_AGREEMENT);
            enrollmentStatus = savedInstanceState.getParcelable(KEY_ENROLLMENT_STATUS);
        }

        // For example, after a rotation with the agreement already loaded, the restored value is
        // used and no network call is made.
        if(agreement == null) {
            getAgreement();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_twilio_agreement, container, false);
        setupToolbar(v, "Register Phone");

        tvAgreement = v.findViewById(R.id.tv_no_swipe_content);

        // The shared bt_right button from the layout is reused as the agree button and made
        // visible.
        btAgree = (Button) v.findViewById(R.id.bt_right);
        btAgree.setVisibility(View.VISIBLE);
        btAgree.setText(getString(R.string.agree));
        btAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptAgreement();
            }
        });

        // Fills the text right away when the agreement was restored or had already arrived.
        populateAgreement();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A load canceled while paused or stopped is started again.
        if(agreement == null && getAgreementRequest != null && getAgreementRequest.isCanceled()) {
            getAgreement();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelRequests();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null agreement is stored as null, which makes onCreate fetch again on recreation.
        outState.putParcelable(KEY_AGREEMENT, agreement);
        outState.putParcelable(KEY_ENROLLMENT_STATUS, enrollmentStatus);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels again on stop; the isCanceled checks make the second call skip requests already
        // canceled in onPause.
        cancelRequests();
    }
}
