package com.vellaria.transflodocscan.util;

/**
 * Utility class that handles the logging process. Each level is forwarded
 * to the standard Android log only when its flag is enabled.
 */
public class Log {

	/**
	 * Room for the two brackets that getNormalizedTag wraps around the tag.
	 */
	private static final int LOG_TAG_ADDINGS_LENGTH = 2;

	/** Default maximum Log Tag length. */
	private static final int LOG_TAG_MAX_LENGTH = 23;

	/** Enables or disables the debugging information to log process. */
	public static boolean debugEnabled;

	/** Enables or disables the error information to log process. */
	public static boolean errorEnabled;

	/** Enables or disables the information to log process. */
	public static boolean infoEnabled;

	/** Enables or disables the verbose data to log process. */
	public static boolean verboseEnabled;

	/** Enables or disables the warning information to log process. */
	public static boolean warningEnabled;

	/**
	 * Logs a certain message using the debug level.
	 *
	 * @param tag
	 *            classification tag for the message
	 * @param str
	 *            actual message
	 */
	public static void d(final String tag, final String str) {
		// All level flags start as false, so nothing is logged until a caller enables them.
		if (debugEnabled)
		 {
			android.util.Log.d(tag, str);
		}
	}

	/**
	 * Logs a certain message using the error level.
	 *
	 * @param tag
	 *            classification tag for the message
	 * @param str
	 *            actual message
	 */
	public static void e(final String tag, final String str) {
		if (errorEnabled)
		 {
			android.util.Log.e(tag, str);
		}
	}

	/**
	 * Logs a certain message using the error level.
	 *
	 * @param tag
	 *            classification tag for the message
	 * @param str
	 *            actual message
	 * @param throwable
	 *            object that will print the stack trace
	 */
	public static void e(final String tag, final String str, final Throwable throwable) {
		if (errorEnabled) {
			android.util.Log.e(tag, str, throwable);
		}
	}

	/**
	 * Logs the error stack trace of a certain throwable.
	 *
	 * @param tag
	 *            classification tag for the message
	 * @param throwable
	 *            object that will print the stack trace
	 */
	public static void e(final String tag, final Throwable throwable) {
		if (errorEnabled)
		 {
			android.util.Log.e(tag, "", throwable);
		}
		// The stack trace goes to standard error even when errorEnabled is false, unlike every
		// other method here.
		throwable.printStackTrace();
	}

	/**
	 * Gets a normalized version of the specified class tag.
	 *
	 * @param clazz
	 *            from where the name of the tag are expected.
	 * @return A log compatible tag for the specified class.
	 */
	public static String getNormalizedTag(final Class clazz) {
		// getSimpleName is empty for anonymous classes, which yields "[]".
		return Log.getNormalizedTag(clazz.getSimpleName());
	}

	/**
	 * Gets a normalized version of the specified string tag.
	 *
	 * @param tag
	 *            String that need to be converted to a log compatible tag.
	 * @return A log compatible tag with the information of the specified tag.
	 */
	public static String getNormalizedTag(final String tag) {
		// A null tag throws NullPointerException at tag.length().
		final StringBuilder builder = new StringBuilder();

		builder.append('[');

		// Keeps at most 21 characters, so the result never exceeds 23. Example: a 30-character
		// name keeps its first 21 characters plus the two brackets, for 23 in total.
		if (tag.length() > LOG_TAG_MAX_LENGTH - LOG_TAG_ADDINGS_LENGTH) {
			builder.append(tag.substring(0, LOG_TAG_MAX_LENGTH - LOG_TAG_ADDINGS_LENGTH));
		} else {
			builder.append(tag);
		}

		builder.append(']');

		return builder.toString();
	}

	/**
	 * Logs a certain message using the information level.
	 *
	 * @param tag
	 *            classification tag for the message
	 * @param str
	 *            actual message
	 */
	public static void i(final String tag, final String str) {
		if (infoEnabled)
		 {
			android.util.Log.i(tag, str);
		}
	}

	/**
	 * Logs a certain message using the verbose level.
	 *
	 * @param tag
	 *            classification tag for the message
	 * @param str
	 *            actual message
	 */
	public static void v(final String tag, final String str) {
		if (verboseEnabled)
		 {
			android.util.Log.v(tag, str);
		}
	}

	/**
	 * Logs a certain message using the warning level.
	 *
	 * @param tag
	 *            classification tag for the message
	 * @param str
	 *            actual message
	 */
	public static void w(final String tag, final String str) {
		if (warningEnabled)
		 {
			android.util.Log.w(tag, str);
		}
	}
}
