/*
 * MainActivity hosts the signed-in app's main screen in one content frame, setting up the toolbar,
 * the navigation drawer and a receiver for in-app broadcasts before it checks the app version and
 * whether a user is signed in. A signed-in start loads the user profile, fetches routing types,
 * PIN status and, if it is not cached, the challenge question, then shows the home fragment. Back
 * and up navigation, deep links and the pay screen choice all act on whichever fragment sits in
 * that frame, and some of them first show a confirmation dialog. The current profile, the PIN flag
 * and the in-flight requests are shared across these paths, and requests still running are
 * cancelled when the screen pauses or stops.
 */
package com.quanelio.drivewerner.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.adapter.TripEnvelopeFragmentPagerAdapter;
import com.quanelio.drivewerner.fragment.BaseFragment;
import com.quanelio.drivewerner.fragment.HomeFragment;
import com.quanelio.drivewerner.fragment.inspection.InspectionFragment;
import com.quanelio.drivewerner.fragment.loads.trip_envelope.TripEnvelopeFragment;
import com.quanelio.drivewerner.fragment.messages.MessagesComposeFragment;
import com.quanelio.drivewerner.fragment.messages.MessagesFragment;
import com.quanelio.drivewerner.fragment.payroll.PayRollFragment;
import com.quanelio.drivewerner.fragment.profile.ChallengeQuestionFragment;
import com.quanelio.drivewerner.fragment.profile.CurrentPasswordFragment;
import com.quanelio.drivewerner.fragment.profile.PinViewFragment;
import com.quanelio.drivewerner.helper.AlertDialogUtils;
import com.quanelio.drivewerner.helper.AndroidUtils;
import com.quanelio.drivewerner.helper.FragmentUtils;
import com.quanelio.drivewerner.helper.IntentHelper;
import com.quanelio.drivewerner.helper.LocationUtils;
import com.quanelio.drivewerner.helper.NavigationDrawer;
import com.quanelio.drivewerner.helper.PermissionUtil;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.UserUtils;
import com.quanelio.drivewerner.helper.ViewUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.helper.WernerUtils;
import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils;
import com.quanelio.drivewerner.interfaces.GenericApiHandler;
import com.quanelio.drivewerner.interfaces.UserHandler;
import com.quanelio.drivewerner.model.ChallengeQuestion;
import com.quanelio.drivewerner.model.Configuration;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.model.UserType;
import com.quanelio.drivewerner.model.VersionStatus;
import com.quanelio.drivewerner.model.analytics.Event;
import com.quanelio.drivewerner.model.messages.MessagePoc;
import com.quanelio.drivewerner.model.placement.WaitListAccount;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.account.ChallengeQuestionRequest;
import com.quanelio.drivewerner.network.api.account.LoginResponse;
import com.quanelio.drivewerner.network.api.message.PocsRequest;
import com.quanelio.drivewerner.network.api.notification.NotificationPostAssociateRequest;
import com.quanelio.drivewerner.network.api.notification.NotificationPostRegisterRequest;
import com.quanelio.drivewerner.network.api.profile.HasPinRequest;
import com.quanelio.drivewerner.network.api.profile.ProfileRequest;
import com.quanelio.drivewerner.network.api.profile.SecurityPinResponse;
import com.quanelio.drivewerner.network.api.summary.VersionCheckRequest;
import com.quanelio.drivewerner.network.helper.NotificationHelper;
import com.quanelio.drivewerner.repository.configuration.ConfigurationRepository;
import com.quanelio.drivewerner.security.Credential;
import com.quanelio.drivewerner.view.WDrawerLayout;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Also acts as the UserHandler callback target, so demo mode entry and exit results come back here
 * and swap the signed-in identity in place.
 */
public class MainActivity extends BaseActivity implements UserHandler {

    public static final String TAG = WLog.makeLogTag(MainActivity.class);

    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Self reference used by anonymous listeners and by pushFragment, set in onCreate before any
     * request is created.
     */
    private MainActivity mActivity;

    /**
     * Filled lazily by getMApplication; onCreate calls that getter before anything else reads this
     * field, so later direct reads see a non-null value.
     */
    private DriveWernerApplication mApplication;
    /**
     * Demo mode banner, shown or hidden by switchDemoModeUI; it must be looked up in onCreate
     * before the demo check there uses it.
     */
    TextView demoTopBar;
    public ConfigurationRepository configurationRepo;
    public Configuration configuration;

    NotificationPostRegisterRequest notificationPostRegisterRequest;
    NotificationPostAssociateRequest notificationPostAssociateRequest;

    /**
     * Profile of the signed-in user, restored from saved state or loaded through the session
     * manager, and replaced on demo mode entry and exit.
     */
    private UserProfile currentUserProfile;

    private NavigationDrawer mNavigationDrawer;

    private Toolbar mToolbar;

    private APIRequest routingTypesRequest;
    /**
     * Copy of the application's cached challenge question taken in onCreate; a fetch started in
     * setupUI stores its result on the application, not here.
     */
    private ChallengeQuestion challengeQuestion;
    private APIRequest challengeQuestionRequest;

    private HasPinRequest hasPinRequest;
    private VersionCheckRequest versionCheckRequest;
    /**
     * Result of the last successful has-pin call; a failed call leaves the previous value in
     * place.
     */
    private boolean hasPin;

    /**
     * Held only so other screens can pass the list between each other through the getter and
     * setter; nothing in this class reads it.
     */
    private List<WaitListAccount> requestPlacementAccounts;

    //Receiver of different broadcast messages
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBroadcasts(context, intent);
        }
    };

    private void callHasPinApi() {
        callHasPinApi(null);
    }

    /**
     * Asks the server whether the current user has a security PIN, using the profile's identity
     * id, so currentUserProfile must be non-null when this is called. On success the flag is
     * stored and the optional handler gets handleSuccess then handleBoth; on error it gets
     * handleFailure then handleBoth, so handleBoth always runs last on either path.
     */
    private void callHasPinApi(final GenericApiHandler apiHandler) {
        hasPinRequest = new HasPinRequest(getMApplication(),
                currentUserProfile.getIdentityId(),
                new APIRequest.APIResponseListener<SecurityPinResponse>() {

                    @Override
                    public void onError(DriveWernerApplication application, VolleyError error) {
                        WLog.e(TAG, "API_EVENT Error hasPin", error);
                        if (apiHandler != null) {
                            apiHandler.handleFailure();
                            apiHandler.handleBoth();
                        }
                    }

                    @Override
                    public void onSuccess(DriveWernerApplication application, SecurityPinResponse response) {
                        hasPin = response.isSuccess();
                        if (apiHandler != null) {
                            apiHandler.handleSuccess();
                            apiHandler.handleBoth();
                        }
                    }
                }
        );
        // The request is kept in a field so cancelRequests can stop it if the screen pauses before
        // the response arrives.
        hasPinRequest.send();
    }

    /**
     * Cancels request in API.
     * Prevents the API attempts to call a listener in case that the activity/fragment/dialog has been destroyed.
     *
     */
    private void cancelRequests() {
        // Each request is cancelled only if it exists and is still live, so calling this from both
        // onPause and onStop is harmless.
        if ((routingTypesRequest != null) && (!routingTypesRequest.isCanceled())) {
            routingTypesRequest.cancel();
        }
        if ((notificationPostRegisterRequest != null) && (!notificationPostRegisterRequest.isCanceled())) {
            notificationPostRegisterRequest.cancel();
        }
        if ((notificationPostAssociateRequest != null) && (!notificationPostAssociateRequest.isCanceled())) {
            notificationPostAssociateRequest.cancel();
        }
        if ((versionCheckRequest != null) && (!versionCheckRequest.isCanceled())) {
            versionCheckRequest.cancel();
        }

        if ((hasPinRequest != null) && (!hasPinRequest.isCanceled())) {
            hasPinRequest.cancel();
        }

    }

    /**
     * Fetches the challenge question for the current user name and caches it on the application
     * object; errors, including JSON errors while building the request, are only logged.
     */
    private void getChallengeQuestion(){

        try {
            challengeQuestionRequest = new ChallengeQuestionRequest(getMApplication(), currentUserProfile.getUserName(), new APIRequest.APIResponseListener<ChallengeQuestion>() {

                @Override
                public void onError(DriveWernerApplication application, VolleyError error) {
                    WLog.e(TAG, "Error getting challenge question", error);
                }

                @Override
                public void onSuccess(DriveWernerApplication application, ChallengeQuestion response) {
                    getMApplication().setChallengeQuestion(response);
                }
            });
            challengeQuestionRequest.send();
        } catch (JSONException exception) {
            WLog.e(TAG, "Error parsing JSON", exception);
        }
    }

    /**
     * Loads message routing types from the server; the successful list is written to the local
     * database, which in turn broadcasts so an open messages screen can refresh.
     */
    private void getRoutingTypesFromApi() {

        try {
            routingTypesRequest = new PocsRequest(getMApplication(), new APIRequest.APIResponseListener<List<MessagePoc>>() {

                @Override
                public void onError(DriveWernerApplication application, VolleyError error) {
                    WLog.e(TAG, error.getMessage(), error);
                }

                @Override
                public void onSuccess(DriveWernerApplication application, List<MessagePoc> response) {
                    saveRoutingTypesToDatabase(response);
                }
            });
            routingTypesRequest.send();
        } catch (JSONException exception) {
            WLog.e(TAG, exception.getMessage(), exception);
        }
    }

    /**
     * Handle broadcast from local managers
     *
     * @param context
     * @param intent
     */
    private void handleBroadcasts(Context context, Intent intent) {
        String action = intent.getAction();

        // The receiver's filter in setupUI admits only these four actions, so the action string
        // here is never one outside the cases.
        switch (action) {
            case "AUTHENTICATION_FAILURE":
                // Session expiry is ignored while a password, challenge question or PIN screen is
                // showing, so a failed credential check on those screens does not end the session.
                if (isValidFragment()) {
                    getMApplication().sessionExpired();
                }
                break;
            case "USER_PROFILE_UPDATE_ACTION":
                // The profile is reloaded before the drawer refreshes so the drawer reads the
                // updated user.
                reloadUserProfile();
                mNavigationDrawer.refreshData();
                break;
            case "ROUTING_TYPES_ACTION":
                if (getCurrentFragment() instanceof MessagesFragment) {
                    ((MessagesFragment) getCurrentFragment()).refreshAdapter();
                }
                break;
            case "VERSION_STATUS_ALERT":
                // Passes the activity and a fixed value to the version helper to show the update
                // prompt that setupUI's version check asked for.
                WernerUtils.handleVersionCheckBroadcast(this, 1);
                break;
        }
    }

    /**
     * Only the presence of the key in the shared features map counts; a key mapped to false still
     * returns true.
     */
    public static boolean hasFeature(String key) {
        return Configuration.Companion.getFeatures().containsKey(key);
    }

    /**
     * Lets the current fragment veto the pop: a BaseFragment that returns false from handleBack
     * has dealt with the press itself. Any other fragment is always popped.
     */
    private void homeNavButtonPressed() {
        try {
            boolean pop = true;
            if (getCurrentFragment() instanceof BaseFragment) {
                pop = ((BaseFragment) getCurrentFragment()).handleBack();
            }
            if (pop) {
                getSupportFragmentManager().popBackStack();
            }
        } catch (IllegalStateException e) {
            // popBackStack throws IllegalStateException when called after the activity state has
            // been saved, so the press is only logged in that case.
            WLog.e(TAG, "Error pop from back stack ", e);
        }

    }

    /**
     * Check if the current fragment in execution is a valid one for the broadcasts to work
     *
     * @return
     */
    private boolean isValidFragment() {

        // Returns false when a password, challenge question or PIN fragment is on screen and true
        // for any other fragment, including none.
        if (getCurrentFragment() instanceof CurrentPasswordFragment) {
            return false;
        }

        if (getCurrentFragment() instanceof ChallengeQuestionFragment) {
            return false;
        }

        return !(getCurrentFragment() instanceof PinViewFragment);

    }

    /**
     * Reads the signed-in user from the session manager. A database error shows an alert and
     * leaves the previous value in place.
     */
    private void reloadUserProfile() {
        try {
            currentUserProfile = getMApplication().getSessionManager().getCurrentUser();
        } catch (SQLException e) {
            AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title),
                    "Failed to retrieve user information.", this);
            WLog.e(TAG, "Error reloading user profile", e);
        }

        //A user is required to redefine activity
        if (currentUserProfile == null) {
            getMApplication().logout();
        }
    }

    /**
     * Relaunches this activity with CLEAR_TOP so the screen is rebuilt for a newly swapped user
     * instead of stacking a second copy.
     */
    private void restartActivity() {
        Intent intent = new Intent(mActivity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Save the returned routing types from the server
     *
     * @param messagePocies
     */
    private void saveRoutingTypesToDatabase(List<MessagePoc> messagePocies) {
        try {
            // Replaces the whole routing type table: dropping and recreating it means entries the
            // server no longer returns do not linger.
            Dao dao = getMApplication().getDAOConnection().getDAO(MessagePoc.class);

            //Clean table before saving
            TableUtils.dropTable(dao.getConnectionSource(), MessagePoc.class, true);
            TableUtils.createTableIfNotExists(dao.getConnectionSource(), MessagePoc.class);
            // A broadcast is sent once per saved row, so an empty list saves nothing and sends no
            // refresh broadcast.
            for (MessagePoc messagePoc : messagePocies) {
                dao.createOrUpdate(messagePoc);
                Intent intent = new Intent();
                intent.setAction("ROUTING_TYPES_ACTION");
                sendBroadcast(intent);
            }
        } catch (SQLException e) {
            WLog.e(TAG, "Error accessing database", e);
        }
    }

    /**
     * Setup tool bar for the activity
     *
     */
    private void setupToolbar() {
        // Must run before setupNavigationDrawer, because the drawer toggle is built from mToolbar
        // and would get null otherwise.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);

            // Show menu icon
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }
    }

    /**
     * Needs the navigation drawer to exist already, since both this method and the receiver it
     * registers call mNavigationDrawer.refreshData.
     */
    private void setupUI(Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AUTHENTICATION_FAILURE");
        intentFilter.addAction("USER_PROFILE_UPDATE_ACTION");
        intentFilter.addAction("ROUTING_TYPES_ACTION");
        intentFilter.addAction("VERSION_STATUS_ALERT");

        // From Android 13 a receiver registered at runtime must declare whether other apps may
        // send to it; NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }

        // The version check is sent before the sign-in check, so it runs even when the screen is
        // about to hand over to login. On error an empty status is stored on the application.
        versionCheckRequest = new VersionCheckRequest(getMApplication(), new APIRequest.APIResponseListener<VersionStatus>() {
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

        // With no signed-in user the login screen is started with CLEAR_TOP and this activity
        // finishes, so nothing below runs.
        if (!getMApplication().isUserAuthenticated()) {

            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        } else {
            currentUserProfile = getCurrentUserProfile();
            // A null profile here means reloadUserProfile has already started logout, so setup
            // stops.
            if (currentUserProfile == null) {
                return;
            }

            AnalyticsUtils.getInstance().setTrackingUserId(currentUserProfile.getUserName());
            mNavigationDrawer.refreshData();
            getRoutingTypesFromApi();
            callHasPinApi();

            if (challengeQuestion == null) {
                getChallengeQuestion();
            }

            // On recreation the fragment manager restores the previous fragments itself, so the
            // home fragment is pushed only on a fresh start.
            if (savedInstanceState == null) {
                FragmentUtils.getInstance().pushFragment(getSupportFragmentManager(), R.id.main_content_frame, null, new HomeFragment(), false);
            }
        }
    }

    /**
     * Wraps a dialog listener so the original click runs first and then a UX analytics event with
     * the given name and action is recorded.
     */
    public DialogInterface.OnClickListener addTracking(final String action,
                                                       final DialogInterface.OnClickListener onClickListener,
                                                       final String trackingName) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClickListener.onClick(dialog, which);

                Event trackEvent = new Event(trackingName, "UX", "");
                trackEvent.setAction(action);
                AnalyticsUtils.getInstance().trackEvent(trackEvent);
            }
        };
    }

    /**
     * Deletes the locally stored configuration
     *
     *
     */
    public void cleanTiles() {
        this.configurationRepo.deleteConfiguration();
    }

    /**
     * Lazy accessor: a null profile triggers one reload, which may log out and still return null.
     */
    public UserProfile getCurrentUserProfile() {

        if (currentUserProfile == null) {
            reloadUserProfile();
        }
        return currentUserProfile;
    }

    /**
     * Caches the application cast on first use so later calls avoid repeating it.
     */
    public DriveWernerApplication getMApplication() {
        if (mApplication == null) {
            mApplication = (DriveWernerApplication) getApplication();
        }
        return mApplication;
    }

    /*
    FIND BACKEND VALUES FOR USERS DEFINED ON CHANGING FRAGMENTS
     */

    public void getNextPayFragment() {
        showProgressDialog();
        callHasPinApi(
                new GenericApiHandler() {
                    @Override
                    public void handleSuccess() {
                        BaseFragment payNextFragment;
                        if (currentUserProfile.getUserType() == UserType.EMPLOYEE) {
                            payNextFragment = new PayRollFragment();
                        } else {
                            if (!hasPin() && !UserUtils.isDemo(currentUserProfile.getUserName())) {
                                payNextFragment = ChallengeQuestionFragment.Companion.newInstance(PinViewFragment.GotoPay.TRUE, ChallengeQuestionFragment.ActionType.VERIFY);
                            } else {
                                payNextFragment = PinViewFragment.Companion.newInstance(PinViewFragment.ActionType.VERIFY);
                            }
                        }
                        pushFragment(payNextFragment);
                    }

                    @Override
                    public void handleFailure() {
                        AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title),
                                "There was a problem connecting to the Payroll verification service.", MainActivity.this);
                    }

                    @Override
                    public void handleBoth() {
                        if ((getCurrentFragment() != null) && (getCurrentFragment() instanceof BaseFragment)) {
                            ((BaseFragment) getCurrentFragment()).dismissProgressDialog(true);
                        }
                    }
                }
        );
    }

    public List<WaitListAccount> getRequestPlacementAccounts() {
        return requestPlacementAccounts;
    }

    /**
     * Manage the deep linking
     */
    public void handleDeepLink() {
        if (deepLink != null) {

            BaseFragment[] fragments = FragmentUtils.getFragmentSequenceFromString(deepLink.getAction());

            // Every fragment but the last gets its progress dialog locked, since only the final
            // one is the screen the link points to; with fewer than two fragments the loop does
            // nothing.
            for( int i = 0; i < fragments.length - 1; i++){
                ( (BaseFragment)fragments[i]).progressDialogLocked = true;
            }

            // Link parameters go only to the last fragment, and only when the sequence is not
            // empty.
            if (fragments.length > 0 && deepLink.getParams() != null) {
                fragments[fragments.length - 1].setArguments(deepLink.getParams());

            }
            pushPathWithFragments(fragments);
            deepLink = null;
        }
    }

    public boolean hasPin() {
        return hasPin;
    }

    public void hideProgressDialog() {
        if ((getCurrentFragment() != null) && (getCurrentFragment() instanceof BaseFragment)) {
            ((BaseFragment) getCurrentFragment()).dismissProgressDialog();
        }
    }

    /**
     * Returns true when leaving the current screen needs no confirmation. Inspection and trip
     * envelope screens instead get a quit dialog whose confirm button runs the given listener, and
     * false is returned so the caller does not navigate now.
     */
    public boolean isAllowedToNavigate(DialogInterface.OnClickListener onClickListener) {
        String[] strings = {"", "", ""};
        if (getCurrentFragment() instanceof InspectionFragment) {
            strings[0] = getString(R.string.quit_inspection_title);
            strings[1] = getString(R.string.quit_inspection_message);
            strings[2] = getString(R.string.quit_inspection);
        } else if (getCurrentFragment() instanceof TripEnvelopeFragment) {
            strings[0] = getString(R.string.quit_trip_envelope_title);
            strings[1] = getString(R.string.quit_trip_envelope_message);
            strings[2] = getString(R.string.quit_trip_envelope);

            // For trip envelopes the tracking name comes from the current pager page, so the
            // cancel event records which step the user left from.
            String trackingName = TripEnvelopeFragmentPagerAdapter.getTrackingNameForPosition(((TripEnvelopeFragment) getCurrentFragment()).getCurrentPosition());

            onClickListener = addTracking("Cancel Trip Envelope Process", onClickListener, trackingName);
        }

        // The title slot is filled only in the two guarded branches, so it decides whether the
        // dialog is needed.
        boolean shouldMoveOn = StringUtils.isNullOrEmpty(strings[0]);
        if (!shouldMoveOn) {
            AlertDialogUtils.showAlertMessage(strings[0], strings[1], this, true, strings[2], onClickListener, null, null, true);
        }
        return shouldMoveOn;
    }

    @Override
    public void onBackPressed() {

        // With an empty back stack, the home screen asks before exiting; any other root screen is
        // replaced by the home fragment instead of closing the app.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if(getCurrentFragment() instanceof HomeFragment){

                WernerUtils.showExitConfirmationAlert(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.super.onBackPressed();
                    }
                });


            } else {
                FragmentUtils.getInstance().pushFragment(getSupportFragmentManager(), R.id.main_content_frame, null, new HomeFragment(), false);
            }
        } else if (isAllowedToNavigate(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.super.onBackPressed();
            }
        })) {
            if (!(getCurrentFragment() instanceof BaseFragment) || ((BaseFragment) getCurrentFragment()).handleBack()) {
                super.onBackPressed();
            }
        }
    }

    /*
    LIFE CYCLE METHODS
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        demoTopBar = findViewById(R.id.demo_topbar_layout);

        // Read once from the application; setupUI fetches it only when this is null.
        challengeQuestion = getMApplication().getChallengeQuestion();

        mActivity = this;

        configurationRepo = new ConfigurationRepository(getMApplication());

        // After recreation the profile and the feature flags are restored from the keys written in
        // onSaveInstanceState, so the shared features map is back before any screen checks it.
        if (savedInstanceState != null) {
            currentUserProfile = savedInstanceState.getParcelable("current_user_profile");
            //Sets features used by current user
            HashMap<String, Boolean> features = (HashMap<String, Boolean>) savedInstanceState.getSerializable("features");
            if (features != null) {
                Configuration.Companion.setFeatures(features);
            }
        }

        // Toolbar, then drawer, then setupUI: each step uses what the one before it created.
        setupToolbar();
        setupNavigationDrawer();

        String isRegistered = AndroidUtils.getPreferenceString("fcm_is_registered", this);
                String isAssociated = AndroidUtils.getPreferenceString("fcm_is_associated", this);

        // When the registration preference holds a value, the current push token is fetched and
        // posted, and the associate call follows only on completion and only if the association
        // preference is empty. Otherwise associate is posted alone if that preference is empty.
        if (!StringUtils.isNullOrEmpty(isRegistered)) {

            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {

                    final String token = instanceIdResult.getToken();
                    // The returned request is stored so cancelRequests can stop it when the screen
                    // pauses.
                    notificationPostRegisterRequest = NotificationHelper.getInstance().postRegister(mApplication, token, new NotificationHelper.GenericComplete() {
                        @Override
                        public void onComplete() {
                            if (StringUtils.isNullOrEmpty(isAssociated)) {
                                notificationPostAssociateRequest = NotificationHelper.getInstance()
                                        .postAssociate(mApplication, null);
                            }
                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
                }
            });

        } else if (StringUtils.isNullOrEmpty(isAssociated)) {

            notificationPostAssociateRequest = NotificationHelper.getInstance().postAssociate(mApplication, null);

        }

        // A demo user restored or loaded here gets the demo banner and status bar colour before
        // the rest of setup.
        if (getCurrentUserProfile() != null && UserUtils.isDemo(getCurrentUserProfile().getUserName())) {
            switchDemoModeUI(true);
        }

        setupUI(savedInstanceState);
    }

    @Override
    public void onDemoModeEnterFail(String message) {
        hideProgressDialog();
        AlertDialogUtils.showAlertMessage(message, this);
    }

    @Override
    public void onDemoModeEntered(final LoginResponse response, final String username) {
        final String token = response.getToken();
        try {
            new ProfileRequest(mApplication, new APIRequest.APIResponseListener<UserProfile>() {
                @Override
                public void onError(DriveWernerApplication application, VolleyError error) {
                    hideProgressDialog();
                    try {
                        // keeps the SQLException handler below reachable for the compiler
                        if (false) {
                            throw (SQLException) null;
                        }
                        UserUtils.returnToNormalMode(mApplication);
                        AlertDialogUtils.showAlertMessage("Couldn't switch to Demo Mode", mActivity);
                    } catch (SQLException e) {
                        mApplication.logout();
                    }
                    WLog.e(TAG, "Failed to get profile for Demo User: " + error.getMessage());
                }

                @Override
                public void onSuccess(DriveWernerApplication application, UserProfile response) {
                    hideProgressDialog();
                    // The real user name and token are saved before login replaces the credential
                    // below; after that they can no longer be read from the session.
                    AndroidUtils.setPreferenceString("ORIGINAL_USERNAME", mApplication.getSessionManager().getCredential().getUsername(), mApplication);
                    AndroidUtils.setPreferenceString("ORIGINAL_TOKEN", mApplication.getSessionManager().getCredential().getSessionToken(), mApplication);
                    currentUserProfile = response;
                    saveUserProfileToDatabase(response);
                    // Stored configuration belongs to the previous user, so it is deleted before
                    // the new session loads its own.
                    cleanTiles();

                    // The new credential combines the demo user name and demo token with the
                    // password of the session being replaced.
                    Credential newCredential = new Credential(username,
                            mApplication.getSessionManager().getCredential().getPassword(),
                            token);
                    try {
                        // keeps the SQLException handler below reachable for the compiler
                        if (false) {
                            throw (SQLException) null;
                        }
                        mApplication.getSessionManager().login(newCredential);
                        // The home screen refreshes in place; any other screen restarts the
                        // activity so it is rebuilt for the demo user.
                        if (getCurrentFragment() != null) {
                            if (getCurrentFragment().getClass() == HomeFragment.class) {
                                ((HomeFragment) getCurrentFragment()).refreshMUserProfile();
                                ((HomeFragment) getCurrentFragment()).retrieveTiles();
                            } else {
                                restartActivity();
                            }
                        }
                        // Routing types and the PIN flag are user specific, so both are fetched
                        // again for the new identity.
                        getRoutingTypesFromApi();
                        callHasPinApi();
                        switchDemoModeUI(true);
                    } catch (SQLException e) {
                        // If the demo login fails, the app tries to return to the real account; if
                        // that also fails, the session cannot be recovered and the user is logged
                        // out.
                        try {
                            // keeps the SQLException handler below reachable for the compiler
                            if (false) {
                                throw (SQLException) null;
                            }
                            UserUtils.returnToNormalMode(mApplication, MainActivity.this);
                        } catch (SQLException sqlException) {
                            AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title),
                                    "Something went wrong, please login again",
                                    mActivity);
                            mApplication.logout();
                        }
                        AlertDialogUtils.showAlertMessage(getString(R.string.generic_error_title),
                                "Failed to switch to Demo mode",
                                mActivity);
                        WLog.e(TAG, "SQLException couldn't login: " + e.getMessage());
                    }
                }
            }).send(token);
        } catch (JSONException e) {
            hideProgressDialog();
            AlertDialogUtils.showAlertMessage("Couldn't switch to Demo Mode", mActivity);
        }
    }

    @Override
    public void onDemoModeExited(UserProfile userProfile) {
        currentUserProfile = userProfile;
        saveUserProfileToDatabase(currentUserProfile);
        cleanTiles();

        if (getCurrentFragment() != null) {
            if (getCurrentFragment().getClass() == HomeFragment.class) {
                ((HomeFragment) getCurrentFragment()).refreshMUserProfile();
                ((HomeFragment) getCurrentFragment()).retrieveTiles();
            } else {
                restartActivity();
            }
        }

        getRoutingTypesFromApi();
        callHasPinApi();

        switchDemoModeUI(false);
        hideProgressDialog();
    }

    /*
    The hierarchical up behavior should be implemented with the onOptionsItemSelected() method.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ViewUtils.hideSoftKeyboard(this);

        // The compose screen handles every toolbar item itself, including the up button, so
        // nothing else runs.
        if (getCurrentFragment() instanceof MessagesComposeFragment) {
            getCurrentFragment().onOptionsItemSelected(item);
            return true;
        }

        // On the home screen the toolbar button opens the drawer, and a drawer open is tracked as
        // a screen view.
        if (getCurrentFragment() instanceof HomeFragment) {
            if (mDrawerToggle.onOptionsItemSelected(item)) {
                AnalyticsUtils.getInstance().trackScreenView("Navigation Drawer");
                return true;
            }
            return super.onOptionsItemSelected(item);
        } else {

            int id = item.getItemId();

            // On any other screen the up button pops the back stack, going through the same quit
            // confirmation as the back key.
            if (id == android.R.id.home) {
                if (isAllowedToNavigate(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        homeNavButtonPressed();
                    }
                })) {
                    homeNavButtonPressed();
                }
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancelling here stops their callbacks from touching a screen that is no longer in front.
        cancelRequests();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location request for urgent care is handled. If permission is granted and
        // location is on, the nearest urgent care is looked up; in every other case the default
        // urgent care screen opens.
        if(PermissionUtil.LOCATION_REQUEST_HEALTH_ID == requestCode){
            if(PermissionUtil.onRequestLocationPermissionResultSuccess(this, requestCode, permissions, grantResults)){
                if(LocationUtils.isLocationsEnabled(this)){
                    LocationUtils.fetchCurrentLocationAndShowUrgentCare(this);
                    return;
                }
            }

            IntentHelper.showDefaultUrgentCare(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; the keys must match there.
        outState.putParcelable("current_user_profile", currentUserProfile);
        outState.putSerializable("features", Configuration.Companion.getFeatures());
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelRequests();
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this is caught and logged.
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            WLog.e(TAG, e.getMessage(), e);
        }
        super.onDestroy();
    }

    /*
    METHODS TO BE EXECUTED WHEN THERE ARE FRAGMENTS
     */

    public void pushFragment(Fragment fragment) {
        // Pushes onto the main frame, passing the fragment currently shown as the one being
        // replaced.
        FragmentUtils.getInstance().pushFragment(mActivity.getSupportFragmentManager(), R.id.main_content_frame, getCurrentFragment(), fragment);
    }

    public void saveUserProfileToDatabase(UserProfile userProfile) {
        // The false flag is passed through to the session manager unchanged.
        mApplication.getSessionManager().setCurrentUserProfile(userProfile, false);
    }

    public void setHasPin(boolean hasPin) {
        this.hasPin = hasPin;
    }

    public void setRequestPlacementAccounts(List<WaitListAccount> requestPlacementAccounts) {
        this.requestPlacementAccounts = requestPlacementAccounts;
    }

    /**
     * Setup Navigation Drawer
     *
     */
    public void setupNavigationDrawer() {
        // The toggle created here is kept in mDrawerToggle because onOptionsItemSelected asks it
        // about the home button.
        mNavigationDrawer = new NavigationDrawer(getMApplication(), this);

        WDrawerLayout mDrawerLayout = (WDrawerLayout) findViewById(R.id.drawer_layout);

        mDrawerLayout.setDrawerListener(mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.navigate_up, R.string.navigate_up) {
        });
        // syncState matches the toolbar icon to the drawer's current open or closed state.
        mDrawerToggle.syncState();
    }

    public void showProgressDialog() {
        if ((getCurrentFragment() != null) && (getCurrentFragment() instanceof BaseFragment)) {
            ((BaseFragment) getCurrentFragment()).showProgressDialog();
        }
    }

    /**
     * Status bar colouring needs API 21 or later; on older versions only the banner changes.
     */
    public void switchDemoModeUI(boolean isOn) {
        if (isOn) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark_demo));
            }
            demoTopBar.setVisibility(View.VISIBLE);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.werner_blue_primary_dark));
            }
            demoTopBar.setVisibility(View.GONE);
        }
    }

    public void updateNavigationDrawer() {
        // Does nothing until setupNavigationDrawer has run, and passes the configuration held in
        // the public field.
        if (mNavigationDrawer != null) {
            mNavigationDrawer.refreshData(this.configuration);
        }
    }

}
