/*
 * Sends the entity string as a JSON PUT body, with Content-Length precomputed from its bytes.
 */
package com.vellaria.transflodocscan.processor.net.methods;

import android.text.TextUtils;

import java.io.IOException;
import java.net.URL;

/**
 * Same as {@link MethodPost} but for the HTTP PUT request.
 */
public class MethodPut extends BaseHttpMethod {

    private static final String REQUEST_METHOD = "PUT";

    public MethodPut(final String entity, final String ... apiPaths) {
        super(entity, apiPaths);
        requestMethod = REQUEST_METHOD;
    }

    @Override
    protected void configureConnection(final URL url) throws IOException {
        super.configureConnection(url);
        connection.setRequestProperty("Content-Type", "application/json");
        final String entityLengthString;
        // TextUtils.isEmpty covers both null and "", so neither calls getBytes.
        if (!TextUtils.isEmpty(entity)) {
            // The byte count uses the default charset, which is the same one OutputStreamWriter
            // uses when writing the body.
            entityLengthString = String.valueOf(entity.getBytes().length);
        } else {
            entityLengthString = String.valueOf(0);
        }
        // This is set during configuration, so it is in place before connect and before the body
        // is written.
        connection.setRequestProperty("Content-Length", entityLengthString);
        connection.setDoInput(true);
        connection.setDoOutput(true);
    }
}
