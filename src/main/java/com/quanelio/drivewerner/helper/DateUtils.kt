/*
 * Parses and formats date strings and Date values. Each parse tries the fixed pattern list in
 * order and keeps the first pattern that succeeds. The string and Date formatters first pass their
 * input through the matching isDateValid, so unparseable or pre-epoch values print as a
 * placeholder instead of throwing.
 */
package com.quanelio.drivewerner.helper

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

import org.joda.time.DateTime
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat

object DateUtils {

    private val TAG = WLog.makeLogTag(DateUtils::class.java)

    /**
     * Order matters: parsers stop at the first pattern that parses, so earlier entries take
     * precedence.
     */
    private val patterns = arrayOf(
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss.SS",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSS",
            "yyyy-MM-dd-HH.mm.ss.SSSSSS",
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS"
    )

    /**
     * Joda throws IllegalArgumentException when a pattern does not fit the whole string, and that
     * moves the loop on to the next pattern. If no pattern fits, the result is null.
     */
    private fun getLocalDateToFormat(dateString: String): LocalDateTime? {
        var localDateTime: LocalDateTime? = null
        for (pattern in patterns) {
            try {
                val dateFormat = DateTimeFormat.forPattern(pattern)
                localDateTime = dateFormat.parseLocalDateTime(dateString)
                break
            } catch (e: IllegalArgumentException) {
                continue
            }
        }
        return localDateTime
    }

    fun isDateValid(dateString: String?): Boolean {
        // A string counts as valid only if some pattern parses it and the result falls strictly
        // after local midnight at the start of 1970; null, empty or unparseable input gives false.
        val aYearBefore = LocalDateTime(1970, 1, 1, 0, 0)
        val localDateTime: LocalDateTime?
        if (!dateString.isNullOrEmpty()) {
            localDateTime = getLocalDateToFormat(dateString)
            return localDateTime?.isAfter(aYearBefore) ?: false
        }
        return false
    }

    fun isDateValid(forCheck: Date?) = forCheck?.after(Date(0)) ?: false

    fun getDateForPattern(date: String, pattern: String) = getDateForPattern(date, pattern, "N/A")

    fun getDateForPattern(date: String, pattern: String, invalidOpt: String): String {
        if (!isDateValid(date)) {
            return invalidOpt
        }
        // The date is parsed a second time, now as a DateTime in the default zone. The validity
        // check has already shown that some pattern fits.
        return DateTimeFormat.forPattern(pattern).print(getDateToFormat(date))
    }

    fun getDateForPattern(date: Date, pattern: String): String {
        if (!isDateValid(date)) {
            return "N/A"
        }
        return SimpleDateFormat(pattern, Locale.getDefault()).format(date)
    }

    fun getDateToFormat(date: String): DateTime? {
        var dateFormat: DateTime? = null
        for (pattern in patterns) {
            try {
                val dateFactory = DateTimeFormat.forPattern(pattern)
                dateFormat = dateFactory.parseDateTime(date)
                break
            } catch (e: IllegalArgumentException) {
                continue
            }
        }
        return dateFormat
    }

    fun getDateForString(dateString: String): Date? {
        var date: Date? = null
        // DateFormat.parse(String) need not consume the whole text, so the first pattern already
        // accepts any string that starts with a date and time to the second, and anything after it
        // is ignored.
        for (pattern in patterns) {
            val dateFormat = SimpleDateFormat(pattern, Locale.getDefault())
            try {
                date = dateFormat.parse(dateString)
                break
            } catch (e: ParseException) {
                continue
            }
        }
        return date
    }

    /**
     * Calendar.add clamps the day, so the 31st of a month minus one month lands on the 30th if
     * that month has 30 days; a negative m moves forward.
     */
    fun getDateMinusMonth(date: Date, m: Int): Date {
        val dat = GregorianCalendar()
        dat.time = date
        dat.add(Calendar.MONTH, -m)
        return dat.time
    }

    /**
     * The instant is printed in the default zone and parsed straight back, keeping millisecond
     * precision, and is then printed in tz. For example, 12:00 in a UTC+1 default zone becomes
     * 11:00 for a UTC tz. A parse failure is logged and yields an empty string.
     */
    fun getDateForTimeZone(date: Date, tz: TimeZone): String {
        try {
            val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault())
            fmt.timeZone = TimeZone.getDefault()
            val utc = fmt.format(date)
            val f2 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault())
            f2.timeZone = tz
            val utcResult = fmt.parse(utc)
            return f2.format(utcResult)
        } catch (e: ParseException) {
            WLog.e("Time Zone parsing error", e.message)
        }
        return ""
    }

    /**
     * Formats the current instant day-first with colons, in GMT, using the default locale.
     */
    fun getGmtDateTime(): String {
        val dac = SimpleDateFormat("dd:MM:yyyy HH:mm:ss", Locale.getDefault())
        dac.timeZone = TimeZone.getTimeZone("GMT")
        return "" + dac.format(Date())
    }
}
