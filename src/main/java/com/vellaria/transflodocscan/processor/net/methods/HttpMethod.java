package com.vellaria.transflodocscan.processor.net.methods;

import android.content.Context;

import com.vellaria.transflodocscan.errors.JustThrowable;

/**
 * Common interface of the particular http method type object.
 */
public interface HttpMethod {
    /**
     * Performs HTTP request.
     *
     * @param context Instance of the {@link Context} object used to check network availability.
     * @return String-encapsulated response of the request called.
     */
    String perform(Context context) throws JustThrowable;
}
