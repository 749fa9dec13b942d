package com.vellaria.transflodocscan.util;

import android.os.Build;

/**
 * Checks of the running platform version.
 */
public class VersionsUtils {

    public static boolean atLeastKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
