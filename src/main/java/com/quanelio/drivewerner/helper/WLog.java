package com.quanelio.drivewerner.helper;

import android.util.Log;

import com.vellaria.transflodocscan.util.LogUtils;

/**
 * The app's log: tags are made as the scan SDK's LogUtils makes them, and each message goes to
 * android.util.Log. A null message is logged as "null".
 */
public class WLog extends LogUtils {

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void w(String tag, String message, Throwable throwable) {
        Log.w(tag, String.valueOf(message), throwable);
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
