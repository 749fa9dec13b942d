/*
 * Collects and checks a new password, registers the account with it, and then continues login
 * after the user accepts the user agreement. The layout's next button is hidden, so the toolbar
 * save button is the only way to submit. On save, isPasswordValid stores both entries in fields
 * and checks them with PasswordUtils. If they pass, callRegisterAPI copies them into rObject and
 * sends a RegisterRequest. A successful reply saves the profile and opens the agreement dialog.
 * The dialog's accept button then hands the username, password and token to LoginActivity. rObject
 * must be set before save is tapped, because it is read and written without a null check.
 */
package com.quanelio.drivewerner.fragment.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.activity.LoginActivity;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.helper.AlertDialogHelper;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.AndroidUtils;
import com.quanelio.drivewerner.helper.PasswordUtils;
import com.quanelio.drivewerner.helper.ViewUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.helper.WernerUtils;
import com.quanelio.drivewerner.helper.trackers.AccountTracker;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.model.register.RegisterRequestObject;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.account.LoginResponse;
import com.quanelio.drivewerner.network.api.account.RegisterRequest;
import com.quanelio.drivewerner.view.EditTextWithShowLayout;

import java.util.Map;

import org.json.JSONException;

/**
 * Checks that the user entered password is valid for the password policy,
 * then submits it to the API to create the user.
 * Once successful, continues with the login flow.
 */
public class RegisterNewPasswordFragment extends BaseFragment {
    private static final String TAG = WLog.makeLogTag(RegisterNewPasswordFragment.class);
    /**
     * Set by whoever creates this fragment; callRegisterAPI writes both password fields into it
     * and the agreement dialog reads the username from it.
     */
    public RegisterRequestObject rObject;
    private EditTextWithShowLayout etPassword;
    private EditTextWithShowLayout etPasswordConfirm;
    private Button saveButton;
    /**
     * Set only by isPasswordValid, then reused as the request password and as the password handed
     * to LoginActivity after the agreement is accepted.
     */
    private String mPassword;
    private String mPasswordConfirm;
    /**
     * Stored on a successful reply so the agreement dialog's accept button can pass its token to
     * LoginActivity.
     */
    private LoginResponse loginResponse;

    /**
     * Initializes the views on this screen and sets up the toolbar
     * save button that submits the new password.
     */
    private void initViews() {
        View view = getView();
        if (view != null) {
            etPassword = (EditTextWithShowLayout)
                    view.findViewById(R.id.et_register_password);
            etPasswordConfirm = (EditTextWithShowLayout)
                    view.findViewById(R.id.et_register_password_confirm);
            View nextButton = view.findViewById(R.id.button_next);
            // Hiding the layout's own next button leaves the toolbar save button as the single
            // submit control.
            nextButton.setVisibility(View.GONE);

            // mToolbar comes from setupToolbar in onCreateView; a toolbar without this button
            // leaves the screen with no submit action, which the null check tolerates.
            saveButton = (Button) mToolbar.findViewById(R.id.save_button);

            if (saveButton != null) {
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setText(getString(R.string.save));
                saveButton.setContentDescription(getString(R.string.content_desc_save_password));
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isPasswordValid()) {
                            callRegisterAPI();
                        } else {
                            dismissProgressDialog();
                            // The dialog body is whatever PasswordUtils.getErrorMessages returns,
                            // shown under a fixed title.
                            AlertDialogUtils.showAlertMessage("Password does not meet criteria.", PasswordUtils.getErrorMessages(), getActivity());
                        }
                    }
                });
            }
        }
    }

    /**
     * Reading the fields is a side effect that callRegisterAPI depends on, so this check must run
     * first on every save.
     */
    private boolean isPasswordValid() {
        mPassword = etPassword.getText();
        mPasswordConfirm = etPasswordConfirm.getText();
        return PasswordUtils.isValidPassword(mPassword, mPasswordConfirm);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_new_password, container, false);
        setupToolbar(view, getString(R.string.fragment_title_login_new_password));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after onCreateView has made getView non-null, and replaces the
        // save listener each time.
        initViews();
    }

    /**
     * Api used to submit RegisterRequest.
     *
     */
    private void callRegisterAPI() {
        // The host activity must be a LoginActivity, or this cast throws.
        DriveWernerApplication application = (DriveWernerApplication) ((LoginActivity) getActivity()).getApplication();
        rObject.setPassword(mPassword);
        rObject.setConfirmPassword(mPasswordConfirm);
        // The progress dialog is dismissed on every outcome: the error callback, the success
        // callback and the JSONException catch.
        showProgressDialog();
        try {
            RegisterRequest registerRequest = new RegisterRequest(application, rObject, new APIRequest.APIResponseListener<Map<String, Object>>() {
                @Override
                public void onError(DriveWernerApplication application, VolleyError error) {
                    dismissProgressDialog();
                    AlertDialogUtils.showAlertMessage("An error occurred", error.getMessage(), mActivity);
                }

                @Override
                public void onSuccess(DriveWernerApplication application, Map<String, Object> response) {
                    dismissProgressDialog();
                    // The reply map carries the session under "session" and the user profile under
                    // "profile".
                    loginResponse = (LoginResponse) response.get("session");
                    // A reply can reach onSuccess yet report failure in the session; then its
                    // message is shown and no profile is saved.
                    if (loginResponse.isSuccess()) {
                        AndroidUtils.setPreference("PREF_LOGIN_REMEMBER_ME", true, mActivity);
                        UserProfile userProfile = (UserProfile) response.get("profile");
                        ((LoginActivity) mActivity).saveUserProfile(userProfile);
                        AccountTracker.getInstance().trackCreateAccount(userProfile.getUserName());
                        // The user agreement is reached only after the account exists and the
                        // profile has been saved on the activity.
                        showEula();
                    } else {
                        AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), loginResponse.getMessage(), mActivity);
                    }
                }
            });

            registerRequest.send();
        } catch (JSONException e) {
            dismissProgressDialog();
            WLog.e(TAG, "Error parsing JSON", e);
        }
    }

    /**
     * Helper method that's used to show the End User License Agreement
     * for the application. If the user opts in to this, then we are
     * able to start the main part of this application.
     */
    private void showEula() {
        // Inflated with no parent because the view becomes the content of the dialog built on the
        // next line.
        final View dialogView = mActivity.getLayoutInflater().inflate(R.layout.dialog_eula, null);
        final AlertDialog dialog = AlertDialogHelper.INSTANCE.createDialog(dialogView, mActivity, getString(R.string.user_agreement));

        View yesButton = dialogView.findViewById(R.id.positive_button);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting passes the credentials and session token to LoginActivity before it
                // starts the main activity.
                dialog.dismiss();
                ViewUtils.hideSoftKeyboard(mActivity);
                ((LoginActivity) mActivity).setUsername(rObject.getUsername());
                ((LoginActivity) mActivity).setPassword(mPassword);
                ((LoginActivity) mActivity).setToken(loginResponse.getToken());
                ((LoginActivity) mActivity).showMainActivity();
                // Records the saved profile's identity id in the static WernerUtils.transfloUser
                // before calling transFloRegister with the default recipient.
                WernerUtils.transfloUser = ((LoginActivity) mActivity).getUserProfile().getIdentityId();
                WernerUtils.transFloRegister(((LoginActivity) mActivity), WernerUtils.DEFAULT_RECIPIENT);
            }
        });
        View noButton = dialogView.findViewById(R.id.negative_button);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining only closes the dialog; the account is already created and the profile
                // saved, so pressing save again sends a new registration.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
