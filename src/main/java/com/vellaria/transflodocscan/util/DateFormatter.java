package com.vellaria.transflodocscan.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class used to gather all the formatter for date.
 */
public class DateFormatter {

	private static final String UPLOAD_DATE_PATTERN = "MM/dd/yyyy HH:mm:ss Z";

	private static final String UPLOAD_RESPONSE_DATE_PATTERN = "MM-dd-yyyy HH:mm:ss Z";

	/**
	 * These two formatters are shared instances, and SimpleDateFormat is not thread-safe, so the
	 * methods that use them must not run concurrently. Month names follow the device locale, so
	 * parsed text must use the same locale.
	 */
	public static final SimpleDateFormat DELIVERIES_OUTPUT_DATE_FORMAT =
			new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());

	public static final SimpleDateFormat SHORT_DELIVERIES_OUTPUT_DATE_FORMAT =
			new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

	/**
	 * Formats a date using the default format.
	 *
	 * @param date
	 *            A date to be formatted.
	 * @return A string representation of the date.
	 */
	public static String formatDeliveryDate(final Date date) {
		return DELIVERIES_OUTPUT_DATE_FORMAT.format(date);
	}

	/**
	 * Formats a date into a specific string representation using a specific date
	 * pattern for uploads.
	 *
	 * @param date
	 *            A date to be formatted.
	 * @return A string representation of the date.
	 */
	public static String formatUploadDate(final Date date) {
		// A new formatter is created on each call, so no formatter state is shared between
		// threads.
		return new SimpleDateFormat(UPLOAD_DATE_PATTERN,
				Locale.getDefault()).format(date);
	}

	/**
	 * Parses an upload date string resulting of the upload output that will be
	 * formatted into a date.
	 *
	 * @param date
	 *            A string representation of a date using a certain pattern.
	 * @return A date object as described by the string.
	 */
	public static Date formatUploadDate(final String date) {
		// Uses the same slash pattern that formatUploadDate(Date) writes. Z expects a numeric
		// offset such as -0500.
		final SimpleDateFormat simpleFormat = new SimpleDateFormat(UPLOAD_DATE_PATTERN,
				Locale.getDefault());

		try {
			return simpleFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Unparseable input returns null, so callers can tell a failed parse from a real value.
		return null;
	}

	/**
	 * Parses an upload response date string resulting of the upload output that will be
	 * formatted into a date.
	 *
	 * @param date
	 *            A string representation of a date using a certain pattern.
	 * @return A date object as described by the string.
	 */
	public static Date formatUploadResponseDate(final String date) {
		// Responses use dashes where uploads use slashes; the rest of the pattern is identical.
		final SimpleDateFormat simpleFormat = new SimpleDateFormat(UPLOAD_RESPONSE_DATE_PATTERN,
				Locale.getDefault());

		try {
			return simpleFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return new Date();
	}

	/**
	 * Get the shortest timestamp representation based on a long one.
	 *
	 * @param deliveryString
	 *            The timestamp that was parsed using the long pattern.
	 * @return The converted timestamp using a short pattern.
	 */
	public static String fromDeliveryStringToDeliveryTimestmp(final String deliveryString) {
		// Null or empty input returns an empty string without parsing.
		if (TextUtils.isEmpty(deliveryString)) {
			return "";
		}

		try {
			// Converts the month-name form to two-digit month/day/year. Any input that fails to
			// parse also yields an empty string.
			final Date date = DELIVERIES_OUTPUT_DATE_FORMAT.parse(deliveryString);
			return SHORT_DELIVERIES_OUTPUT_DATE_FORMAT.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Get the long timestamp representation based on a short one.
	 *
	 * @param deliveryString
	 *            The timestamp that was parsed using the short pattern.
	 * @return The converted timestamp using the long pattern.
	 */
	public static String fromDeliveryStringToDeliveryTimestmpInvert(final String deliveryString) {
		if (TextUtils.isEmpty(deliveryString)) {
			return "";
		}

		try {
			// This is the reverse direction. Text that parses as the short form is written back
			// with the full month name.
			final Date date = SHORT_DELIVERIES_OUTPUT_DATE_FORMAT.parse(deliveryString);
			return DELIVERIES_OUTPUT_DATE_FORMAT.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Get a date object based on a timestamp.
	 *
	 * @param timestamp
	 *            The timestamp parsable with the long pattern.
	 * @return The date object represented by the timestamp that was parsed
	 *         using the long pattern, or null if it could not be parsed.
	 */
	public static Date fromShortTimestampToDate(final String timestamp) {
		// Despite the name, this parses the long month-name pattern. It returns null on failure,
		// as formatUploadDate(String) does, and null input throws.
		try {
			return DELIVERIES_OUTPUT_DATE_FORMAT.parse(timestamp);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return null;
	}
}
