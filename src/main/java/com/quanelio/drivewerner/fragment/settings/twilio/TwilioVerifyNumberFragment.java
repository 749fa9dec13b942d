/*
 * Asks for the code texted to the chosen phone and posts it for verification. On success it pops
 * the back stack to the entry recorded under backToFragmentTag. The resend button asks the server
 * to send the text again and leaves the screen as it is. enrollmentStatus and selectedPhone come
 * from newInstance or the saved bundle, and selectedPhone supplies the number shown in the
 * message. On pause and on stop it hides the keyboard and cancels both requests.
 */
package com.quanelio.drivewerner.fragment.settings.twilio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.notification.EnrollmentStatus;
import com.quanelio.drivewerner.model.profile.ProfilePhone;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.notification.NotificationPostRetryTextVerificationRequest;
import com.quanelio.drivewerner.network.api.notification.NotificationPostVerifyPinRequest;

import org.json.JSONException;

public class TwilioVerifyNumberFragment extends BaseFragment {

    private static final String TAG = WLog.makeLogTag(TwilioVerifyNumberFragment.class);

    /**
     * Only passed through newInstance and the saved bundle; nothing else here reads it.
     */
    EnrollmentStatus enrollmentStatus;
    ProfilePhone selectedPhone;
    /**
     * Fetched in onCreateView and used by onPause and onStop to hide the keyboard.
     */
    private InputMethodManager inputMethodManager;

    Button bResendPin;
    EditText etPin;

    NotificationPostRetryTextVerificationRequest postRetryTextVerificationRequest;
    NotificationPostVerifyPinRequest postVerifyPinRequest;

    public TwilioVerifyNumberFragment() {
        super();
    }

    /**
     * Skips requests not yet built or already canceled, so the calls from both onPause and onStop
     * only cancel each request once.
     */
    private void cancelRequests() {
        if(postRetryTextVerificationRequest != null && !postRetryTextVerificationRequest.isCanceled()) {
            postRetryTextVerificationRequest.cancel();
        }

        if(postVerifyPinRequest != null && !postVerifyPinRequest.isCanceled()) {
            postVerifyPinRequest.cancel();
        }
    }

    public static TwilioVerifyNumberFragment newInstance(EnrollmentStatus enrollmentStatus, ProfilePhone selectedPhone, String backToFragmentTag) {
        TwilioVerifyNumberFragment frag = new TwilioVerifyNumberFragment();
        frag.enrollmentStatus = enrollmentStatus;
        frag.selectedPhone = selectedPhone;
        frag.backToFragmentTag = backToFragmentTag;
        return frag;
    }

    /**
     * onSuccess only closes the progress dialog; the user stays here to enter the new code.
     */
    private void postRetryTextVerification() {
        try {
            postRetryTextVerificationRequest = new NotificationPostRetryTextVerificationRequest(mApplication, new APIRequest.APIResponseListener<String>() {
                @Override
                public void onError(DriveWernerApplication application, VolleyError error) {
                    dismissProgressDialog();
                    AlertDialogUtils.showAlertMessage(TwilioVerifyNumberFragment.this.getString(R.string.generic_error_title), error.getMessage(), mActivity);
                }

                @Override
                public void onSuccess(DriveWernerApplication application, String result) {
                    dismissProgressDialog();
                }
            });

            showProgressDialog();
            postRetryTextVerificationRequest.send();
        } catch(JSONException error) {
            WLog.e(TAG, error.getMessage());
        }
    }

    private void postVerifyPin() {
        try {
            // Sends the PIN exactly as typed; the click handler has already rejected an empty
            // field.
            postVerifyPinRequest = new NotificationPostVerifyPinRequest(mApplication, etPin.getText().toString(), new APIRequest.APIResponseListener<String>() {
                @Override
                public void onError(DriveWernerApplication application, VolleyError error) {
                    dismissProgressDialog();
                    AlertDialogUtils.showAlertMessage(TwilioVerifyNumberFragment.this.getString(R.string.generic_error_title), error.getMessage(), mActivity);
                }

                @Override
                public void onSuccess(DriveWernerApplication application, String result) {
                    dismissProgressDialog();
                    // Flag 0 pops every entry above the one named by backToFragmentTag and leaves
                    // that entry itself on the stack.
                    mActivity.getSupportFragmentManager().popBackStack(backToFragmentTag, 0);
                }
            });

            showProgressDialog();
            postVerifyPinRequest.send();
        } catch(JSONException error) {
            WLog.e(TAG, error.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {
            // These string keys must match the ones written in onSaveInstanceState.
            enrollmentStatus = savedInstanceState.getParcelable("enrollment_status");
            selectedPhone = savedInstanceState.getParcelable("selected_phone");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_twilio_number_verification, container, false);
        setupToolbar(v, "Code Verification");

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // bt_right is looked up inside ll_resend_button, so it resolves to the button within that
        // container.
        bResendPin = (Button)v.findViewById(R.id.ll_resend_button).findViewById(R.id.bt_right);
        bResendPin.setVisibility(View.VISIBLE);
        bResendPin.setText("Resend Code");
        bResendPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postRetryTextVerification();
            }
        });

        TextView tvMessage = (TextView) v.findViewById(R.id.tv_verification_code_message);
        // selectedPhone must be set at this point, because its formatted number is read to build
        // the message.
        tvMessage.setText("A 4-digit code has been sent to " + selectedPhone.getFormattedNumber() + ". Enter the code below to continue.");

        etPin = (EditText) v.findViewById(R.id.et_enter_verification_code);

        View bVerify = v.findViewById(R.id.bt_next);
        bVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; a short entry such as "12" is still sent to the
                // server.
                if(StringUtils.isNullOrEmpty(etPin.getText().toString())) {
                    AlertDialogUtils.showAlertMessage("Please enter a 4-digit code to proceed.", mActivity);
                } else {
                    postVerifyPin();
                }
            }
        });

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the fragment's root view token to close the keyboard before the requests are
        // canceled.
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        cancelRequests();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("enrollment_status", enrollmentStatus);
        outState.putParcelable("selected_phone", selectedPhone);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Repeats the keyboard hiding and cancellation on stop, the same as in onPause.
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        cancelRequests();
    }
}
