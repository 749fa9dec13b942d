/*
 * A Volley error used when a response cannot be parsed, or when a connection failed with a
 * message.
 */
package com.quanelio.drivewerner.network;

import com.android.volley.VolleyError;

public class ServerParseError extends VolleyError {

    public ServerParseError(String s, Throwable throwable) {
        super(s, throwable);
    }
}
