/*
 * Static helpers that move bytes into files on external storage: copying one file to another,
 * streaming a content URI into a path on a background thread, and writing bitmaps, raw image bytes
 * or text. Photo files are named from the current time and placed in a directory built from a
 * resource string and an id read through Chest.getString. Failures surface in three ways: a false
 * return from copyFile, an onError call to the observer in importRemoteFile, or a JustThrowable
 * carrying the external storage error code from the persist methods.
 */
package com.vellaria.transflodocscan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.data.Chest;
import com.vellaria.transflodocscan.errors.ErrorsFabric;
import com.vellaria.transflodocscan.errors.JustThrowable;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StorageUtil {

    /**
     * Returns true only when the whole stream was copied; any exception, including a missing
     * source, is printed and turned into false.
     */
    public static boolean copyFile(File src, File des) {

        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = null;
            try {
                out = new FileOutputStream(des);
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                // The input is closed even when opening the destination throws, because it is
                // opened before the inner try.
                in.close();
                if (out != null) {
                    out.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Return the uri of a new, time-stamped JPEG file in the external photo directory
     */
    public static Uri createPhotoFile(Context context) {
        if (context == null) {
            return null;
        }
        // Dots replace colons in the time part of the pattern, so the name holds no characters
        // that some file systems reject.
        String fileName = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss",
                Locale.getDefault()).format(new Date()) + ".jpg";

        // This may be null when the directory could not be created, and the null is passed on
        // unchecked.
        File directory = getExternalPhotoDir(context);

        return Uri.fromFile(new File(directory, fileName));
    }


    /**
     * Get the directory of external photos, creating it if needed
     *
     * @param context
     * @return the directory, or null if it could not be created
     */
    public static File getExternalPhotoDir(Context context) {
        // The path is the external storage root, then the configured module folder, then the id,
        // falling back to "default" when none is stored.
        File directory = new File(Environment.getExternalStorageDirectory() + File.separator
                + context.getString(R.string.config_module_folder)
                + File.separator + Chest.getString("sdk_constant_app_id", "default"));
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                return null;
            }
        }
        return directory;
    }

    /**
     * Import a user selected local file to a sand box directory
     *
     * @param context
     * @param outPutPath file to be save in
     * @param source     uri of the file to import
     * @param observer   An observer which will receive result of whether the file copy action is
     *                   successful. If an Exception is thrown, the file copy is not complete and
     *                   an throwable will be sent back to the observer.
     */
    public static void importRemoteFile(final Context context, final String outPutPath,
                                        final Uri source, final Observer<Boolean> observer) {
        // Nothing runs until subscribe is called, so the copy starts as soon as this method is
        // called.
        Observable.create(new Observable.OnSubscribe<Boolean>() {

            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                InputStream inputStream = null;
                OutputStream outputStream = null;

                try {
                    inputStream = context.getContentResolver().openInputStream(source);
                    outputStream = new FileOutputStream(outPutPath);

                    byte[] buff = new byte[1024];
                    int read;
                    while ((read = inputStream.read(buff)) != -1) {
                        outputStream.write(buff, 0, read);
                    }

                    inputStream.close();
                    // The output is flushed and closed before success is reported, so the observer
                    // sees true only after the bytes are written.
                    outputStream.flush();
                    outputStream.close();
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } catch (FileNotFoundException e) {
                    Log.e("tag", e.getMessage());
                    // The caught exception is wrapped in a new Throwable, so the observer receives
                    // it as that Throwable's cause.
                    subscriber.onError(new Throwable(e));
                } catch (Exception e) {
                    subscriber.onError(new Throwable(e));
                    Log.e("tag", e.getMessage());
                } finally {
                    // These calls also cover the success path, where the streams were already
                    // closed; closing them again has no further effect.
                    closeQuietly(inputStream);
                    closeQuietly(outputStream);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * Check if SDCard is accessable.
     *
     * @return true if writable.
     */
    public static boolean isSDCardWritable() {
        // Only MEDIA_MOUNTED counts as writable; a read-only mount reports a different state and
        // yields false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


    public static void persistBitmapToFile(Bitmap bitmap, File file) throws JustThrowable {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // Quality 100 is the highest JPEG setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                closeQuietly(fos);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE);
        }
    }

    public static void persistImageToFile(byte[] data, File sdCard) throws JustThrowable {
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(sdCard);
            fos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            throw new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void writeTextFile(File file, String contents) throws FileNotFoundException {
        // Opening the stream this way replaces any existing contents of the file.
        PrintWriter writer = new PrintWriter(new FileOutputStream(file));
        writer.write(contents);
        writer.close();
    }

    /**
     * A null argument is accepted and skipped, and any IOException from close is ignored.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
