package com.quanelio.drivewerner.input_filter

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * InputFilter used on the mobile side to filter input as the user is typing. It rejects
 * input that would not form a valid currency amount.
 */
class CurrencyInputFilter : InputFilter {
    /*
     * Matching up to 2 digits after the decimal point and up to 5 digits before it
     */
    private val mPattern: Pattern = Pattern.compile("^[0-9]{0,5}(\\.[0-9]{0,2})?$")

    /*
     * Method to filter input.
     */
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // Check if the new text is valid
        val matcher: Matcher = mPattern.matcher(
            dest.subSequence(0, dstart).toString() +
                    source.subSequence(start, end).toString() +
                    dest.subSequence(dend, dest.length).toString()
        )

        // If not, return "", otherwise, return null
        return if (!matcher.matches()) "" else null
    }
}
