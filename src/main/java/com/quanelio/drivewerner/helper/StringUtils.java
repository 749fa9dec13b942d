/*
 * Small string helpers: a text encoding for string maps, US currency and phone formatting, HTML
 * parsing across API levels, list joining, and null cleanup.
 */
package com.quanelio.drivewerner.helper;

import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StringUtils {

    /**
     * Reads the format serializeMap writes: entries are split on "&&", each entry on "==", and
     * then \& and \= are unescaped. The -1 limit keeps an empty value, so "a==" maps "a" to "". A
     * part with no "==" has no kv[1] and throws.
     */
    public static Map<String, String> deserializeMap(String string) {
        Map<String, String> map = new HashMap<>();
        String [] parts = string.split("&&");
        for (String part: parts) {
            String [] kv = part.split("==", -1);
            String k = kv[0].replace("\\&", "&").replace("\\=", "=");
            String v = kv[1].replace("\\&", "&").replace("\\=", "=");
            map.put(k, v);
        }

        return map;
    }

    public static String formatCurrency(String amount) {
        double dblAmount = Double.parseDouble(amount);
        // The US locale fixes the dollar sign and grouping, so "1234.5" becomes "$1,234.50". A
        // non-numeric string throws NumberFormatException.
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
        return formatter.format(dblAmount);
    }

    public static String formatCurrency(BigDecimal amount) {
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
        return formatter.format(amount);
    }

    public static String formatPhoneNumber(String number) {
        // Numbers containing "ext" are returned untouched.
        if(number == null || "".equals(number) || number.contains("ext")) {
            return number;
        }

        number = number.replaceAll("[^0-9]", "");
        // After non-digits are stripped, an optional leading 1 is dropped and the first ten digits
        // are grouped, with any extra digits after a space. For example, "1-555-123-4567" becomes
        // "(555) 123-4567 " with a trailing space. Fewer than ten digits stay as bare digits.
        number = number.replaceAll("1?([0-9]{3})([0-9]{3})([0-9]{4})(.*)","($1) $2-$3 $4");

        return number;
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if(html == null) {
            return new SpannableString("");
        }

        // Html.fromHtml(String, int) exists from API 24; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Each item is prefixed with "• " and items are separated by newlines, so ["a","b"] gives "•
     * a\n• b". An empty list gives "".
     */
    public static String getBulletedList(List<String> items) {
        String result = "";

        for( String item : items ){
            if(!TextUtils.isEmpty(result)) {
                result += "\n";
            }
            result += "\u2022" + " " + item;
        }

        return result;
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || "".equals(string);
    }

    /**
     * The delimiter goes only between items, so ["a","b"] joined with "," gives "a,b".
     */
    public static String join(List<String> items, String delimiter) {
        StringBuilder sb = new StringBuilder();
        String loopDelim = "";

        for(String s : items) {

            sb.append(loopDelim);
            sb.append(s);

            loopDelim = delimiter;
        }

        return sb.toString();
    }

    public static String removeNulls(String inStr) {
        return removeNulls(inStr, "");
    }

    /**
     * Also treats the literal text "null" as missing.
     */
    public static String removeNulls(String inStr, String replacement) {
        return (inStr == null || "null".equals(inStr)) ? replacement : inStr;
    }

    public static String removePhoneNumberFormat(String number) {
        return number.replaceAll("[^0-9]", "");
    }

    /**
     * Keys and values have & and = escaped with a backslash. {"a":"b","c":"d"} gives "a==b&&c==d",
     * in the map's iteration order.
     */
    public static String serializeMap(Map<String, String> map) {
        StringBuilder builder = new StringBuilder("");

        for (String k : map.keySet()) {
            if (builder.length() != 0) {
                builder.append("&&");
            }
            builder.append(k.replace("&","\\&").replace("=","\\="));
            builder.append("==");
            builder.append(map.get(k).replace("&","\\&").replace("=","\\="));
        }

        return builder.toString();
    }

    /**
     * Longer strings are cut to their first toLength characters; null, empty and short strings
     * come back unchanged.
     */
    public static String trimTo(String value, int toLength) {
        if(value != null && !"".equals(value) && value.length() > toLength) {
            String result = value.substring(0, toLength);
            return result;
        } else {
            return value;
        }
    }
}
