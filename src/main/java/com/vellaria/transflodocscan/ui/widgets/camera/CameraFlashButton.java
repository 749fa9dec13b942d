/*
 * Image button that cycles the camera flash through auto, on and off with each click and shows a
 * matching background drawable. Every state change is written through Chest, and construction and
 * state restoration read it back, so the choice carries over to new instances. The internal click
 * handler advances the state before calling any listener given to setOnClickListener. getFlashMode
 * maps the current state to a Camera.Parameters flash-mode string.
 */
package com.vellaria.transflodocscan.ui.widgets.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.Chest;

public class CameraFlashButton extends ImageButton {

    /**
     * The numeric order sets the click cycle: auto (0) to on (1) to off (2), then back to auto.
     */
    private static final int MODE_FLASH_AUTO = 0;
	private static final int MODE_FLASH_ON = 1;
	private static final int MODE_FLASH_OFF = 2;
	private int mCurrentFlashState;
	private OnClickListener mListener;
	private View.OnClickListener mLocalListener = new View.OnClickListener() {

		@Override
		public void onClick(final View view) {
			rollState();
			if (mListener != null) {
				mListener.onClick(view);
			}
		}
	};

	public CameraFlashButton(final Context context) {
		super(context);
		init();
	}

	public CameraFlashButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CameraFlashButton(final Context context, final AttributeSet attrs,
							 final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init () {
		setState(Chest.getInt(Chest.Configs.CAMERA_FLASH_STATE, MODE_FLASH_AUTO));
		// Goes to the superclass directly, because the overridden setOnClickListener below only
		// stores the external listener.
		super.setOnClickListener(mLocalListener);
	}

	private void rollState () {
		// From off (2) the increment gives 3, which setState wraps to auto (0).
		setState(++mCurrentFlashState);
	}

	private void setState (int newState) {
		// Any value above off wraps to auto. A negative stored value reaches the default branch
		// and throws.
		if (newState > MODE_FLASH_OFF) {
			newState = MODE_FLASH_AUTO;
		}
		mCurrentFlashState = newState;
		int iconResId;
		switch (mCurrentFlashState) {
			case MODE_FLASH_AUTO:
				iconResId = R.drawable.button_camera_flash_auto;
				break;

			case MODE_FLASH_OFF:
				iconResId = R.drawable.button_camera_flash_off;
				break;

			case MODE_FLASH_ON:
				iconResId = R.drawable.button_camera_flash_on;
				break;

			default:
				throw new IllegalArgumentException("Unknown camera's flash state: " + mCurrentFlashState);
		}
		setBackgroundResource(iconResId);
		// Saved on every change, including the one made while initialising.
		Chest.putInt(Chest.Configs.CAMERA_FLASH_STATE, mCurrentFlashState);
	}

	public String getFlashMode () {
		String mode;
		switch (mCurrentFlashState) {
			case MODE_FLASH_AUTO:
				mode = Camera.Parameters.FLASH_MODE_AUTO;
				break;

			case MODE_FLASH_ON:
				mode = Camera.Parameters.FLASH_MODE_ON;
				break;

			case MODE_FLASH_OFF:
				mode = Camera.Parameters.FLASH_MODE_OFF;
				break;

			default:
				throw new IllegalArgumentException("Unknown camera's flash state: " + mCurrentFlashState);
		}
		return mode;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
		// Reloads the persisted state after the superclass restores its own, so the icon matches
		// the saved flash mode.
		setState(Chest.getInt(Chest.Configs.CAMERA_FLASH_STATE, MODE_FLASH_AUTO));
	}

	public void removeOnClickListener () {
		mListener = null;
	}

	@Override
	public void setOnClickListener(final OnClickListener l) {
		mListener = l;
	}

}
