/*
 * Moves the signed-in session into and out of a shared demo account. switchToDemoMode sends a
 * proxy request and, on success, clears the stored configuration and hands the login response to
 * the UserHandler. returnToNormalMode restores the username and token kept in preferences, logs
 * back in, reloads the profile and clears the configuration again.
 */
package com.quanelio.drivewerner.helper;

import com.android.volley.VolleyError;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.interfaces.UserHandler;
import com.quanelio.drivewerner.model.UserProfile;
import com.quanelio.drivewerner.network.APIRequest;
import com.quanelio.drivewerner.network.api.account.LoginResponse;
import com.quanelio.drivewerner.network.api.account.ProxyRequest;
import com.quanelio.drivewerner.network.helper.ProfileHelper;
import com.quanelio.drivewerner.repository.configuration.ConfigurationRepository;
import com.quanelio.drivewerner.security.Credential;

import org.json.JSONException;

public class UserUtils {

    private static final String TAG = WLog.makeLogTag(UserUtils.class);

    /**
     * The demo account differs between production and other builds; isDemo compares against
     * whichever one was chosen.
     */
    public static final String DEMO_USERNAME = AndroidUtils.appInProduction() ?
            "demo_driver@company.example" : "dev_demo_driver@company.example";

    public static boolean isDemo(String userName) {
        return userName.equals(DEMO_USERNAME);
    }

    public static void returnToNormalMode(DriveWernerApplication mApplication) {
        returnToNormalMode(mApplication, null);
    }

    /**
     * The saved username and token are read before their preferences are deleted. The password
     * comes from the current session credential. With a null handler, nothing is reported back.
     */
    public static void returnToNormalMode(final DriveWernerApplication mApplication, final UserHandler userHandler) {
        String originalUsername = AndroidUtils.getPreferenceString("ORIGINAL_USERNAME",
                mApplication);
        String originalToken = AndroidUtils.getPreferenceString("ORIGINAL_TOKEN",
                mApplication);

        AndroidUtils.deletePreference("ORIGINAL_USERPROFILE", mApplication);
        AndroidUtils.deletePreference("ORIGINAL_USERNAME", mApplication);
        AndroidUtils.deletePreference("ORIGINAL_TOKEN", mApplication);

        mApplication.getSessionManager().login(
                new Credential(originalUsername,
                        mApplication.getSessionManager().getCredential().getPassword(),
                        originalToken)
        );

        ProfileHelper.getInstance().getProfile(mApplication, new ProfileHelper.CompleteProfileRequest() {
            @Override
            public void onComplete(UserProfile profile) {
                // The stored configuration is deleted before the handler learns that demo mode has
                // ended.
                new ConfigurationRepository(mApplication).deleteConfiguration();
                if(userHandler != null) {
                    userHandler.onDemoModeExited(profile);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if(userHandler != null) {
                    // A failed profile load is reported through onDemoModeEnterFail.
                    userHandler.onDemoModeEnterFail(errorMessage);
                }
            }
        }).send();
    }

    /**
     * userHandler is called without a null check, so it must be supplied. If building the request
     * throws JSONException, the error is only logged and the handler hears nothing. The username
     * argument is passed back in onDemoModeEntered, while the request itself sends "DEMOUSER".
     */
    public static void switchToDemoMode(final String username, final DriveWernerApplication mApplication, final UserHandler userHandler) {
        try {
            new ProxyRequest(mApplication, "DEMOUSER",
                    new APIRequest.APIResponseListener<LoginResponse>() {
                        @Override
                        public void onError(DriveWernerApplication application,
                                            VolleyError volleyError) {
                            userHandler.onDemoModeEnterFail(volleyError.getMessage());
                        }

                        @Override
                        public void onSuccess(DriveWernerApplication application,
                                              LoginResponse objectResult) {
                            new ConfigurationRepository(application).deleteConfiguration();
                            userHandler.onDemoModeEntered(objectResult, username);
                        }
                    }).send();
        } catch (JSONException e) {
            WLog.e(TAG, "Proxy Request JSON Exception: " + e.getMessage());
        }
    }
}
