/*
 * Sets the process-wide HTTPS defaults from a TLS SSLContext built with one X509TrustManager and a
 * hostname verifier that accepts any host name.
 */
package com.vellaria.transflodocscan.processor.net.methods;

import com.vellaria.transflodocscan.util.Log;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.AllowAllHostnameVerifier;

public class ConnectionUtilsInsecure extends ConnectionUtils {
    private static final String TAG = Log.getNormalizedTag(ConnectionUtilsInsecure.class);

    protected static void configureHttpsUrlConnection() {
        try {
            // Both check methods return without throwing, so every presented chain passes, and
            // getAcceptedIssuers returns null.
            TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }

                @Override
                public void checkClientTrusted(final X509Certificate[] certs, final String authType) {
                }

                @Override
                public void checkServerTrusted(final X509Certificate[] certs, final String authType) {
                }
            }};
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered. The SecureRandom seeds the
            // handshake.
            sc.init(null, trustAllCerts, new SecureRandom());
            // Applies to each HttpsURLConnection created after this call, across the whole
            // process.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new AllowAllHostnameVerifier());
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            Log.e(TAG, e);
            // The checked failure becomes unchecked, as in ConnectionUtils.
            throw new RuntimeException();
        }
    }
}
