/*
 * Shared integer codes, 1 to 4, for the four device orientations the camera code reports.
 */
package com.vellaria.transflodocscan.ui.widgets.camera;

public interface CameraOrientation {
	public static final int ORIENTATION_PORTRAIT_NORMAL = 1;
	public static final int ORIENTATION_PORTRAIT_INVERTED = 2;
	public static final int ORIENTATION_LANDSCAPE_NORMAL = 3;
	public static final int ORIENTATION_LANDSCAPE_INVERTED = 4;
}
