package com.vellaria.transflodocscan.util.image.path;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;

import com.vellaria.transflodocscan.util.Log;
import com.vellaria.transflodocscan.util.image.converter.UriToPathConverter;
import com.vellaria.transflodocscan.util.image.converter.UriToPathConverterFactory;
import com.vellaria.transflodocscan.util.image.exceptions.RemoteStorageNotSupportedException;

import java.io.FileNotFoundException;

/**
 * Helps to handle images paths
 */

public class ImagePathHelper {

    private static final String TAG = Log.getNormalizedTag(ImagePathHelper.class);

    /**
     * Returns cropped image path
     *
     * @return - cropped image path
     */
    public static String getCroppedImagePath(String filePath) {
        // The suffix follows the full name, extension included, so "IMG_1.jpg" becomes
        // "IMG_1.jpg_cropped.png". An empty or null name gives the bare suffix.
        if (!TextUtils.isEmpty(filePath)) {
            return filePath + "_cropped.png";
        } else {
            return "_cropped.png";
        }
    }

    /**
     * Returns bitonal image path
     *
     * @return - bitonal image path
     */
    public static String getBitonalImagePath(String filePath) {
        // Same rule as the cropped path. "IMG_1.jpg" becomes "IMG_1.jpg_bitonal.png".
        if (!TextUtils.isEmpty(filePath)) {
            return filePath + "_bitonal.png";
        } else {
            return "_bitonal.png";
        }
    }

    /**
     * Returns image thumbnail path. Thumbnail saved as a JPG file
     *
     * @return - thumbnail image path
     */
    public static String getThumbnailImagePath(String filePath) {
        // Same rule, but the suffix is a JPG name. "IMG_1.jpg" becomes "IMG_1.jpg_thumb.jpg".
        if (!TextUtils.isEmpty(filePath)) {
            return filePath + "_thumb.jpg";
        } else {
            return "_thumb.jpg";
        }
    }

    /**
     * getFilePath gets path of original file from its Uri string
     *
     * @param contentUriString - Uri of original picture as a string
     * @param contentResolver  - Context contentResolver
     * @return - full path for original picture from intent
     */
    public static String getFilePath(String contentUriString, ContentResolver contentResolver) throws RemoteStorageNotSupportedException, FileNotFoundException {
        Uri uri = Uri.parse(contentUriString);
        // Unknown schemes get the dummy converter. Conversion failures reach the caller as checked
        // exceptions.
        UriToPathConverter marshaller = UriToPathConverterFactory.createMarshaller(uri);
        String path = marshaller.getMediaPath(contentResolver);
        Log.d(TAG, "MEDIA PATH = " + path);
        return path;
    }
}
