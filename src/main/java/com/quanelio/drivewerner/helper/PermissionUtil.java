/*
 * Checks and interprets Android runtime permissions, with location as the main set and three
 * request codes used when asking. hasPermissions checks against the application context. The
 * result helpers turn a permission callback's grant array into a yes or no answer and show a short
 * "Permission denied" toast on refusal.
 */
package com.quanelio.drivewerner.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.activity.BaseActivity;

public class PermissionUtil {
    public static int LOCATION_REQUEST_ID = 20;
    public static int LOCATION_REQUEST_HEALTH_ID = 21;
    public static int CAMERA_REQUEST_ID = 22;

    public static String[] LOCATION_PERMISSIONS =  {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static boolean appHasPermissions(BaseActivity activity, String ... permissions) {
        return AndroidUtils.getRequiredPermissions(activity, permissions).isEmpty();
    }

    /**
     * True only if every entry is PERMISSION_GRANTED, and the loop stops at the first refusal. An
     * empty array gives true; {GRANTED, DENIED} gives false.
     */
    public static boolean arePermissionsGranted(int[] grantResults) {
        boolean result = true;
        for (int grantResult: grantResults) {
            result = grantResult == PackageManager.PERMISSION_GRANTED;
            if (!result) {
                break;
            }
        }
        return result;
    }

    public static boolean hasLocationPermission() {
        return hasPermissions(LOCATION_PERMISSIONS);
    }

    /**
     * Uses the application context, so no activity is needed. One missing permission returns
     * false; an empty array returns true.
     */
    public static boolean hasPermissions(String[] permissions) {
        Context context = DriveWernerApplication.getContext();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean onRequestLocationPermissionResultSuccess(
            Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        return onRequestPermissionResultSuccess(
                activity, LOCATION_PERMISSIONS, requestCode, permissions, grantResults);
    }

    /**
     * Only the three request codes declared above count; any other code returns false with no
     * toast. For those codes, the answer is read from the grant results.
     */
    private static boolean onRequestPermissionResultSuccess(
            Activity activity, String[] requiredPermissions, int requestCode,
            String[] permissions, int[] grantResults) {
        boolean result = false;

        if (LOCATION_REQUEST_ID == requestCode || LOCATION_REQUEST_HEALTH_ID == requestCode
                || CAMERA_REQUEST_ID == requestCode) {
            if (arePermissionsGranted(grantResults)) {
                result = true;
            } else {
                Toast.makeText(activity, "Permission denied",
                        Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }
}
