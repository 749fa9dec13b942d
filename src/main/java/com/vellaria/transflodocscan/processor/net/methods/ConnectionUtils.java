/*
 * Resolves the scheme and the host-plus-path of the selected service URI, which request URL
 * building uses. The parsed URL is cached in static fields and parsed again only when the stored
 * URI string changes. getHostUrl and getHttpScheme each call checkServerUrl first, so the cache is
 * refreshed lazily on every lookup. An https URI also resets the process-wide HTTPS defaults.
 */
package com.vellaria.transflodocscan.processor.net.methods;

import com.vellaria.transflodocscan.data.Chest;
import com.vellaria.transflodocscan.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

public class ConnectionUtils {
    private static final String TAG = Log.getNormalizedTag(ConnectionUtils.class);

    /**
     * Last URI string seen. It starts as null, so the first check always parses.
     */
    protected static String sSelectedServerUrl;
    /**
     * Keeps its previous value, or null, when parsing a new URI fails.
     */
    protected static URL sServerUrl;

    /**
     * Checks current server URL, which might be modified by servers settings of the application.
     */
    protected static void checkServerUrl() {
        final String serverUrl = Chest.ServerUris.getServiceUri();
        if (!serverUrl.equals(sSelectedServerUrl)) {
            // This is stored before parsing, so a malformed URI is not parsed again until the
            // string changes.
            sSelectedServerUrl = serverUrl;
            try {
                sServerUrl = new URL(Chest.ServerUris.getServiceUri());
                // For http URIs the HTTPS defaults are left as they were.
                if ("https".equals(sServerUrl.getProtocol())) {
                    configureHttpsUrlConnection();
                }
            } catch (MalformedURLException e) {
                Log.e("Selected server url", serverUrl, e);
            }
        }
    }

    protected static void configureHttpsUrlConnection() {
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new BrowserCompatHostnameVerifier());
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e);
            // Becomes an unchecked exception that escapes checkServerUrl and URL assembly.
            throw new RuntimeException();
        }
    }

    /**
     * Returns current host URL.
     *
     * @return host URL of currently selected server.
     */
    static String getHostUrl() {
        checkServerUrl();
        return sServerUrl.getAuthority() + sServerUrl.getPath();
    }

    /**
     * Returns current scheme for HTTP.
     *
     * @return protocol of currently selected server.
     */
    static String getHttpScheme() {
        checkServerUrl();
        return sServerUrl.getProtocol();
    }
}
