package com.thegrizzlylabs.geniusscan.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Stand-in for the GeniusScan native library's image work (stubs/native/geniusscan.c calls it):
 * plain versions through android.graphics. Frames are normalised corners TL, TR, BL, BR.
 */
final class GeniusScanStandIn {

    /** The box around what differs from the image's corner colour, or the whole image. */
    static void detectFrame(String path, float[] out) {
        Bitmap image = decode(path);
        int w = image.getWidth(), h = image.getHeight();
        int background = luminance(image.getPixel(0, 0));
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (Math.abs(luminance(image.getPixel(x, y)) - background) > 40) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        float l = right < 0 ? 0 : left / (float) w, t = right < 0 ? 0 : top / (float) h;
        float r = right < 0 ? 1 : (right + 1) / (float) w, b = right < 0 ? 1 : (bottom + 1) / (float) h;
        float[] corners = {l, t, r, t, l, b, r, b};
        System.arraycopy(corners, 0, out, 0, 8);
    }

    /** The mean absolute difference between neighbouring pixels, times ten: sharp edges score high. */
    static int detectImageSharpness(String path) {
        Bitmap image = decode(path);
        long sum = 0;
        int count = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 1; x < image.getWidth(); x++) {
                sum += Math.abs(luminance(image.getPixel(x, y)) - luminance(image.getPixel(x - 1, y)));
                count++;
            }
        }
        return count == 0 ? 0 : (int) (10 * sum / count);
    }

    /** Black and white (1) thresholds at the darkness value; colour (2) and none (0) copy. */
    static void enhanceImage(String in, String out, int type, int darkness) {
        Bitmap image = decode(in).copy(Bitmap.Config.ARGB_8888, true);
        if (type == 1) {
            int threshold = 255 * darkness / 100;
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setPixel(x, y, luminance(image.getPixel(x, y)) < threshold ? Color.BLACK : Color.WHITE);
                }
            }
        }
        write(image, out);
    }

    /** A negative angle turns clockwise. */
    static void rotateImage(String in, String out, int angle) {
        Bitmap image = decode(in);
        Matrix matrix = new Matrix();
        matrix.postRotate(-angle);
        write(Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true), out);
    }

    /** Maps the frame's four corners onto a rectangle of the frame's size. */
    static void warpImage(String in, String out, float[] frame) {
        Bitmap image = decode(in);
        float[] src = new float[8];
        for (int i = 0; i < 8; i++) {
            src[i] = frame[i] * (i % 2 == 0 ? image.getWidth() : image.getHeight());
        }
        int w = Math.max(1, Math.round(Math.max(src[2] - src[0], src[6] - src[4])));
        int h = Math.max(1, Math.round(Math.max(src[5] - src[1], src[7] - src[3])));
        float[] dst = {0, 0, w, 0, 0, h, w, h};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap warped = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(warped).drawBitmap(image, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        write(warped, out);
    }

    /** The image at path; a TIFF (the app's trip envelope), which BitmapFactory can't read, through TiffBitmapFactory. */
    private static Bitmap decode(String path) {
        Bitmap image = BitmapFactory.decodeFile(path);
        return image != null ? image : org.beyka.tiffbitmapfactory.TiffBitmapFactory.decodeFile(new java.io.File(path));
    }

    private static int luminance(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }

    private static void write(Bitmap image, String path) {
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            image.compress(format, 95, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
