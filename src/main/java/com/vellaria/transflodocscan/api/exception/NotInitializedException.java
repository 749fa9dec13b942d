/*
 * Checked exception whose message is fixed, whatever the context it is thrown from.
 */
package com.vellaria.transflodocscan.api.exception;

public class NotInitializedException extends Exception {

    @Override
    public String getMessage() {
        return "Transflo component has not been initialized: ";
    }

}
