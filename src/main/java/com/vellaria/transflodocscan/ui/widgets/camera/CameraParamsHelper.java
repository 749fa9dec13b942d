/*
 * Sets up Camera.Parameters for capture. updateCameraParams first selects the largest supported
 * picture size. It then chooses a preview size whose aspect ratio and height are close to that
 * picture. It also turns on auto focus when it is supported, and sets JPEG output with a quality
 * taken from BehaviorHelper. calculateBestPreviewSize is public and can be used on its own with
 * any list of sizes and target dimensions.
 */
package com.vellaria.transflodocscan.ui.widgets.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.vellaria.transflodocscan.util.BehaviorHelper;
import com.vellaria.transflodocscan.util.Log;

import java.util.List;

public class CameraParamsHelper {

	private static final String TAG = Log.getNormalizedTag(CameraParamsHelper.class);

	/**
	 * Picks the size with the largest width times height; on equal areas the earlier entry wins.
	 * Expects at least one supported size.
	 */
	private static void applyBestPictureSizeTo (final Camera.Parameters params) {
		final List<Camera.Size> supportedPictureSizes = params.getSupportedPictureSizes();
		Camera.Size bestSize = supportedPictureSizes.get(0);
		for (final Camera.Size size : supportedPictureSizes) {
			if (size.width * size.height > bestSize.width * bestSize.height) {
				bestSize = size;
			}
		}
		Log.i(TAG, "Best picture size found: [w: " + bestSize.width + ", h: " + bestSize.height + "]");
		params.setPictureSize(bestSize.width, bestSize.height);
	}

	/**
	 * Example: target 4000x3000 (ratio 1.333) with sizes 1920x1080 (1.778, outside the 0.1
	 * tolerance), 1440x1080 and 640x480 gives 1440x1080, whose height is closest to 3000.
	 */
	public static Camera.Size calculateBestPreviewSize(final List<Camera.Size> sizes, final int width, final int height) {
		final double ASPECT_TOLERANCE = 0.1;
		final double targetRatio = (double) width / height;
		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		final int targetHeight = height;

		// Try to find an size match aspect ratio and size
		for (final Camera.Size size : sizes) {
			Log.d(TAG, "Preview Size = " + size.width + ";" + size.height);
			// Only sizes within 0.1 of the target ratio take part in the first pass; among those,
			// the first one with the smallest height difference is kept.
			final double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			// The fallback ignores the ratio and uses height distance alone.
			minDiff = Double.MAX_VALUE;
			for (final Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		Log.i(TAG, "Preview size found: [w: " + optimalSize.width + ", h: " + optimalSize.height + "]");
		return optimalSize;
	}

	protected static void updateCameraParams(Camera.Parameters params) {
		final List<String> focusModes = params.getSupportedFocusModes();
		applyBestPictureSizeTo(params);
		// Relies on the picture size having been set just above, so the preview matches the chosen
		// picture's proportions.
		final Camera.Size calculatedPreviewSize = calculateBestPreviewSize(params.getSupportedPreviewSizes(), params.getPictureSize().width, params.getPictureSize().height);
		params.setPreviewSize(calculatedPreviewSize.width, calculatedPreviewSize.height);
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		Log.i(TAG, "Focus mode set to: " + params.getFocusMode());
        params.setPictureFormat(ImageFormat.JPEG);
		// A compression fraction scaled by 100 and truncated to int; for example 0.5 gives quality
		// 50.
		params.setJpegQuality((int) (BehaviorHelper.getPhotoJpegCompression() * 100));
	}

}
