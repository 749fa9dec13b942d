/*
 * Checked exception; its message is the same fixed text for every instance.
 */
package com.vellaria.transflodocscan.api.exception;

public class InvalidScanConfigException extends Exception {

    @Override
    public String getMessage() {
        return "The scan configuration needs an e-mail and at least one recipient";
    }

}
