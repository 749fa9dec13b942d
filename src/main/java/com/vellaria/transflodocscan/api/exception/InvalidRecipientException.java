/*
 * Checked exception whose getMessage ignores any detail and returns a fixed sentence.
 */
package com.vellaria.transflodocscan.api.exception;

public class InvalidRecipientException extends Exception {

    @Override
    public String getMessage() {
        return "The recipient is not one of the registered recipients";
    }

}
