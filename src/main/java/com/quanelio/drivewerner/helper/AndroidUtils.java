/*
 * Collects static Android helpers that read device state: Play services availability, screen
 * density, battery, carrier, IDs, Wi-Fi address, OS and app versions, connectivity and runtime
 * permissions. The preference helpers all read and write the default SharedPreferences, so a key
 * written by setPreferenceString is read back by getPreferenceString. Play services failures are
 * reported through dialog fragments, so the Activity passed in must be a FragmentActivity. No
 * state is kept between calls apart from the log tag.
 */
package com.quanelio.drivewerner.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.fragment.maps.GooglePlayServiceIssueDialogFragment;
import com.quanelio.drivewerner.helper.dialog_alerts.SimpleMessageDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class AndroidUtils {
    public static final String TAG = WLog.makeLogTag(AndroidUtils.class);

    /**
     * Always false, because appInProduction returns a constant true.
     */
    public static boolean appInDebug() {
        return !appInProduction();
    }

    public static boolean appInProduction() {
        return true;
    }

    /**
     * Returns true only when Play services report success and the partner content provider answers
     * a query. An empty errorMessage makes the check silent, and no dialog is shown on any failure
     * path. Otherwise a user-resolvable code shows a resolution dialog, and any other failure,
     * including a missing provider, shows the generic error dialog. When a dialog is needed, the
     * cast to FragmentActivity throws ClassCastException for a plain Activity.
     */
    public static boolean checkGooglePlayServices(Activity activity, String errorMessage) {
        final int REQUIRED_VERSION = 13400000;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // Any code other than SUCCESS covers services that are missing, disabled or older than
        // REQUIRED_VERSION.
        int responseCode = googleApiAvailability.isGooglePlayServicesAvailable(activity, REQUIRED_VERSION);

        boolean available = responseCode == ConnectionResult.SUCCESS;

        if (available) {
            // if its an AOSP device, will always say available. existing contentProvider indicates play services exist.
            Uri uri = Uri.parse("content://com.google.settings/partner");
            Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                // Only the existence of the cursor matters, so it is closed at once.
                cursor.close();
            } else {
                if (!errorMessage.isEmpty()) {
                    showGoogleServicesError(activity, errorMessage);
                }
                return false;
            }
            return true;
        }
        else if (errorMessage.isEmpty()) {
            return false;
        }
        else if (googleApiAvailability.isUserResolvableError(responseCode)) {
            GooglePlayServiceIssueDialogFragment.newInstance(responseCode)
                    .show(((FragmentActivity) activity).getSupportFragmentManager(), "");
        }
        else {
            showGoogleServicesError(activity, errorMessage);
        }
        return false;
    }

    /**
     * Shows errorMessage under the Play services error header with an OK button label.
     */
    private static void showGoogleServicesError(Activity activity, String errorMessage) {
        SimpleMessageDialogFragment alertDialog = SimpleMessageDialogFragment.newInstance(errorMessage,
                activity.getString(R.string.google_play_service_error_header),
                true, activity.getString(R.string.ok));
        alertDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "");

    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by density relative to the 160 dpi baseline: 10 dp at densityDpi 480 gives 30.0
        // px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static void deletePreference(String key, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor spe = sp.edit();
        spe.remove(key);
        // apply() updates memory at once and writes to disk in the background, so a write failure
        // is not reported to the caller.
        spe.apply();
    }
    /**
     * returns device battery level
     *
     * @param context
     * @return The device battery level as a percentage, or -1 if we are unable to read the battery level.
     */
    public static float getBatteryLevel(Context context) {

        float batteryPct = -1;

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver registers nothing and only returns the last sticky battery
        // broadcast, or null if there is none.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        if (batteryStatus == null) {
            return batteryPct;
        }
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);


        // If either extra is missing, the -1 sentinel stays; level 45 with scale 100 gives 45.0.
        if (level != -1 && scale != -1) {
            batteryPct = ((float) level / (float) scale) * 100.0f;
        }
        return batteryPct;
    }

    /**
     * returns the name of the current network operator.
     *
     * @param context
     * @return String representing the current carrier.
     */
    public static String getCarrier(Context context) {

        TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
        // Returns the name of the registered network operator, which can be empty when the device
        // is not registered.
        return telephonyManager.getNetworkOperatorName();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiManager.getConnectionInfo();
        int ipAsInt = wifiInf.getIpAddress();

        return String.format("%d.%d.%d.%d",
                (ipAsInt & 0xff),
                (ipAsInt >> 8 & 0xff),
                (ipAsInt >> 16 & 0xff),
                (ipAsInt >> 24 & 0xff));
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean getPreferenceBoolean(String key, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as false, while getPreferenceString below reads it as an empty
        // string.
        return sp.getBoolean(key, false);
    }
    public static int getPreferenceIntWithDefault(String key, Context context, int defaultVal) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(key, defaultVal);
    }

    public static String getPreferenceString(String key, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(key, "");
    }

    public static List<String> getRequiredPermissions(Context context, String... permissions) {
        List<String> requiredPermissions = new ArrayList<>();
        // Before Marshmallow, permissions are granted at install time, so nothing is reported as
        // missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return requiredPermissions;
        }

        // Keeps the caller's order, and keeps a duplicate if a denied permission is passed twice.
        for (String permissionString : permissions) {
            if (context.checkSelfPermission(permissionString) != PackageManager.PERMISSION_GRANTED) {
                requiredPermissions.add(permissionString);
            }
        }

        return requiredPermissions;
    }




    /**
     * returns application version from build properties
     *
     * @param context
     * @return String representing the version number or null if unable to get version number
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            // Keeps only the text before the first hyphen: "3.2.1-debug" becomes "3.2.1", and a
            // name without a hyphen is returned unchanged.
            if (version.split("-").length > 0) {
                version = version.split("-")[0];
            }
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            WLog.w(TAG, "unable to get version number", e);
        }
        // Reached only when the package lookup fails.
        return null;
    }

    public static int getVersionCode(Context context) {
        try {
            // Any exception, not only a failed lookup, yields -1.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            WLog.w(TAG, "unable to get version number", e);
            return -1;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null and the result is false; a network that exists
        // but is still connecting also counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * @param fragment Fragment to send callback to
     * @param permissions array of permissions
     * @param requestCode callback identifier
     */
    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        // On older releases nothing is requested and the fragment gets no result callback, so
        // callers must not wait for one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.requestPermissions(permissions, requestCode);
        }
    }


    public static void setPreference(String key, boolean value, Context context) {
        // Alias for setPreferenceBoolean.
        setPreferenceBoolean(key, value, context);
    }

    public static void setPreferenceBoolean(String key, boolean value, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean(key, value);
        spe.apply();
    }

    public static void setPreferenceInt(String key, int value, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt(key, value);
        spe.apply();
    }

    public static void setPreferenceString(String key, String value, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor spe = sp.edit();
        // A null value removes the key, following SharedPreferences semantics.
        spe.putString(key, value);
        spe.apply();
    }
}
