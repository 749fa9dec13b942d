/*
 * Checked exception reporting one fixed message, whatever else the caller supplies.
 */
package com.vellaria.transflodocscan.api.exception;

public class NotRegisteredException extends Exception {

    @Override
    public String getMessage() {
        return "The user has not been registered with the scan service";
    }

}
