/*
 * Asks the signed-in user for their current password and checks it with the backend before opening
 * the change-password screen. onCreate takes the user profile from the hosting MainActivity, and
 * onCreateView binds the password field and Continue button. onResume attaches the tap handler,
 * which shows a progress dialog and calls validatePassword. validatePassword encrypts the typed
 * password using the user name, sends a request kept in a field, and on success pushes
 * ChangePasswordFragment. onPause cancels that request if it is still pending, and each outcome
 * (error, success or JSONException) dismisses the progress dialog.
 */
package com.quanelio.drivewerner.fragment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.FragmentUtils;
import com.quanelio.drivewerner.helper.KeyboardHelper;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.GenericSuccessResponse;
import com.quanelio.drivewerner.network.api.account.ValidatePasswordRequest;
import com.quanelio.drivewerner.security.SecurityUtils;
import com.quanelio.drivewerner.view.EditTextWithShowLayout;

import org.json.JSONException;

/**
 * Represents the current password view.
 *
 */
public class CurrentPasswordFragment extends BaseFragment {

    private static final String TAG = WLog.makeLogTag(CurrentPasswordFragment.class);

    private Button btContinue;

    private EditTextWithShowLayout etCurrentPassword;

    /**
     * Taken from the host in onCreate; a host that is not a MainActivity throws ClassCastException
     * here.
     */
    private UserProfile userProfile;

    /**
     * Kept so onPause can cancel it; null until the first Continue tap, and replaced by each later
     * tap.
     */
    private APIRequest validatePasswordRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userProfile = ((MainActivity)mActivity).getCurrentUserProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.fragment_profile_current_password, null, false);

        // Setup the toolbar
        setupToolbar(view, getString(R.string.fragment_title_profile_change_password));

        etCurrentPassword = (EditTextWithShowLayout)view.findViewById(R.id.etCurrentPassword);
        btContinue = (Button)view.findViewById(R.id.btContinue);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancel any requests
        if(validatePasswordRequest != null && !validatePasswordRequest.isCanceled()) {
            validatePasswordRequest.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume, replacing the previous listener rather than adding another; the
        // dialog is shown first because every path through validatePassword dismisses it.
        btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the progress dialog
                showProgressDialog();

                // Validate the password
                validatePassword();
            }
        });
    }

    @Override
    public void onStop() {
        // Only delegates to the base class.
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Called once the view exists, so the password field is present when the keyboard opens
        // for it.
        KeyboardHelper.INSTANCE.show(mActivity, etCurrentPassword);
    }

    /**
     * Validates the password with the backend
     */
    private void validatePassword() {
        // Encrypt the current password
        String encryptedCurrentPassword = SecurityUtils.encryptPassword(etCurrentPassword.getText(), userProfile.getUserName());

        // Make an API call to validate the password
        try {
            // Both the encrypted password and the user name go to the backend; the user name is
            // also a second input to encryptPassword.
            validatePasswordRequest = new ValidatePasswordRequest(mApplication,
                    encryptedCurrentPassword,
                    userProfile.getUserName(),
                    new APIRequest.APIResponseListener<GenericSuccessResponse>() {
                        @Override
                        public void onError(DriveWernerApplication application, VolleyError error) {
                            // Dismiss the progress dialog
                            dismissProgressDialog();

                            // The Volley error's own message is shown under the generic error
                            // title.
                            AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), error.getMessage(), mActivity);
                        }

                        @Override
                        public void onSuccess(DriveWernerApplication application, GenericSuccessResponse response) {
                            // Dismiss the progress dialog
                            dismissProgressDialog();

                            // On success, the change-password screen takes this one's place.
                            FragmentUtils.getInstance().pushFragment(
                                    mActivity.getSupportFragmentManager(),
                                    R.id.flMainContent,
                                    CurrentPasswordFragment.this,
                                    new ChangePasswordFragment());
                        }
                    });

            // Reached only if building the request did not throw; a JSONException skips sending
            // and goes to the catch block.
            validatePasswordRequest.send();
        } catch (JSONException e) {
            // Dismiss the progress dialog
            dismissProgressDialog();

            // The exception message is shown to the user and also logged with its stack trace.
            AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), e.getMessage(), mActivity);

            WLog.e(TAG, "Error parsing JSON", e);
        }
    }

}
