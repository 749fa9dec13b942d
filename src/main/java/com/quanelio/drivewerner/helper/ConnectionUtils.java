/*
 * Reports whether a mobile or Wi-Fi network is connected, through one shared instance. Each check
 * returns false when the connectivity service or the info for that network type is unavailable.
 */
package com.quanelio.drivewerner.helper;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * This class holds utility methods for checking network connections.
 */
public class ConnectionUtils {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final ConnectionUtils INSTANCE = new ConnectionUtils();

    public static ConnectionUtils getInstance() {
        return INSTANCE;
    }

    public boolean isCellularConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connectivityManager != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected());
    }

    public boolean isWiFiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connectivityManager != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected());
    }
}
