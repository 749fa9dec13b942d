/*
 * Checked exception that carries a caller-supplied message and returns it unchanged from
 * getMessage, even when it is null.
 */
package com.vellaria.transflodocscan.api.exception;

public class PTCErrorInvalidDoc extends Exception {

    private String errorMessage;

    public PTCErrorInvalidDoc(String message) {
        errorMessage = message;
    }

    @Override
    public String getMessage() {
        return errorMessage;
    }
}
