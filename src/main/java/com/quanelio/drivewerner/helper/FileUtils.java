/*
 * Resolves files in the app cache directory and writes byte arrays to them, replacing any earlier
 * file of the same name.
 */
package com.quanelio.drivewerner.helper;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static File readFileFromCacheDir(String fileName, Context context) {
        // The name is appended without a separator, so it must start with "/": "/a.jpg" maps to
        // the cache directory's a.jpg.
        return new File(context.getCacheDir().getPath() + fileName);
    }

    public static File writeImageToCacheDir(byte[] bitmapBytes, String fileName, Context context) {
        File imageFile = new File(context.getCacheDir().getPath() + fileName);
        if(imageFile.exists()) {
            imageFile.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(imageFile.getPath());
            try {
                fos.write(bitmapBytes);
            } finally {
                fos.close();
            }
        }
        catch (IOException e) {
            // Write failures are only logged, and the file is still returned, possibly missing or
            // partial.
            WLog.e("PictureDemo", "Exception in photoCallback", e);
        }
        return imageFile;
    }
}
