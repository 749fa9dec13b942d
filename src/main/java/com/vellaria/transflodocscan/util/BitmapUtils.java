package com.vellaria.transflodocscan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Class with some utilities to use around photos.
 */
public class BitmapUtils {

	/**
	 * Calculate how much to reduce the size of the given picture based on the
	 * behavior configuration.
	 *
	 * @param options
	 *            The decode options of an image.
	 * @return The number by which the image content is reduced for memory.
	 */
	public static int calculatePhotoSampleSize(final BitmapFactory.Options options) {
		final int height = options.outHeight;
		final int width = options.outWidth;

		int sampleSize = 1;

		// Sampling starts only above the configured size plus one megapixel. With the default of 1
		// MP, a 2,000,000-pixel photo keeps sample size 1.
		if (height * width > (BehaviorHelper.getPhotoSizeMP() + 1) * 1000000) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Doubling keeps the sample size a power of two. Example: 4000x3000 gives halves
			// 2000x1500, which is 3,000,000 and above 1 MP. At size 2 that becomes 1000x750, which
			// is 750,000, so the result is 2 and the photo decodes at 2000x1500.
			while ((halfHeight / sampleSize) * (halfWidth / sampleSize) > BehaviorHelper
					.getPhotoSizeMP() * 1000000) {
				sampleSize *= 2;
			}
		}

		return sampleSize;
	}

	/**
	 * Resize a bitmap to a max width and height.
	 *
	 * @param bitmap
	 *            The bitmap that will be changed.
	 * @param width
	 *            The max width.
	 * @param height
	 *            The max height.
	 * @return The new bitmap to work within the specified requirements.
	 */
	public static Bitmap resizeBitmap(final Bitmap bitmap, final int width, final int height) {
		final float origWidth = bitmap.getWidth();
		final float origHeight = bitmap.getHeight();

		float newHeight;
		float newWidth;
		boolean shouldResize = false;

		if (origWidth > width || origHeight > height) {
			shouldResize = true;

			// The side that exceeds its limit by the larger ratio decides the fit, so both sides
			// end within the limits. Both keep the aspect ratio.
			if (origWidth / width > origHeight / height) {
				newWidth = width;
				newHeight = origHeight * (newWidth / origWidth);
			} else {
				newHeight = height;
				newWidth = origWidth * (newHeight / origHeight);
			}
		} else {
			newHeight = origHeight;
			newWidth = origWidth;
		}

		Bitmap newbitmap = bitmap;

		if (shouldResize) {
			// The int casts truncate, so a side can come out one pixel short.
			newbitmap = Bitmap.createScaledBitmap(bitmap, (int) newWidth, (int) newHeight, true);
		}

		// When no resize is needed this is the same instance as the input, not a copy.
		return newbitmap;
	}

	/**
	 * Scaled down the bitmap corresponding to a certain path in relation to the
	 * configurations.
	 *
	 * @param absolutePath
	 *            Path where is located the photo.
	 * @return The new bitmap down scaled and converted.
	 */
	public static Bitmap scaleDownPhotoBitmap(final String absolutePath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only outWidth and outHeight without allocating pixels, so that the
		// sample size can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(absolutePath, options);
		options.inSampleSize = calculatePhotoSampleSize(options);
		// RGB_565 uses two bytes per pixel and drops alpha, which halves memory compared with
		// ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(absolutePath, options);
	}
}
