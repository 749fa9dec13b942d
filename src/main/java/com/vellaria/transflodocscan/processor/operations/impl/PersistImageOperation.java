/*
 * Writes either a Bitmap or raw image bytes to a destination path and stamps an EXIF orientation
 * tag on the file. It then reads that tag back and rotates the pixels in place with GeniusScan by
 * the negated angle, returning a file Uri. The steps run in order on the same file, because the
 * rotation depends on the tag just saved. IO failures during tagging or rotation are only logged,
 * so the Uri is still returned.
 */
package com.vellaria.transflodocscan.processor.operations.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import com.vellaria.transflodocscan.errors.ErrorsFabric;
import com.vellaria.transflodocscan.errors.JustThrowable;
import com.vellaria.transflodocscan.processor.operations.Operation;
import com.vellaria.transflodocscan.util.Log;
import com.vellaria.transflodocscan.util.StorageUtil;
import com.thegrizzlylabs.geniusscan.sdk.GeniusScanLibrary;

import java.io.File;
import java.io.IOException;

/**
 * Persists a Bitmap or raw image bytes to a file and applies the EXIF rotation.
 */
public class PersistImageOperation extends Operation<Uri> {

    private static final String TAG = Log.getNormalizedTag(PersistImageOperation.class);
    /**
     * This is 0 for the Bitmap constructor; the value -1 skips writing the tag.
     */
    private final int mExifOrientation;
    private File mDestFile;
    private Bitmap mBitmap;
    private byte[] mImageBytes;

    public PersistImageOperation(final Context context, final Bitmap bitmap, final String fileName) {
        super(context);
        mBitmap = bitmap;
        mDestFile = new File(fileName);
        mExifOrientation = 0;
    }

    public PersistImageOperation(final Context context, final byte[] imageData, final String fileName, final int exifOrientation) {
        super(context);
        mImageBytes = imageData;
        mDestFile = new File(fileName);
        mExifOrientation = exifOrientation;
    }

    @Override
    protected Uri doWork() throws JustThrowable {

        // Storage writability is checked before any write. If neither a bitmap nor bytes is set,
        // nothing is written, but tagging and rotation still run on the path.
        if (!StorageUtil.isSDCardWritable())
            throw new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE);

        if (mBitmap != null) {
            StorageUtil.persistBitmapToFile(mBitmap, mDestFile);
        } else if (mImageBytes != null) {
            StorageUtil.persistImageToFile(mImageBytes, mDestFile);
        }

        // Rotate the image if required.
        try {
            // -1 means the orientation tag is left untouched
            if (mExifOrientation != -1) {
                final ExifInterface exifInterface = new ExifInterface(mDestFile.toString());
                Log.d(TAG, "mExifOrientation = " + mExifOrientation);
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,
                        String.valueOf(mExifOrientation));
                // Saving writes the tag into the file before performProperRotation reads it back.
                exifInterface.saveAttributes();
            }

            performProperRotation();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "Image persisted to " + mDestFile);
        return Uri.fromFile(mDestFile);

    }

    private int getImageExifOrientation(Uri imageUri) {
        int r = 0;
        try {
            String imagePath = imageUri.getPath();
            ExifInterface ei = new ExifInterface(imagePath);
            String orientationValue = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
            // Only the tag strings 6, 8 and 3 map to rotations. A missing tag or any other value,
            // including mirrored orientations, falls through to 0.
            int orientation = "6".equalsIgnoreCase(orientationValue) ?
                    ExifInterface.ORIENTATION_ROTATE_90 :
                    "8".equalsIgnoreCase(orientationValue) ?
                            ExifInterface.ORIENTATION_ROTATE_270 :
                            "3".equalsIgnoreCase(orientationValue) ?
                                    ExifInterface.ORIENTATION_ROTATE_180 :
                                    ExifInterface.ORIENTATION_NORMAL;
            // For example, a tag of 6 becomes ORIENTATION_ROTATE_90, so r is 90.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    r = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    r = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    r = 90;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // On a read error the method returns 0, which makes the caller skip rotation.
            System.out.println(e.getLocalizedMessage());
            e.printStackTrace();
        }
        return r;
    }

    private void performProperRotation() throws IOException {
        final String pathToImageFile = mDestFile.getAbsolutePath();
        int imageOrientation = getImageExifOrientation(Uri.parse(pathToImageFile));
        // The angle is negated: a tag of 6 gives 90, so the file is rotated by -90. Source and
        // destination are the same path, so the image is overwritten in place.
        if (imageOrientation > 0 && imageOrientation < 360)
            GeniusScanLibrary.rotateImage(pathToImageFile, pathToImageFile, (-1) * imageOrientation);
    }
}
