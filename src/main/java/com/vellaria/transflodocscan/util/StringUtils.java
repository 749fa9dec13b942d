package com.vellaria.transflodocscan.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;

public class StringUtils {

    // Non-letter characters accepted by isAlphaOnly
    private static final ArrayList<Character> sPunctuationList = new ArrayList<Character>(){{
        add(' ');
        add('.');
        add(',');
        add(':');
        add(';');
    }};
    /**
     * Letters plus space . , : ; pass, e.g. "Main St." is true and "A1" is false. Blank input is
     * false.
     */
    public static boolean isAlphaOnly(String s) {

        if(isEmpty(s))
            return false;

        char[] chArray = s.toCharArray();

        for (char c : chArray) {
            // Character.isLetter accepts letters from any script, not only A-Z.
            if(!(sPunctuationList.contains(c) || Character.isLetter(c)))
                return false;
        }

        return true;
    }

    public static boolean isDigitsOnly(String s) {

        // Unlike TextUtils.isDigitsOnly, blank input is false here.
        if(isEmpty(s)) {
            return false;
        }

        char[] chArray = s.toCharArray();

        for(char c : chArray)
            if(!Character.isDigit(c))
                return false;

        return true;
    }

    public static boolean isEmpty(String string) {
        // A whitespace-only string also counts as empty.
        return string == null || string.length() == 0 || string.trim().length() == 0;
    }

    /**
     * Return true if the email is a valid email address
     *
     * @param email Email address
     */
    public static boolean isValidEmail(CharSequence email) {
        return !isEmpty(email.toString()) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Return true if the phone is a valid phone address
     *
     * @param phoneNumber Phone address
     */
    public static boolean isValidPhone(CharSequence phoneNumber) {
        return !isEmpty(phoneNumber.toString()) && Patterns.PHONE.matcher(phoneNumber).matches();
    }

    /*
    Returns the input string split by the specified split length separated by dashes
     */
    public static String splitStringWithDashes( String input, int splitLength) {
        // For example ("ABCDEFGH", 3) gives "ABC-DEF-GH". Input no longer than splitLength comes
        // back unchanged, so no trailing dash is added.
        if (TextUtils.isEmpty(input) || input.length() <= splitLength)
            return input;

        return input.substring(0, splitLength) + "-" + splitStringWithDashes(input.substring(splitLength), splitLength);
    }
}
