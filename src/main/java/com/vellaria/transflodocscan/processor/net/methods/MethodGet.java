/*
 * Issues a GET whose query string comes from the params map and whose path comes from the argument
 * segments.
 */
package com.vellaria.transflodocscan.processor.net.methods;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public class MethodGet extends BaseHttpMethod {

    private static final String REQUEST_METHOD = "GET";

    public MethodGet(Map<String, String> params, String ... args) {
        super(params, args);
        // The base params constructor leaves requestMethod unset, so it must be assigned here
        // before configureConnection runs.
        requestMethod = REQUEST_METHOD;
    }

    @Override
    protected void configureConnection(URL url) throws IOException {
        super.configureConnection(url);
        connection.setDoInput(true);
    }
}
