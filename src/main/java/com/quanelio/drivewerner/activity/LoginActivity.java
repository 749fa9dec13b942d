/*
 * Login screen that either resumes a remembered session or shows the login fragment. onCreate
 * starts a version check, restores any previous session and, for an authenticated user with
 * remember-me set, goes straight to MainActivity; a demo user is first returned to normal mode.
 * Otherwise the LoginFragment is shown, with any logout message from the intent. The fragments
 * fill in username, password and token through setters. getUserProfileFromApi then fetches the
 * profile and saves it, registers with TransFlo, and showMainActivity logs the credential in.
 * Requests are cancelled on pause and stop, and a pending profile fetch is sent again when
 * fragments resume.
 */
package com.quanelio.drivewerner.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.vellaria.transflodocscan.api.registration.PTCRegistrationListener;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.fragment.login.LoginFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.AndroidUtils;
import com.quanelio.drivewerner.helper.DateUtils;
import com.quanelio.drivewerner.helper.FragmentUtils;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.UserUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.helper.WernerUtils;
import com.quanelio.drivewerner.interfaces.UserHandler;
import com.quanelio.drivewerner.model.ChallengeQuestion;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.model.VersionStatus;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.account.LoginResponse;
import com.quanelio.drivewerner.network.api.profile.ProfileRequest;
import com.quanelio.drivewerner.network.api.summary.VersionCheckRequest;
import com.quanelio.drivewerner.security.Credential;

import java.sql.SQLException;

import org.json.JSONException;

/**
 * TransFlo registration results arrive through onRegistration and onError.
 */
public class LoginActivity extends BaseActivity implements PTCRegistrationListener {

    @SuppressWarnings("all")
    public static final String TAG = WLog.makeLogTag(LoginActivity.class);

    private FragmentManager fragmentManager;
    private LoginActivity mActivity;
    private DriveWernerApplication mApplication;
    private VersionCheckRequest versionCheckRequest;
    private APIRequest profileRequest;
    /**
     * Non-null only while a profile fetch started by getUserProfileFromApi has not answered;
     * onResumeFragments uses it to resend a cancelled fetch.
     */
    private APIRequest.APIResponseListener<UserProfile> pendingProfileListener;

    /**
     * Registered in onResumeFragments and unregistered in onPause, so broadcasts are only handled
     * while the screen is in the foreground.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent){
            handleBroadcasts(intent);
        }
    };

    private String username;
    private String password;
    private String token;
    private ChallengeQuestion challengeQuestion;
    /**
     * Unlike challengeQuestion, this one is not written to the saved instance state, so recreation
     * loses it.
     */
    private ChallengeQuestion cChallengeQuestion;
    public LoginResponse loginResponse;
    public boolean userHasChallengeQuestion;
    public UserProfile mUserProfile;
    public String recoveryLoginUsername;
    public boolean bypassLogin = false;

    /**
     * Called from both onPause and onStop; requests already cancelled are skipped.
     */
    private void cancelNetworkRequests() {
        if (profileRequest != null && !profileRequest.isCanceled()) {
            profileRequest.cancel();
        }
        if (versionCheckRequest != null && !versionCheckRequest.isCanceled()) {
            versionCheckRequest.cancel();
        }
    }

    private void handleBroadcasts(Intent intent) {
        // Only the version status alert is acted on; other actions fall through.
        switch (intent.getAction()) {
            case "VERSION_STATUS_ALERT":
                WernerUtils.handleVersionCheckBroadcast(this, 0);
                break;
        }
    }

    private void saveUserProfileToDatabase(UserProfile userProfile) {
        mApplication.getSessionManager().setCurrentUserProfile(userProfile, false);
    }

    /**
     * Each call builds a new ProfileRequest and replaces profileRequest, so cancelNetworkRequests
     * and onResumeFragments always see the latest one. A JSONException is only logged.
     */
    public void callProfileRequest(APIRequest.APIResponseListener<UserProfile> listener) {
        try {
            profileRequest = new ProfileRequest(mApplication, listener);
            profileRequest.send(token);
        } catch (JSONException e) {
            WLog.e(TAG, "Error parsing JSON", e);
        }
    }

    public String getPrefChallengeQuestionLabel() {
        // For username "driver1" this gives "challenge_question_driver1".
        return "challenge_question_" + username;
    }

    public ChallengeQuestion getRegisterChallengeQuestion() {
        return this.cChallengeQuestion;
    }

    public String getToken() {
        return token;
    }

    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    public void getUserProfileFromApi() {
        // The progress dialog stays up until one of the callbacks below dismisses it.
        showDialog();
        pendingProfileListener = new APIRequest.APIResponseListener<UserProfile>() {
            @Override
            public void onError(DriveWernerApplication application, final VolleyError e) {
                // Cleared first so onResumeFragments will not resend a request that has already
                // answered.
                pendingProfileListener = null;
                // A result arriving after the activity started finishing is dropped without
                // touching the UI.
                if (isFinishing()) return;

                dismissDialog();
                AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), e.getMessage(), mActivity);
                WLog.e(TAG, "Error creating UserProfile request", e);
            }
            @Override
            public void onSuccess(DriveWernerApplication application, UserProfile userProfile) {
                pendingProfileListener = null;
                if (isFinishing()) return;

                dismissDialog();
                // Must run before the next line, which reads the identity id from mUserProfile set
                // here.
                saveUserProfile(userProfile);
                WernerUtils.transfloUser = mUserProfile.getIdentityId();
                WernerUtils.transFloRegister(mActivity, WernerUtils.DEFAULT_RECIPIENT);
                showMainActivity();
            }
        };
        callProfileRequest(pendingProfileListener);
    }

    public String getUsername() {
        return username;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Restores the fields saved by onSaveInstanceState, using the same keys.
        if (savedInstanceState != null) {
            challengeQuestion = savedInstanceState.getParcelable("challenge_question");
            username = savedInstanceState.getString("username");
            password = savedInstanceState.getString("password");
            token = savedInstanceState.getString("token");
            loginResponse = savedInstanceState.getParcelable("login_response");
            userHasChallengeQuestion = savedInstanceState.getBoolean("user_has_challenge_question");
            mUserProfile = savedInstanceState.getParcelable("user_profile");
            recoveryLoginUsername = savedInstanceState.getString("recovery_username");
        }

        // Instance of the activity class
        mActivity = LoginActivity.this;
        mApplication = (DriveWernerApplication) getApplication();

        fragmentManager = getSupportFragmentManager();

        // A failed check stores a default VersionStatus on the application; a successful one is
        // passed to the version handler.
        versionCheckRequest = new VersionCheckRequest(mApplication, new APIRequest.APIResponseListener<VersionStatus>() {
            @Override
            public void onError(DriveWernerApplication application, VolleyError error) {
                application.setVersionStatus(new VersionStatus());
            }
            @Override
            public void onSuccess(DriveWernerApplication application, VersionStatus response) {
                WernerUtils.handleVersionCheckBroadcast(application, response);
            }
        });
        versionCheckRequest.send();

        try {
            // Asks the session manager to resume an earlier session only when no credential is
            // loaded; a database error is logged and startup goes on.
            if (mApplication.getSessionManager().getCredential() == null) {
                mApplication.getSessionManager().resumePreviousSession();
            }
        } catch (SQLException e) {
            WLog.e(TAG, "SQLException", e);
        }

        boolean remember = AndroidUtils.getPreferenceBoolean("PREF_LOGIN_REMEMBER_ME", this);

        // Skipping the login screen needs both an authenticated session and the remember-me
        // preference.
        if (mApplication.isUserAuthenticated() && remember) {

            try {
                UserProfile user = mApplication.getSessionManager().getCurrentUser();
                // With no stored user, onCreate returns here without pushing a fragment or
                // starting another screen.
                if (user == null) {
                    return;
                }
                // A demo user is switched back to normal mode, and MainActivity starts only from
                // onDemoModeExited; the other two callbacks do nothing.
                if (UserUtils.isDemo(user.getUserName())) {
                    UserUtils.returnToNormalMode(mApplication, new UserHandler() {
                        @Override
                        public void onDemoModeEnterFail(String error) {

                        }

                        @Override
                        public void onDemoModeEntered(LoginResponse login, String message) {

                        }

                        @Override
                        public void onDemoModeExited(UserProfile user) {
                            // CLEAR_TOP together with finish removes this screen, so Back does not
                            // come back to login.
                            mApplication.getSessionManager().setCurrentUserProfile(user, false);
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                }else{
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            } catch (SQLException e) {
                AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title), "Failed to return to normal mode, please try again or logout.", this);
                WLog.e(TAG, "Couldn't return to normal mode");
            }
        } else {
                // The logout message is taken from the extras and removed from that extras bundle.
                Bundle bundle = getIntent().getExtras();
                String logoutAlertMessage = "";



                if (bundle != null) {
                    logoutAlertMessage = bundle.getString("ATTR_LOGOUT_MESSAGE");
                    bundle.remove("ATTR_LOGOUT_MESSAGE");
                }

                // If the current saved instance state is null then show the fragment
                if (savedInstanceState == null) {

                    try {
                        // Display the login page
                        Fragment fragment = new LoginFragment();
                        if (!StringUtils.isNullOrEmpty(logoutAlertMessage)) {
                            ((LoginFragment) fragment).setAlertMessage(logoutAlertMessage);
                        }
                        FragmentUtils.getInstance().pushFragment(fragmentManager, R.id.flMainContainer, null, fragment, false);
                    } catch (IllegalStateException e) {
                        WLog.e(TAG, "Illegal State Exception", e);
                    }

                }
        }

    }

    @Override
    public void onError(Throwable e) {
        WLog.e(TAG, "onError: " + e.getMessage());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar Up button steps back one fragment instead of leaving the activity.
            case android.R.id.home:
                getSupportFragmentManager().popBackStack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is logged here.
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            WLog.e(TAG, e.getMessage(), e);
        }
        cancelNetworkRequests();
    }

    @Override
    public void onRegistration() {
        WLog.i(TAG, "onRegistered: successfully registered TransFlo");
    }

    @Override
    protected void onResumeFragments() {
        // Registered here to pair with the unregister in onPause.
        IntentFilter filter = new IntentFilter();
        filter.addAction("VERSION_STATUS_ALERT");
        registerReceiver(receiver, filter);

        // A fetch cancelled by onPause or onStop is resent with the same listener. The dialog is
        // shown again because onPause dismissed it.
        if (pendingProfileListener != null && profileRequest != null && profileRequest.isCanceled()) {
            showDialog();
            callProfileRequest(pendingProfileListener);
        }

        super.onResumeFragments();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read back in onCreate.
        outState.putParcelable("challenge_question", challengeQuestion);
        outState.putString("username", username);
        outState.putString("password", password);
        outState.putString("token", token);
        outState.putParcelable("login_response", loginResponse);
        outState.putBoolean("user_has_challenge_question", userHasChallengeQuestion);
        outState.putParcelable("user_profile", mUserProfile);
        outState.putString("recovery_username", recoveryLoginUsername);
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelNetworkRequests();
    }

    public void saveUserProfile(UserProfile userProfile) {
        // Keeps the in-memory copy and the session manager's current user in step.
        mUserProfile = userProfile;
        saveUserProfileToDatabase(userProfile);
    }

    public void setChallengeQuestion(ChallengeQuestion question) {
        challengeQuestion = question;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    // Marks the specified preference at the given label as the time right now, stored as a GMT date time string
    public void setPrefMarkAsGmtTime(String preferenceLabel) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.putString(preferenceLabel, DateUtils.INSTANCE.getGmtDateTime());
        editor.apply();

    }

    public void setRegisterChallengeQuestion(ChallengeQuestion registerChallengeQuestion) {
        this.cChallengeQuestion = registerChallengeQuestion;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void showMainActivity() {

        try {
            // If saving the credential fails with a SQLException, an alert is shown and the user
            // stays on this screen.
            // keeps the SQLException handler below reachable for the compiler
            if (false) {
                throw (SQLException) null;
            }
            // The credential is built from whatever the setters stored; any value never set is
            // passed as null.
            mApplication.getSessionManager().login(new Credential(username, password, token));

            // CLEAR_TOP and finish keep the login screen out of the back stack once MainActivity
            // opens.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        } catch (SQLException e) {
            WLog.e(TAG, "Error saving credential", e);
            AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title),
                    "Could not access the database", this);
        }
    }
}
