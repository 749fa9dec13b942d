package com.vellaria.transflodocscan.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vellaria.transflodocscan.api.exception.NotInitializedException;
import com.vellaria.transflodocscan.data.Chest;
import com.vellaria.transflodocscan.util.BehaviorHelper;

/**
 * A singleton instance of this class is maintained and obtained through {@link #getInstance()}.
 */
public class PTCClient {

    private static final String COMPONENT_NAME = "transflo_sdk";
    private static final String TAG = PTCClient.class.getName();

    /**
     * Shared instance, created on the first getInstance call and never reset in this class.
     */
    private static PTCClient mInstance;

    private Context mContext;
    /**
     * Becomes true only after Chest and BehaviorHelper are set up and both Chest writes succeed;
     * any exception leaves it false.
     */
    private boolean mInitialized;

    private String licenseKey;
    private String appID;

    private PTCClient() {
    }

    /**
     * Use this to get the shared instance of this class
     */
    public static PTCClient getInstance() {
        // Every later call returns the same instance, so init state, key and id are shared by all
        // components.
        if( mInstance != null ) {
            return mInstance;
        } else {
            mInstance = new PTCClient();

            return mInstance;
        }
    }

    /**
     * Retrieves the App ID (Key) associated with this application
     */
    public String getAppID() {
        return appID;
    }

    /**
     * Retrieves the Build Number of this SDK
     */
    public int getBuildNumber() {
        // Kept in step with the last part of getVersionName, for example 43 for "1.0.43".
        return 43;
    }

    /**
     * Returns the Context used to initialize this module
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Retrieves the License Key (Token) associated with this application
     */
    public String getLicenseKey() {
        return licenseKey;
    }

    public String getUserEmail() {
        // Without the stored registration flag, null is returned.
        if( isRegistered() ) {
            return Chest.RegistrationInfo.getEmail();
        } else {
            return null;
        }
    }

    /**
     * Retrieves the Version Name of this SDK
     */
    public String getVersionName() { return "1.0.43"; }

    /**
     * Initialize the Transflo SDK component with the given license key and app id
     */
    public void init(Context context, String licenseKey, String appID) throws NotInitializedException {
        // do nothing if already initialized
        if( mInitialized ) {
            // A second call is ignored even with a different context, key or id; only the setters
            // change key or id afterwards.
            return;
        }

        // check parameters
        if( TextUtils.isEmpty(licenseKey) || TextUtils.isEmpty(appID) ) {
            // Null or empty key or id fails before any field or stored value is touched.
            Log.e(TAG, "init: invalid parameters");
            throw new NotInitializedException();
        }

        // save the context
        mContext = context;

        // save the key and id
        this.licenseKey = licenseKey;
        // Assigned before the try, so after a failed init the getters return these values while
        // isInitialized stays false.
        this.appID = appID;

        try {
            // init the chest
            Chest.init(context, COMPONENT_NAME);

            // init behavior helper
            BehaviorHelper.init(context);

            // register the key and id with the chest
            Chest.putString("sdk_constant_license_key", licenseKey);
            Chest.putString("sdk_constant_app_id", appID);

            // Set last, so a failure in any earlier step leaves the client uninitialized.
            mInitialized = true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            mInitialized = false;
            throw new NotInitializedException();
        }
    }

    /**
     * Check whether or not the Transflo SDK component is initialized
     */
    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Check whether or not the Transflo SDK component is registered with the server
     */
    public boolean isRegistered() {
        // Reads a flag stored in Chest, false when absent; it does not consult mInitialized.
        return Chest.getBoolean(Chest.RegistrationInfo.REGISTRATION_SEND, false);
    }

    /**
     * Sets the App ID (Key) associated with this application
     */
    public void setAppID(String value) {
        // Changes only this field; the app id written to Chest during init stays as it was.
        appID = value;
    }

    /**
     * Sets the License Key (Token) associated with this application
     */
    public void setLicenseKey(String value) {
        // Changes only this field; the license key written to Chest during init stays as it was.
        licenseKey = value;
    }

}
