package com.vellaria.transflodocscan.util.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.errors.JustThrowable;
import com.vellaria.transflodocscan.util.Log;
import com.vellaria.transflodocscan.util.StorageUtil;
import com.vellaria.transflodocscan.util.image.path.ImagePathHelper;

import java.io.File;
import java.io.IOException;

/**
 * Provides methods for effective thumbnails creation.
 * So real original picture will not save in memory,
 * but we need it to get size of original picture and angle to correct rotate
 * <p/>
 * Performs calculating "scale" value, in which original picture must be resized (default 1 - real size of original picture)
 * <p/>
 * Performs calculating angle to thumbnail layout
 * <p/>
 * Performs thumbnail layout from original picture
 * <p/>
 * Performs creation and saving of thumbnail image
 */
public class ImageThumbHelper {

    private final static String TAG = Log.getNormalizedTag(ImageThumbHelper.class);


    private static String getBitmapOrientation(String filePath) throws IOException {
        ExifInterface exif = new ExifInterface(filePath);
        String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        Log.d(TAG, "Picture orientation = " + orientString);
        return orientString;
    }

    private static float getDegree(String orientationString) {
        // No EXIF orientation means no rotation.
        if (orientationString == null) {
            return 0f;
        }

        float degree = 0f;

        // EXIF orientation values: 6 - rotate 90, 3 - rotate 180, 8 - rotate 270
        switch (orientationString) {
            case "6":
                degree = 90f;
                break;
            case "3":
                degree = 180f;
                break;
            case "8":
                degree = 270f;
                break;
        }

        return degree;
    }

    private static Bitmap rotateBitmap(Bitmap source, float angle) {
        Bitmap output = source;
        // At 0 degrees the source bitmap itself is returned, not a copy.
        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.preRotate(angle);
            output = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        return output;
    }

    private static Bitmap correctThumbColor(Bitmap source) {
        return source;
    }

    /**
     * imgUri is a filesystem path, since it is read with decodeFile and File. Returns the
     * thumbnail file URI, or null when saving fails.
     */
    public static Uri createThumbnail(Context context, String imgUri) {
        Log.d(TAG, "Create thumbnail: url " + imgUri);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgUri, options);

        // Calculate inSampleSize
        int sampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        final int reqSize = context.getResources().getDimensionPixelSize(R.dimen.list_preferred_height_xlarge);
        // Example with reqSize 200 and a 4000x3000 image: halves are 2000x1500, the loop gives 2,
        // 4 and then 8, stopping when 1500/8 = 187. That decodes to 500x375.
        if (height > reqSize || width > reqSize) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / sampleSize) > reqSize && (halfWidth / sampleSize) > reqSize) {
                sampleSize *= 2;
            }
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        File photoOriginal = new File(imgUri);
        Uri uri = null;

        String orientString = null;
        try {
            orientString = getBitmapOrientation(photoOriginal.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        float degree = getDegree(orientString);
        Bitmap temporaryThumbnail = BitmapFactory.decodeFile(imgUri, options);
        if (temporaryThumbnail != null && degree != 0f) {
            temporaryThumbnail = rotateBitmap(temporaryThumbnail, degree);
        }

        Bitmap thumbBitmap;

        thumbBitmap = correctThumbColor(temporaryThumbnail);

        // Saved in the external photo directory, named from the original file name plus
        // "_thumb.jpg".
        File photoThumbnail = new File(StorageUtil.getExternalPhotoDir(context), ImagePathHelper.getThumbnailImagePath(photoOriginal.getName()));

        try {
            // If decoding failed, nothing is written, yet the URI is still returned.
            if (thumbBitmap != null) {
                StorageUtil.persistBitmapToFile(thumbBitmap, photoThumbnail);
            }

            uri = Uri.fromFile(photoThumbnail);
        } catch (JustThrowable justThrowable) {
            justThrowable.printStackTrace();
            // A failed write yields null instead of a URI to a missing file.
            uri = null;
        }

        return uri;

    }

}
