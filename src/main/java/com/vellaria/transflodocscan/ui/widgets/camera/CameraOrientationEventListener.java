/*
 * Converts raw sensor degrees into one of the four CameraOrientation codes and passes the result
 * to a callback. Whether the default display reports ROTATION_0 decides which of two
 * degree-to-orientation tables is used. Each sector spans 90 degrees, centred on 0, 90, 180 and
 * 270. Every reading invokes the callback, even when the code has not changed.
 */
package com.vellaria.transflodocscan.ui.widgets.camera;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.vellaria.transflodocscan.util.Log;

public class CameraOrientationEventListener extends OrientationEventListener {

	@SuppressWarnings("unused")
	private final static String TAG = Log.getNormalizedTag(CameraOrientationEventListener.class);

	/**
	 * -1 until the first usable reading, so an unknown reading before then passes -1 to the
	 * callback.
	 */
	private int mOrientation = -1;
	private final Display mDisplay;
	private OrientationCallback mCallback;

	public CameraOrientationEventListener(Context context, OrientationCallback callback) {
		super(context, SensorManager.SENSOR_DELAY_NORMAL);
		mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mCallback = callback;
	}

	private void changeOrientation(int newOrientation) {
		mOrientation = newOrientation;
		if (mCallback != null) {
			mCallback.onOrientationChange(mOrientation);
		}
	}

	@Override
	public void onOrientationChanged(final int newDeviceOrientation) {
		int orientation = mOrientation;
		// The display rotation is read on every event, so the table used follows the current
		// display rotation.
		boolean landscapeDefault = mDisplay.getOrientation() == Surface.ROTATION_0;
		// The sensor reports ORIENTATION_UNKNOWN when it has no usable angle.
		if (newDeviceOrientation == ORIENTATION_UNKNOWN) {
			// No usable reading (e.g. device lying flat): keep the last valid orientation.
		} else if (landscapeDefault) {
			// Example for this table: 270 degrees gives LANDSCAPE_NORMAL and 100 gives
			// LANDSCAPE_INVERTED. A reading of exactly 45 falls in no range, so the previous value
			// is kept.
			if (newDeviceOrientation >= 315 || newDeviceOrientation < 45) {
				if (orientation != CameraOrientation.ORIENTATION_PORTRAIT_NORMAL) {
					orientation = CameraOrientation.ORIENTATION_PORTRAIT_NORMAL;
				}
			} else if ((newDeviceOrientation < 315 && newDeviceOrientation >= 225)) {
				if (orientation != CameraOrientation.ORIENTATION_LANDSCAPE_NORMAL) {
					orientation = CameraOrientation.ORIENTATION_LANDSCAPE_NORMAL;
				}
			} else if (newDeviceOrientation < 225 && newDeviceOrientation >= 135) {
				if (orientation != CameraOrientation.ORIENTATION_PORTRAIT_INVERTED) {
					orientation = CameraOrientation.ORIENTATION_PORTRAIT_INVERTED;
				}
			} else if (newDeviceOrientation < 135 && newDeviceOrientation > 45) {
				if (orientation != CameraOrientation.ORIENTATION_LANDSCAPE_INVERTED) {
					orientation = CameraOrientation.ORIENTATION_LANDSCAPE_INVERTED;
				}
			}
		} else {
			// In this table the same readings map differently: 270 gives PORTRAIT_INVERTED and 0
			// gives LANDSCAPE_NORMAL.
			if (newDeviceOrientation >= 315 || newDeviceOrientation < 45) {
				if (orientation != CameraOrientation.ORIENTATION_LANDSCAPE_NORMAL) {
					orientation = CameraOrientation.ORIENTATION_LANDSCAPE_NORMAL;
				}
			} else if ((newDeviceOrientation < 315 && newDeviceOrientation >= 225)) {
				if (orientation != CameraOrientation.ORIENTATION_PORTRAIT_INVERTED) {
					orientation = CameraOrientation.ORIENTATION_PORTRAIT_INVERTED;
				}
			} else if (newDeviceOrientation < 225 && newDeviceOrientation >= 135) {
				if (orientation != CameraOrientation.ORIENTATION_LANDSCAPE_INVERTED) {
					orientation = CameraOrientation.ORIENTATION_LANDSCAPE_INVERTED;
				}
			} else if (newDeviceOrientation < 135 && newDeviceOrientation > 45) {
				if (orientation != CameraOrientation.ORIENTATION_PORTRAIT_NORMAL) {
					orientation = CameraOrientation.ORIENTATION_PORTRAIT_NORMAL;
				}
			}
		}
		// Runs for unchanged and unknown readings too, so the callback can be called repeatedly
		// with the same value.
		changeOrientation(orientation);
	}

	public interface OrientationCallback {
		public void onOrientationChange(final int newOrientation);
	}

}
