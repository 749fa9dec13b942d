/*
 * Decodes a content or file image scaled down to fit the given bounds. A first bounds-only pass
 * over the stream sets the sample size. A second pass over a reopened stream decodes the pixels in
 * RGB_565, and the result is finally resized to the bounds.
 */
package com.vellaria.transflodocscan.util.images;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.vellaria.transflodocscan.util.BitmapUtils;
import com.vellaria.transflodocscan.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ImageLoader {

    /**
     * The result is the ceiling of the larger size ratio. For 4000x3000 into 1000x1000, the ratios
     * 4.0 and 3.0 give 4. For 1500x800 into the same bounds, 1.5 rounds up to 2.
     */
    private static int computeSampleSize(InputStream inputStream, int width, int height) {
        // First get the dimensions of the image
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);

        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;

        double widthFactor = (double) originalWidth / (double) width;
        double heightFactor = (double) originalHeight / (double) height;
        double scaleFactor = Math.max(widthFactor, heightFactor);

        return (int) Math.ceil(scaleFactor);
    }

    public static Bitmap loadFromUri(Context context, String uri, int maxWidth, int maxHeight) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Compute inSampleSize

        BufferedInputStream in = null;
        // Only strings that start with "content" or "file" are opened. Any other string yields a
        // null bitmap. A failed open throws FileNotFoundException to the caller.
        if (uri.startsWith(ContentResolver.SCHEME_CONTENT) || uri.startsWith(ContentResolver.SCHEME_FILE)) {
            in = new BufferedInputStream(context.getContentResolver().openInputStream(Uri.parse(uri)), 16384);
        }

        int sampleSize = 1;
        Bitmap bitmap;
        if (in != null) {
            sampleSize = computeSampleSize(in, maxWidth, maxHeight);
            StorageUtil.closeQuietly(in);
            // Load actual image

            in = new BufferedInputStream(context.getContentResolver().openInputStream(Uri.parse(uri)), 16384);
            options.inDither = false;
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            bitmap = BitmapFactory.decodeStream(in, null, options);
            StorageUtil.closeQuietly(in);
            if (bitmap != null) {
                // BitmapFactory may apply a power-of-two sample smaller than the computed one, so
                // this final resize makes the result fit maxWidth by maxHeight.
                bitmap = BitmapUtils.resizeBitmap(bitmap, maxWidth, maxHeight);
            }
        } else {
            bitmap = null;
        }

        return bitmap;
    }

}
