package com.vellaria.transflodocscan.util;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * This class offers static methods to handle the keyboard visibility.
 */
public class KeyboardUtil {

	/**
	 * Delay in milliseconds before the posted focus and keyboard change runs.
	 */
	private static final int SHOW_KEYBOARD_DELAYED_TIME = 10;

	/**
	 * Hide the keyboard and remove focus from the view.
	 *
	 * @param context
	 *            Context needed to access the needed service.
	 * @param view
	 *            View responsible by showing the soft input.
	 */
	public static void hideKeyboard(final Context context, final View view) {
		// A null context or view makes this a silent no-op.
		if (context == null || view == null) {
			return;
		}

		// The token is taken now, before the delay, so the hide targets the window the view
		// belonged to when this was called.
		final IBinder windowToken = view.getWindowToken();
		// The runnable holds the application context rather than the caller's context, so a
		// pending post does not keep an Activity alive.
		final Context appContext = context.getApplicationContext();
		view.postDelayed(new Runnable() {

			@Override
			public void run() {
				view.clearFocus();
				final InputMethodManager inputMethod = (InputMethodManager) appContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Flag 0 hides the keyboard however it was shown.
				inputMethod.hideSoftInputFromWindow(windowToken, 0);
			}
		}, SHOW_KEYBOARD_DELAYED_TIME);
	}

	/**
	 * Show the keyboard for a specific requester.
	 *
	 * @param context
	 *            Context to access the services.
	 * @param view
	 *            View that requested to show the keyboard.
	 */
	public static void showKeyboard(final Context context, final View view) {
		if (context == null || view == null) {
			return;
		}

		final Context appContext = context.getApplicationContext();
		view.postDelayed(new Runnable() {

			@Override
			public void run() {
				view.requestFocus();
				final InputMethodManager inputMethod = (InputMethodManager) appContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// This toggles, so a keyboard that is already visible may be hidden. SHOW_FORCED
				// keeps a shown keyboard up until it is hidden explicitly.
				inputMethod.toggleSoftInputFromWindow(
						view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED,
						0);
			}
		}, SHOW_KEYBOARD_DELAYED_TIME);
	}
}
