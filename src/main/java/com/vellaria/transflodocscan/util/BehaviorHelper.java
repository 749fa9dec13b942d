/*
 * Stores server-supplied behavior settings as strings in a private SharedPreferences file and
 * reads them back as typed values. init must run once with a Context before any static accessor,
 * because each accessor goes through sInstance and fails with a NullPointerException while it is
 * null. persistBehaviors wipes the file, then writes each id/value pair. Each getter reads its key
 * and falls back to its built-in default when that key is absent. Every read and write is guarded
 * by the instance lock.
 */
package com.vellaria.transflodocscan.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellaria.transflodocscan.data.model.IdValueModel;

import java.util.List;

/**
 * Class responsible for storing and reading the behavior configurations.
 */
public class BehaviorHelper {

	private static final boolean ANDROID_DISABLE_CUSTOM_CAMERA_DEFAULT = false;
	private static final String ANDROID_DISABLE_CUSTOM_CAMERA_KEY = "TfmpAndroidDisableCustomCamera";

	private static final int BAD_FOCUS_THRESHOLD_DEFAULT = 200;
	private static final String BAD_FOCUS_THRESHOLD_KEY = "TfmpBadFocusThreshold";

	private static final int CHANGE_DARKER_VALUE_BY_DEFAULT = 3;
	private static final String CHANGE_DARKER_VALUE_BY_KEY = "TfmpChangeDarkerValueBy";

	private static final int DEFAULT_DARKER_VALUE_DEFAULT = 88;
	private static final String DEFAULT_DARKER_VALUE_KEY = "TfmpDefaultDarkerValue";

	private static final boolean ENABLE_MOTION_SAFEGUARD_DEFAULT = true;
	private static final String ENABLE_MOTION_SAFEGUARD_KEY = "TfmpEnableMotionSafeguard";

	private static final int GOOD_FOCUS_THRESHOLD_DEFAULT = 500;
	private static final String GOOD_FOCUS_THRESHOLD_KEY = "TfmpGoodFocusThreshold";

	private static final int MAX_DARKER_VALUE_DEFAULT = 97;
	private static final String MAX_DARKER_VALUE_KEY = "TfmpMaxDarkerValue";

	private static final int MIN_DARKER_VALUE_DEFAULT = 76;
	private static final String MIN_DARKER_VALUE_KEY = "TfmpMinDarkerValue";

	private static final String VIEWER_URI_KEY = "ViewerURL";

	private static final int PHOTO_SIZE_MP_DEFAULT = 1;
	private static final String PHOTO_SIZE_MP_KEY = "TfmpPhotoSizeMP";

	private static final float PHOTO_JPEG_COMPRESSION_DEFAULT =  1.0f;
	private static final String PHOTO_JPEG_COMPRESSION_KEY = "TfmpPhotoJPEGCompression";

	private static final boolean USE_FOCUS_THRESHOLD_DEFAULT =  true;
	private static final String USE_FOCUS_THRESHOLD_KEY = "TfmpUseFocusThreshold";

	private static final String VIEWER_URI_DEFAULT = "https://viewer.example/ViewBatch.asp?ConfNumber=";

	/**
	 * Set once by init; later init calls keep the first instance and ignore their Context.
	 */
	private static BehaviorHelper sInstance;

	private SharedPreferences sharedPreferences = null;

	/**
	 * Guards each single read or write. The clear and the puts in persistBehaviors are separate
	 * locked steps, so a reader between them can see defaults.
	 */
	private final Object lock = new Object();

	private BehaviorHelper(final Context context) {
		super();
		sharedPreferences = context.getSharedPreferences("tflo_behaviors", Context.MODE_PRIVATE);
	}

	private boolean clear() {
		synchronized (lock) {
			// commit writes synchronously and reports success, but persistBehaviors ignores the
			// result.
			return sharedPreferences.edit().clear().commit();
		}
	}

	public static int getBadFocusThreshold() {
		final String value = sInstance.getString(BAD_FOCUS_THRESHOLD_KEY);
		// Only an absent key gives the default; non-numeric text throws NumberFormatException. For
		// example, "350" gives 350 and a missing key gives 200.
		return value == null ? BAD_FOCUS_THRESHOLD_DEFAULT : Integer.valueOf(value);
	}

	public static int getChangeDarkerValueBy() {
		final String value = sInstance.getString(CHANGE_DARKER_VALUE_BY_KEY);
		return value == null ? CHANGE_DARKER_VALUE_BY_DEFAULT : Integer.valueOf(value);
	}

	public static int getDefaultDarkerValue() {
		final String value = sInstance.getString(DEFAULT_DARKER_VALUE_KEY);
		return value == null ? DEFAULT_DARKER_VALUE_DEFAULT : Integer.valueOf(value);
	}

	public static int getGoodFocusThreshold() {
		final String value = sInstance.getString(GOOD_FOCUS_THRESHOLD_KEY);
		return value == null ? GOOD_FOCUS_THRESHOLD_DEFAULT : Integer.valueOf(value);
	}

	public static int getMaxDarkerValue() {
		final String value = sInstance.getString(MAX_DARKER_VALUE_KEY);
		return value == null ? MAX_DARKER_VALUE_DEFAULT : Integer.valueOf(value);
	}

	public static int getMinDarkerValue() {
		final String value = sInstance.getString(MIN_DARKER_VALUE_KEY);
		return value == null ? MIN_DARKER_VALUE_DEFAULT : Integer.valueOf(value);
	}

	public static double getPhotoSizeMP() {
		final String value = sInstance.getString(PHOTO_SIZE_MP_KEY);
		// The int default 1 widens to 1.0, and a stored value such as "2.5" parses as a double.
		return value == null ? PHOTO_SIZE_MP_DEFAULT : Double.valueOf(value);
	}

	public static float getPhotoJpegCompression() {
		final String value = sInstance.getString(PHOTO_JPEG_COMPRESSION_KEY);
		return value == null ? PHOTO_JPEG_COMPRESSION_DEFAULT : Float.valueOf(value);
	}

	/**
	 * The null default lets the callers tell a missing key from any stored value.
	 */
	private String getString(final String key) {
		synchronized (lock) {
			return sharedPreferences.getString(key, null);
		}
	}

	public static String getViewerUri() {
		final String value = sInstance.getString(VIEWER_URI_KEY);
		return value == null ? VIEWER_URI_DEFAULT : value;
	}

	public static void init(final Context context) {
		if (sInstance != null) {
			return;
		}

		sInstance = new BehaviorHelper(context);
	}

	public static boolean isMotionSafeguardEnabled() {
		final String value = sInstance.getString(ENABLE_MOTION_SAFEGUARD_KEY);
		// Boolean.valueOf returns true only for "true", ignoring case. Any other stored text gives
		// false, not the default.
		return value == null ? ENABLE_MOTION_SAFEGUARD_DEFAULT : Boolean.valueOf(value);
	}

	public static void persistBehaviors(List<IdValueModel> behaviors) {
		// Clearing first makes keys left out of the new list revert to their defaults. Each put
		// then commits on its own, once per behavior.
		sInstance.clear();
		for (IdValueModel behavior : behaviors) {
			sInstance.putString(behavior.getId(), behavior.getValue());
		}
	}

	private boolean putString(final String key, final String value) {
		synchronized (lock) {
			return sharedPreferences.edit().putString(key, value).commit();
		}
	}

	public static boolean useExternalCamera() {
		final String value = sInstance.getString(ANDROID_DISABLE_CUSTOM_CAMERA_KEY);
		// Only a stored "true" (ignoring case) returns true; a missing key returns false.
		return value == null ? ANDROID_DISABLE_CUSTOM_CAMERA_DEFAULT : Boolean.valueOf(value);
	}

	public static boolean useFocusThreshold() {
		final String value = sInstance.getString(USE_FOCUS_THRESHOLD_KEY);
		// Any stored text other than "true" turns the focus threshold off, even though the default
		// is on.
		return value == null ? USE_FOCUS_THRESHOLD_DEFAULT : Boolean.valueOf(value);
	}
}
