/*
 * Sets up shared services when the app process starts and hands them to the rest of the app.
 * onCreate initializes analytics, stores the static context, sets up Joda-Time, opens the database
 * connection, builds the session manager on top of it, then requests challenge questions and
 * initializes PTCClient. The same database connection backs a persisted queue of failed API
 * requests, which callers add to, read the first entry of, update, delete by call id, or clean for
 * the current user. Logout has two stages: a stored push token is disassociated first, then the
 * logoff request is sent and the login screen opened. The getters return null until onCreate has
 * run.
 */
package com.quanelio.drivewerner;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.vellaria.transflodocscan.api.PTCClient;
import com.quanelio.drivewerner.activity.LoginActivity;
import com.quanelio.drivewerner.helper.AndroidUtils;
import com.quanelio.drivewerner.helper.StringUtils;
import com.quanelio.drivewerner.helper.WLog;
import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils;
import com.quanelio.drivewerner.helper.trackers.ErrorTracker;
import com.quanelio.drivewerner.model.ChallengeQuestion;
import com.quanelio.drivewerner.model.DAOConnection;
import com.quanelio.drivewerner.model.NetworkQueueRequest;
import com.quanelio.drivewerner.model.VersionStatus;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.ApiStatus;
import com.quanelio.drivewerner.network.api.account.GetAllChallengeQuestionsRequest;
import com.quanelio.drivewerner.network.api.account.LogoffRequest;
import com.quanelio.drivewerner.network.api.notification.NotificationPostDisassociateRequest;
import com.quanelio.drivewerner.repository.configuration.ConfigurationRepository;
import com.quanelio.drivewerner.security.SessionManager;

import java.sql.SQLException;
import java.util.List;

import net.danlew.android.joda.JodaTimeAndroid;

import org.json.JSONException;

public class DriveWernerApplication extends Application {

    private static final String TAG = WLog.makeLogTag(DriveWernerApplication.class);

    /**
     * Static so getContext works without an instance; it is set in onCreate and is null before
     * that.
     */
    private static Context mContext;

    private VersionStatus versionStatus;

    private DAOConnection daoConnection;

    private SessionManager sessionManager;

    private ChallengeQuestion challengeQuestion;

    public boolean upgradeHasBeenShown = false;
    
    /**
     * Created during construction, before attachBaseContext supplies the base context, so this
     * repository receives an instance whose context is not yet attached.
     */
    private ConfigurationRepository configurationRepo = new ConfigurationRepository(this);

    public DriveWernerApplication() {
        ApiStatus initialStatus = ApiStatus.UNKNOWN;
    }
    
    /**
     * Runs once from onCreate, after the DAO connection is open, because a successful response
     * writes to the database.
     */
    private void callInitialApis() {
        getChallengeQuestionsFromApi();
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Sends logoff asynchronously but does not wait for it: the local session is cleared and the
     * login screen started at once, and the stored configuration is deleted only when the server
     * reports success.
     */
    private void invokeLogoffRequest(final String message) {
        try {
            new LogoffRequest(this, new APIRequest.APIResponseListener<Boolean>() {
                @Override
                public void onError(
                    DriveWernerApplication application,
                    VolleyError error
                ) {
                }
                @Override
                public void onSuccess(
                    DriveWernerApplication application,
                    Boolean data
                ) {
                    configurationRepo.deleteConfiguration();
                }
            }).send();
        } catch (JSONException exception) {
            WLog.e(TAG, exception.getMessage(), exception);
        }
        // Reached even when building the logoff request throws JSONException, so local logout
        // never depends on the server call.
        sessionManager.logout();
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an Activity; CLEAR_TOP removes any activities above an existing login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null or empty message adds no extra, so the login screen gets no logout text.
        if (!StringUtils.isNullOrEmpty(message)) {
            intent.putExtra("ATTR_LOGOUT_MESSAGE", message);
        }
        startActivity(intent);
    }

    /**
     * Replaces the whole table: it is cleared first, then each question is written. If a write
     * throws, the loop stops and only the rows written so far remain; a null list throws after the
     * table is already cleared.
     */
    private void saveChallengeQuestions(List<ChallengeQuestion> challengeQuestions) {
        try {
            Dao<ChallengeQuestion, String> challengeQuestionDao = (Dao<ChallengeQuestion, String>) getDAOConnection().getDAO(ChallengeQuestion.class);
            TableUtils.clearTable(challengeQuestionDao.getConnectionSource(), ChallengeQuestion.class);
            for (int i = 0; i < challengeQuestions.size(); i++) {
                challengeQuestionDao.createOrUpdate(challengeQuestions.get(i));
            }
        } catch (SQLException exception) {
            WLog.e(TAG, "Error accessing database", exception);
        }
    }

    public void addFailedApiRequestToNetworkQueue(NetworkQueueRequest networkQueueRequest) {
        // Tracked before the write, so the tracker records the URL even when the database insert
        // then fails.
        ErrorTracker.getInstance().trackOnNetworkQueueApiCallAdded(networkQueueRequest.getUrl());
        try {
            Dao<NetworkQueueRequest, Long> networkQueueRequestDao =
                    (Dao<NetworkQueueRequest, Long>) getDAOConnection().getDAO(NetworkQueueRequest.class);
            // createOrUpdate updates the row when its id already exists and inserts it otherwise.
            networkQueueRequestDao.createOrUpdate(networkQueueRequest);
        } catch (SQLException e) {
            WLog.e(TAG, "SQLException on adding to Network Queue");
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes from secondary dex files can be loaded before
        // onCreate and the rest of startup run.
        MultiDex.install(this);
    }

    /**
     * Deletes only the rows that belong to the current user and are flagged should_clear. Any
     * other exception, such as one thrown while reading the current user, is logged and nothing is
     * deleted.
     */
    public void cleanNetworkQueue() {
        try {
            Dao<NetworkQueueRequest, Long> networkQueueRequestDao =
                    (Dao<NetworkQueueRequest, Long>) getDAOConnection().getDAO(NetworkQueueRequest.class);

            QueryBuilder builder = networkQueueRequestDao.queryBuilder();
            builder.where().eq("user_id", getSessionManager().getCurrentUser().getIdentityId())
                    .and()
                    .eq("should_clear", true);

            List queueRequests = networkQueueRequestDao.query(builder.prepare());

            if (queueRequests != null && queueRequests.size() > 0) {
                networkQueueRequestDao.delete(queueRequests);
            }
        } catch (SQLException e) {
            WLog.e(TAG, "SQLException cleaning the Network Queue");
        } catch (Exception ex) {
            WLog.e(TAG, "Exception cleaning the Network Queue");
        }
    }

    /**
     * Deletes every row whose call_id equals the given id; when none match, nothing is deleted.
     */
    public void deleteApiCall(long apiCallId) {
        try {
            Dao<NetworkQueueRequest, Long> networkQueueRequestDao =
                    (Dao<NetworkQueueRequest, Long>) getDAOConnection().getDAO(NetworkQueueRequest.class);
            QueryBuilder queryBuilder = networkQueueRequestDao.queryBuilder();
            queryBuilder.where().eq("call_id", apiCallId);

            List queueRequests = networkQueueRequestDao.query(queryBuilder.prepare());
            if (queueRequests != null && queueRequests.size() > 0) {
                networkQueueRequestDao.delete(queueRequests);
            }
        } catch (SQLException e) {
            WLog.e(TAG, "SQLException deleting a request from the Network Queue");
        }
    }

    public String getApplicationIdentifier() {
        return "DriverPortal";
    }

    public String getApplicationVersionForDisplay() {
        // For example, version "2.1" and version code 42 give "2.1(42)".
        return String.format("%s(%s)",
                AndroidUtils.getVersion(this),
                AndroidUtils.getVersionCode(this));
    }

    public ChallengeQuestion getChallengeQuestion() {
        return challengeQuestion;
    }

    public void getChallengeQuestionsFromApi() {
        try {
            new GetAllChallengeQuestionsRequest(this, new APIRequest.APIResponseListener<List<ChallengeQuestion>>() {
                @Override
                public void onError(
                    DriveWernerApplication application,
                    VolleyError error
                ) {
                    WLog.e(TAG, "Error getting Challenge Questions", error);
                }
                @Override
                public void onSuccess(
                    DriveWernerApplication application,
                    List<ChallengeQuestion> questions
                ) {
                    saveChallengeQuestions(questions);
                }
            }).send();
        } catch (JSONException exception) {
            WLog.e(TAG, "JSON exception", exception);
        }
    }

    public DAOConnection getDAOConnection() {
        return daoConnection;
    }

    public String getDeviceId_2() {
        return AndroidUtils.getDeviceId(getApplicationContext());
    }

    /**
     * Avoids repeating the maker name: manufacturer "Maker" with model "Maker M1" gives "MAKER
     * M1", and with model "M1" gives "MAKER M1". The check is case-sensitive, so model "maker m1"
     * gives "MAKER maker m1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        } else {
            return manufacturer.toUpperCase() + " " + model;
        }
    }

    public String getDeviceOs() {
        return "Android";
    }

    /**
     * The query has no where or order clause, so "first" is whatever row the database returns
     * first. The method returns null when the queue is empty or when the query fails.
     */
    public NetworkQueueRequest getFirstRequestInNetworkQueue() {
        try {
            Dao<NetworkQueueRequest, Long> networkQueueRequestDao =
                (Dao<NetworkQueueRequest, Long>) getDAOConnection().getDAO(NetworkQueueRequest.class);
            List firstQueueRequests = networkQueueRequestDao.query(networkQueueRequestDao.queryBuilder().prepare());
            if (firstQueueRequests != null && firstQueueRequests.size() > 0) {
                return (NetworkQueueRequest) firstQueueRequests.get(0);
            }
        } catch (SQLException e) {
            WLog.e(TAG, "SQLException getting first request in Network Queue");
        }
        return null;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public VersionStatus getVersionStatus() {
        return versionStatus;
    }

    /**
     * Authentication here means only that the session manager holds a non-null credential.
     */
    public boolean isUserAuthenticated() {
        return sessionManager.getCredential() != null;
    }

    /**
     * An empty message means the login screen gets no logout text.
     */
    public void logout() { logout(""); }

    public void logout(final String message) {
        // The value stored under "fcm_is_associated" is used as the token. The preference is
        // deleted before the request, so a repeated logout does not try to disassociate again.
        String fcmToken = AndroidUtils.getPreferenceString(
            "fcm_is_associated",
            this
        );
        AndroidUtils.deletePreference(
            "fcm_is_associated",
            this
        );
        // With a token stored, the logoff is chained after disassociation and runs whether that
        // call succeeds or fails. If building the request throws JSONException, it is only logged
        // and no logoff happens.
        if (!fcmToken.isEmpty()) {
            try {
                new NotificationPostDisassociateRequest(
                    this,
                    FirebaseInstanceId.getInstance().getId(),
                    fcmToken,
                    new APIRequest.APIResponseListener<Integer>() {
                        @Override
                        public void onSuccess(
                            DriveWernerApplication application,
                            Integer responseCode
                        ) {
                            invokeLogoffRequest(message);
                        }
                        @Override
                        public void onError(
                            DriveWernerApplication application,
                            VolleyError error
                        ) {
                            invokeLogoffRequest(message);
                        }
                    }
                ).send();
            } catch (JSONException exception) {
                WLog.e(TAG, exception.getMessage(), exception);
            }
        } else {
            invokeLogoffRequest(message);
        }
    }

    /**
     * Order matters: the database connection is opened before SessionManager takes it, and both
     * exist before callInitialApis, whose callback writes through getDAOConnection.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsUtils.getInstance().init(this);
        mContext = getApplicationContext();
        JodaTimeAndroid.init(this);
        daoConnection = new DAOConnection();
        daoConnection.open(getApplicationContext());
        sessionManager = new SessionManager(this, daoConnection);
        callInitialApis();
        try {
            // The catch lets startup continue if this initialization throws; only the message and
            // the cause are logged.
            PTCClient.getInstance().init(this, "license_key", "com.quanelio.drivewerner");
        } catch (Exception ex) {
            WLog.e(TAG, "onCreate: " + ex.getMessage() , ex.getCause());
        }
    }

    public void sessionExpired() {
        // This fixed text is passed to the login screen as the logout message.
        logout("Your session has expired.");
    }

    public void setApiStatus(ApiStatus apiStatus) {
    }

    public void setChallengeQuestion(
        ChallengeQuestion challengeQuestion
    ) {
        this.challengeQuestion = challengeQuestion;
    }

    public void setVersionStatus(VersionStatus versionStatus) {
        this.versionStatus = versionStatus;
    }

    /**
     * Uses update rather than createOrUpdate, so it only changes an existing row matched by its id
     * and never inserts one.
     */
    public void updateApiCall(NetworkQueueRequest networkQueueRequest) {
        try {
            Dao<NetworkQueueRequest, Long> networkQueueRequestDao =
                    (Dao<NetworkQueueRequest, Long>) getDAOConnection().getDAO(NetworkQueueRequest.class);
            networkQueueRequestDao.update(networkQueueRequest);
        } catch (SQLException e) {
            WLog.e(TAG, "SQLException updating a request");
        }

    }

}
