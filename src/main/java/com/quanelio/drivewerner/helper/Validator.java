/*
 * Validates area codes, email addresses and phone numbers for input forms. Each call uses a fresh
 * InputErrorHandler, which records a message on failure, and returns true only when that handler
 * holds no errors.
 */
package com.quanelio.drivewerner.helper;

import android.content.Context;

public class Validator {
    static {
        WLog.makeLogTag(Validator.class);
    }

    /**
     * Formatting is stripped first, so "(555)" is checked as "555". Input with no digits always
     * fails.
     */
    public static boolean isAreaCodeValid(String areaCode, Context context) {
        areaCode = StringUtils.removePhoneNumberFormat(areaCode);
        InputErrorHandler inputErrorHandler = new InputErrorHandler(context);

        if(!(areaCode.length() > 0 && inputErrorHandler.isValidAreaCode(areaCode))) {
            inputErrorHandler.add("Phone Number is invalid");
        }

        return !inputErrorHandler.hasErrors();
    }

    /**
     * An empty username fails before the email check runs.
     */
    public static boolean isEmail(String username, Context context) {
        InputErrorHandler inputErrorHandler = new InputErrorHandler(context);

        if(!(username.length() > 0 && inputErrorHandler.isValidEmailAddress(username))) {
            inputErrorHandler.add("Email Address is invalid");
        }

        return !inputErrorHandler.hasErrors();
    }

    public static boolean isPhoneNumber(String phoneNumber, Context context) {
        return isPhoneNumber(phoneNumber, context, true);
    }

    /**
     * isFullPhone chooses between the full-number check and the shorter one; the two-argument
     * overload uses the full check. An empty string after stripping always fails.
     */
    public static boolean isPhoneNumber(String phoneNumber, Context context, boolean isFullPhone) {
        phoneNumber = StringUtils.removePhoneNumberFormat(phoneNumber);
        InputErrorHandler inputErrorHandler = new InputErrorHandler(context);

        boolean isValidPhone = false;
        if (isFullPhone) {
            isValidPhone = inputErrorHandler.isValidFullPhoneNumber(phoneNumber);
        } else {
            isValidPhone = inputErrorHandler.isValidPhoneNumber(phoneNumber);
        }

        if(!(phoneNumber.length() > 0 && isValidPhone)) {
            inputErrorHandler.add("Phone Number is invalid");
        }

        return !inputErrorHandler.hasErrors();
    }
}
