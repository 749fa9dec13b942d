// Stand-in for TiffBitmapFactory (org.beyka.tiffbitmapfactory), whose decoder is a native libtiff
// build for Android devices and can't be loaded here. Decodes with the JVM's own TIFF reader
// (javax.imageio, JDK 9+; it handles uncompressed, PackBits, LZW, Deflate, JPEG and CCITT fax
// TIFFs) and copies the pixels into an ARGB_8888 Bitmap. If ImageIO isn't there or can't read the
// file, it falls back to android.graphics.BitmapFactory.
package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class TiffBitmapFactory {

    private TiffBitmapFactory() {
    }

    /**
     * Decodes the first image in the file. Throws IllegalArgumentException if the file can't be
     * read; returns null if it can be read but not decoded.
     */
    public static Bitmap decodeFile(File file) {
        if (file == null || !file.isFile() || !file.canRead()) {
            throw new IllegalArgumentException("can't open file: " + file);
        }
        Bitmap bitmap = decodeWithImageIo(file);
        return bitmap != null ? bitmap : BitmapFactory.decodeFile(file.getPath());
    }

    private static Bitmap decodeWithImageIo(File file) {
        BufferedImage image;
        try {
            image = ImageIO.read(file);
        } catch (IOException | LinkageError e) {
            return null;
        }
        if (image == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
