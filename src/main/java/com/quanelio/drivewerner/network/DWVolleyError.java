/*
 * A Volley error carrying a message assembled from a JSON error body, with the original error as
 * its cause.
 */
package com.quanelio.drivewerner.network;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class DWVolleyError extends VolleyError {

    public DWVolleyError(String message, Throwable cause, NetworkResponse networkResponse) {
        super(message, cause);
    }
}
