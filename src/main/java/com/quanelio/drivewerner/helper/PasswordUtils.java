/*
 * Checks a password against length, case, digit and confirmation rules. Each failed check adds a
 * message to one static list shared by all callers. Messages pile up across calls until
 * getErrorMessages returns them and empties the list.
 */
package com.quanelio.drivewerner.helper;

import java.util.ArrayList;
import java.util.List;

public class PasswordUtils {
    private static int mMinimumLength = 8;
    /**
     * Shared by every check and cleared only by getErrorMessages.
     */
    private static List<String> mErrorMessages = new ArrayList<>();

    public static boolean doesPasswordMatch(String password, String confirmPassword) {
        if(password != null && confirmPassword != null && password.equals(confirmPassword)) {
            return true;
        }

        mErrorMessages.add("Passwords do not match.");
        return false;
    }

    /**
     * Each message is followed by a newline; an empty list gives "".
     */
    public static String getErrorMessages() {
        StringBuilder builder = new StringBuilder();
        for (String message : mErrorMessages) {
            builder.append(message);
            builder.append("\n");
        }
        mErrorMessages.clear();
        return builder.toString();
    }

    public static boolean hasLowercaseLetter(String password) {
        if(password.matches(".*[a-z].*")) {
            return true;
        }

        mErrorMessages.add("A lowercase letter is required.");
        return false;
    }

    public static boolean hasNumber(String password) {
        if(password.matches(".*[0-9].*")) {
            return true;
        }

        mErrorMessages.add("A number letter is required.");
        return false;
    }

    public static boolean hasUppercaseLetter(String password) {
        if(password.matches(".*[A-Z].*")) {
            return true;
        }

        mErrorMessages.add("An uppercase letter is required.");
        return false;
    }

    public static boolean isMinimumLength(String password) {
        if(password.length() >= mMinimumLength) {
            return true;
        }

        mErrorMessages.add(String.format("Password must be %s characters.", mMinimumLength));
        return false;
    }

    /**
     * The && chain stops at the first failing rule, so only that rule's message is added. For
     * example, "abc" fails on length and records only "Password must be 8 characters.".
     */
    public static boolean isValidPassword(String password) {
        return isMinimumLength(password) && hasUppercaseLetter(password) &&
                hasLowercaseLetter(password) && hasNumber(password);
    }

    public static boolean isValidPassword(String password, String confirmPassword) {
        // A mismatch is reported first, and when it fails none of the other rules is checked.
        return doesPasswordMatch(password, confirmPassword) && isValidPassword(password);
    }
}
