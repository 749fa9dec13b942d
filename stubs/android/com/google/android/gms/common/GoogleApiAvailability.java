// Stand-in for Play services' GoogleApiAvailability: the real check asks the device's Google Play
// services app, which doesn't exist here. Availability comes from the system property
// "stubs.playservices" instead:
//   unset or anything else -> ConnectionResult.SUCCESS
//   "missing"  -> SERVICE_MISSING
//   "update"   -> SERVICE_VERSION_UPDATE_REQUIRED
//   "disabled" -> SERVICE_DISABLED
//   "invalid"  -> SERVICE_INVALID
// ConnectionResult itself is the real class from play-services-basement.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * minApkVersion is accepted for the caller's sake; there is no installed version to compare it
     * with, so "stubs.playservices=update" is the way to simulate an outdated install.
     */
    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        String state = System.getProperty("stubs.playservices", "");
        switch (state) {
            case "missing":
                return ConnectionResult.SERVICE_MISSING;
            case "update":
                return ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
            case "disabled":
                return ConnectionResult.SERVICE_DISABLED;
            case "invalid":
                return ConnectionResult.SERVICE_INVALID;
            default:
                return ConnectionResult.SUCCESS;
        }
    }

    /** Missing, outdated and disabled installs are the ones a user can fix from the Play Store. */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /**
     * Always returns a dialog (never null) describing errorCode. For a user-resolvable error its
     * button starts the Play Store page of Google Play services with requestCode; otherwise the
     * button just closes it.
     */
    public Dialog getErrorDialog(final Activity activity, final int errorCode, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(messageFor(errorCode));
        if (isUserResolvableError(errorCode)) {
            String action = errorCode == ConnectionResult.SERVICE_MISSING ? "Get"
                    : errorCode == ConnectionResult.SERVICE_DISABLED ? "Enable" : "Update";
            builder.setPositiveButton(action, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.google.android.gms"));
                    try {
                        activity.startActivityForResult(intent, requestCode);
                    } catch (ActivityNotFoundException ignored) {
                        // No store app to open.
                    }
                }
            });
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        return builder.create();
    }

    private static String messageFor(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                return "Google Play services is available.";
            case ConnectionResult.SERVICE_MISSING:
                return "This app needs Google Play services, which is missing from your device.";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return "This app needs an update to Google Play services.";
            case ConnectionResult.SERVICE_DISABLED:
                return "This app needs Google Play services, which is disabled on your device.";
            default:
                return "Google Play services isn't supported on your device (error " + errorCode + ").";
        }
    }
}
