/*
 * Provides null-tolerant case conversion fixed to Locale.US, where null becomes "", and a
 * two-decimal formatter for numeric strings.
 */
@file:JvmName("StringExtensionsKt")

package com.quanelio.drivewerner.helper

import java.util.Locale

fun String?.uppercase(): String {
    return this?.toUpperCase(Locale.US) ?: ""
}

fun String?.lowercase(): String {
    return this?.toLowerCase(Locale.US) ?: ""
}

fun String.toCurrency(): String {
    var b = -1.0
    try {
        b = toDouble()
    } catch (e: NumberFormatException) {
        // Do nothing
    }
    // The value -1.0 marks unparseable input, so both "abc" and "-1" return "". "3.14159" gives
    // "3.14", using the default locale's decimal separator.
    if (b == -1.0) {
        return ""
    }
    return String.format("%.2f", b)
}
