/*
 * Lets a user already identified by LoginActivity choose a new password and sends it to the
 * change-password API. Tapping the confirm button shows a progress dialog, reads both fields into
 * mPassword and mPasswordConfirm, and checks them with PasswordUtils. If the check fails, the
 * dialog is dismissed and the criteria messages are shown. Otherwise callApi encrypts both values
 * with the username and sends the request. Each outcome of the request dismisses the progress
 * dialog, and on success a confirmation dialog's button clears the fragment back stack.
 */
package com.quanelio.drivewerner.fragment.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.LoginActivity;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.PasswordUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.account.ChangePasswordRequest;
import com.quanelio.drivewerner.security.SecurityUtils;
import com.quanelio.drivewerner.view.EditTextWithShowLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPasswordFragment extends BaseFragment {

    private static final String TAG = WLog.makeLogTag(NewPasswordFragment.class);

    private EditTextWithShowLayout etPassword;
    private EditTextWithShowLayout etPasswordConfirm;
    private Button button;

    /**
     * Holds the values last read from the fields by isPasswordValid; callApi reads these fields,
     * so it only sees fresh input when called after validation.
     */
    private String mPassword;
    private String mPasswordConfirm;

    /*---------------- Helper Methods -----------------*/

    /**
     * Calls the change password API.
     */
    private void callApi() {

        // The host must be LoginActivity, which supplies the username used both as the account in
        // the request and as input to the encryption.
        LoginActivity activity = (LoginActivity) getActivity();

        DriveWernerApplication mApp = (DriveWernerApplication) activity.getApplication();

        // Get user info.
        String username = activity.getUsername();
        // Both the password and its confirmation are passed through encryptPassword with the
        // username. The request carries these results rather than the text read from the fields.
        String encryptedPassword = SecurityUtils.encryptPassword(mPassword, username);
        String encryptedPasswordConfirm = SecurityUtils.encryptPassword(mPasswordConfirm,
                username);

        // Only JSONException from building the request is caught. It dismisses the progress dialog
        // and logs, leaving the user on this screen without a message.
        try {
            // Create change password request.
            new ChangePasswordRequest(
                    mApp,
                    username,
                    encryptedPassword,
                    encryptedPasswordConfirm,
                    new APIRequest.APIResponseListener<JSONObject>() {
                        @Override
                        public void onSuccess(DriveWernerApplication context, JSONObject response) {
                            dismissProgressDialog();

                            // Display success dialog and pop back stack.
                            AlertDialogUtils.showAlertMessage(
                                    getString(R.string.success),
                                    getString(R.string.password_changed_successfully),
                                    mActivity,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // popBackStack with id 0 and POP_BACK_STACK_INCLUSIVE
                                            // pops everything down to and including the first back
                                            // stack entry, which empties the back stack.
                                            mActivity.getSupportFragmentManager().popBackStack
                                                    (0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                        }
                                    });
                        }

                        @Override
                        public void onError(DriveWernerApplication context, VolleyError error) {
                            dismissProgressDialog();

                            //Show alert message for an error.
                            AlertDialogUtils.showAlertMessage("An error occurred",
                                    error.getMessage(), mActivity);
                        }
                    }).send();
        } catch (JSONException e) {
            dismissProgressDialog();

            WLog.e(TAG, "Error parsing JSON", e);
        }
    }

    /**
     * Initializes the view's variables and references.
     */
    private void initViews() {

        View view = getView();

        if (view != null) {

            etPassword = (EditTextWithShowLayout) view.findViewById(R.id.et_password);
            etPasswordConfirm = (EditTextWithShowLayout) view.findViewById(R.id.et_password_confirm);

            button = (Button) view.findViewById(R.id.btn_confirm_change_password);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The progress dialog is shown before validation. The failure branch dismisses
                    // it right away, while on the valid path the request callbacks or the
                    // JSONException handler dismiss it.
                    showProgressDialog();

                    // Check for valid password.
                    if (isPasswordValid()) {
                        callApi();
                    } else {
                        dismissProgressDialog();
                        AlertDialogUtils.showAlertMessage("Password does not meet criteria.",
                                PasswordUtils.getErrorMessages(), getActivity());
                    }
                }
            });
        }
    }

    /**
     * Checks for a password that matches the one entered and meets our criteria.
     * @return true if  passwords match and meet our criteria, false otherwise
     */
    private boolean isPasswordValid() {
        // The custom field's getText returns the string directly; both values are stored so
        // callApi can encrypt them after the check.
        mPassword = etPassword.getText();
        mPasswordConfirm = etPasswordConfirm.getText();
        return PasswordUtils.isValidPassword(mPassword, mPasswordConfirm);
    }

    /*---------------- Lifecycle Methods ---------------*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate layout.
        View view = inflater.inflate(R.layout.fragment_new_password, container, false);
        setupToolbar(view, getString(R.string.fragment_title_login_new_password));

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Views and the button listener are bound in onResume rather than onCreateView, so they
        // are looked up again each time the fragment comes back to the foreground.
        super.onResume();

        // Init views.
        initViews();
    }
}
