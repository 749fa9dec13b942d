/*
 * Checked exception with a single fixed message for each throw.
 */
package com.vellaria.transflodocscan.api.exception;

public class NullCallBackException extends Exception {

    @Override
    public String getMessage() {
        return "A listener is required for this call";
    }

}
