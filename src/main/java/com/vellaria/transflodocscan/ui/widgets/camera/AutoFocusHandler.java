/*
 * Receives the camera's auto-focus results and turns them into AutoFocusListener calls. Each
 * result first updates the focus indicator state. A success is reported as photo-request or not,
 * depending on the subclass chosen by getAutoFocusHandler. A failure asks the listener to retry,
 * passing this same handler so the attempt count carries over, until the limit is reached and a
 * final failure is reported.
 */
package com.vellaria.transflodocscan.ui.widgets.camera;

import android.hardware.Camera;

import com.vellaria.transflodocscan.util.Log;

public abstract class AutoFocusHandler implements Camera.AutoFocusCallback {

	/**
	 * With the post-increment below, the first 16 consecutive failures each trigger a retry; the
	 * 17th resets the count to 0 and reports failure.
	 */
	private static final int MAX_FOCUS_ATTEMPTS = 16;
	protected final AutoFocusListener mListener;
	private static final String TAG = Log.getNormalizedTag(AutoFocusHandler.class);
	private int mFocusAttempts = 0;

	private AutoFocusHandler(AutoFocusListener listener) {
		mListener = listener;
	}

	private void cannotFocusOnImage () {
		mListener.onAutoFocusFail();
	}

	/**
	 * true gives a handler that reports success with isPhotoRequest true, false one that reports
	 * it with false.
	 */
	protected static AutoFocusHandler getAutoFocusHandler(boolean takePhotoRequest, AutoFocusListener listener) {
		return takePhotoRequest ? new TakePhotoRequestAutoFocusHandler(listener) : new ForceFocusRequestAutoFocusHandler(listener);
	}

	private void tryToFocusOneMoreTime() {
		mListener.onAutoFocusNeedToTryOneMoreTime(this);
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		Log.i(TAG, "Auto focus success: " + String.valueOf(success));
		mListener.changeFocusViewState(success);
		if (success) {
			onFocusedSuccessfully();
		} else {
			// The count is compared before it is incremented: failures at counts 0 through 15
			// retry.
			if (mFocusAttempts++ < MAX_FOCUS_ATTEMPTS) {
				tryToFocusOneMoreTime();
			} else {
				mFocusAttempts = 0;
				cannotFocusOnImage();
			}
		}
	}

	protected void onFocusedSuccessfully() {
		mListener.onAutoFocusSuccessfully(false);
	}

	interface AutoFocusListener {
		public void changeFocusViewState(boolean success);

		public void onAutoFocusSuccessfully(boolean isPhotoRequest);

		public void onAutoFocusNeedToTryOneMoreTime(AutoFocusHandler handler);

		public void onAutoFocusFail();
	}

	static class ForceFocusRequestAutoFocusHandler extends AutoFocusHandler {
		private ForceFocusRequestAutoFocusHandler(AutoFocusListener listener) {
			super(listener);
		}

		@Override
		protected void onFocusedSuccessfully() {
			mListener.onAutoFocusSuccessfully(false);
		}
	}

	static class TakePhotoRequestAutoFocusHandler extends AutoFocusHandler {
		private TakePhotoRequestAutoFocusHandler(AutoFocusListener listener) {
			super(listener);
		}

		@Override
		protected void onFocusedSuccessfully() {
			mListener.onAutoFocusSuccessfully(true);
		}
	}

}
