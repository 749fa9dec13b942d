package com.vellaria.transflodocscan.util;

/**
 * Utility class that builds prefixed tags for the logging process, limited
 * to the maximum Android log tag length.
 */
public class LogUtils {

	/**
	 * Computed once from LOG_PREFIX. "[CL]:" is 5 characters, which leaves 18 for the name.
	 */
	private static final int LOG_PREFIX_LENGTH;

	/** Default Log Tag prefix. */
	private static final String LOG_PREFIX = "[CL]:";

	/** Maximum Log Tag length. */
	private static final int MAX_LOG_TAG_LENGTH = 23;
	static {
		LOG_PREFIX_LENGTH = LOG_PREFIX.length();
	}

	/**
	 * Creates a tag to use in log process using the class name as identifier.
	 *
	 * @param clazz
	 *            Class from where the name of the tag are expected to be created.
	 * @return Generated tag for the identification of messages.
	 */
	public static String makeLogTag(final Class clazz) {
		return makeLogTag(clazz.getSimpleName());
	}

	/**
	 * Gets the formatted version of a log Tag for a specified String Tag
	 * identifier.
	 *
	 * @param Tag
	 *            Represents the String Tag.
	 * @return Formatted Log Tag.
	 */
	public static String makeLogTag(final String Tag) {
		// A name longer than 18 is cut to 17 characters, giving a 22-character tag. A name of
		// exactly 18 is kept whole and reaches 23.
		if (Tag.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
			return LOG_PREFIX
					+ Tag.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
		}

		return LOG_PREFIX + Tag;
	}
}
