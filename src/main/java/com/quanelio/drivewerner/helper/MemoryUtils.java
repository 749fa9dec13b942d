/*
 * Reports storage and RAM figures as human-readable sizes built with Formatter. Storage figures
 * come from StatFs on the external storage or data directory, multiplying a block size by a block
 * count. RAM comes from ActivityManager or, on older releases, from parsing /proc/meminfo. The
 * text "Unavailable" is returned when external storage is not mounted or the meminfo file cannot
 * be read.
 */
package com.quanelio.drivewerner.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.quanelio.drivewerner.model.MemoryType;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MemoryUtils {
    public static boolean externalMemoryAvailable() {
        // Only a fully mounted volume counts; a read-only mount reports unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getAvailableExternalMemorySize(Context context) {
        if (!externalMemoryAvailable()) {
            return "Unavailable";
        }

        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Block size and count are stored as long before multiplying, so large volumes do not
        // overflow int: 1,000,000 free blocks of 4096 bytes give 4,096,000,000 bytes.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return Formatter.formatFileSize(context, availableBlocks * blockSize);
    }

    public static String getAvailableInternalMemorySize(Context context) {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return Formatter.formatFileSize(context, availableBlocks * blockSize);
    }

    public static String getRam(Context context, MemoryType type) {
        long totalMem;
        long availMem;
        // From API 16 the system service gives both totals in bytes directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager activityManager = (ActivityManager)
                    context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            totalMem = memoryInfo.totalMem;
            availMem = memoryInfo.availMem;
        } else {
            RandomAccessFile reader = null;
            try {
                reader = new RandomAccessFile("/proc/meminfo", "r");
                String line;
                long totalMemTmp = 0;
                long availMemTmp = 0;
                while ((line = reader.readLine()) != null) {
                    // Each line looks like "MemFree: 1024 kB", so splitting on whitespace puts the
                    // label first and the kilobyte count second.
                    String[] lineParams = line.split("\\s+");
                    if (lineParams[0].equalsIgnoreCase("MemTotal:")) {
                        totalMemTmp = Long.parseLong(lineParams[1]);
                    } else if (lineParams[0].equalsIgnoreCase("MemFree:")) {
                        // Free memory sums MemFree, Buffers, Cached and SwapFree: 100, 20, 300 and
                        // 0 kB give 420 kB.
                        availMemTmp += Long.parseLong(lineParams[1]);
                    } else if (lineParams[0].equalsIgnoreCase("Buffers:")) {
                        availMemTmp += Long.parseLong(lineParams[1]);
                    } else if (lineParams[0].equalsIgnoreCase("Cached:")) {
                        availMemTmp += Long.parseLong(lineParams[1]);
                    } else if (lineParams[0].equalsIgnoreCase("SwapFree:")) {
                        availMemTmp += Long.parseLong(lineParams[1]);
                    }
                }
                // The file counts in kB, so 420 becomes 430,080 bytes.
                availMem = availMemTmp * 1024;
                totalMem = totalMemTmp * 1024;
            } catch (IOException e) {
                return "Unavailable";
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        // MemoryType.TOTAL selects the total; any other value, including null, gives available
        // memory.
        return (type == MemoryType.TOTAL) ? Formatter.formatFileSize(context, totalMem) : Formatter.formatFileSize(context, availMem);
    }

    public static String getTotalExternalMemorySize(Context context) {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            // Same product as the available figures, but with the total block count.
            long totalBlocks = stat.getBlockCount();
            return Formatter.formatFileSize(context, totalBlocks * blockSize);
        } else {
            return "Unavailable";
        }
    }

    public static String getTotalInternalMemorySize(Context context) {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return Formatter.formatFileSize(context, totalBlocks * blockSize);
    }
}
