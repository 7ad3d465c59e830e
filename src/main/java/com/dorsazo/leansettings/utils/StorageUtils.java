package com.dorsazo.leansettings.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Storage and memory sizes in MB, and the timed write and read of the storage test.
 */
public class StorageUtils {
    private static final long MB = 1024 * 1024;
    /** The file that the storage test writes into the given folder and reads back. */
    private static final String TEST_FILE = "storage_test.tmp";

    public static long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong() / MB;
    }

    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / MB;
    }

    /**
     * 0 when no external storage is mounted.
     */
    public static long getTotalExternalMemorySize() {
        if (!externalMemoryAvailable()) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong() / MB;
    }

    public static long getAvailableExternalMemorySize() {
        if (!externalMemoryAvailable()) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / MB;
    }

    /** Available RAM in MB. */
    public static long getAvailMemory(Context context) {
        return memoryInfo(context).availMem / MB;
    }

    /** Total RAM in MB. */
    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem / MB;
    }

    /**
     * Copies the asset into dir as the storage test file and reports the bytes written, or the
     * error.
     */
    public static StringBuilder writeFileFromAssetsToTFCard(Context context, String dir, String assetName) {
        StringBuilder result = new StringBuilder();
        File file = new File(dir, TEST_FILE);
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(file)) {
            long total = copy(in, out);
            result.append("write ").append(assetName).append(": ").append(total).append(" bytes");
        } catch (Exception e) {
            result.append("write ").append(assetName).append(" failed: ").append(e.getMessage());
        }
        return result;
    }

    /**
     * Reads back the storage test file in dir and reports the bytes read, or the error.
     */
    public static StringBuilder readFileFromTFcard(Context context, String dir) {
        StringBuilder result = new StringBuilder();
        File file = new File(dir, TEST_FILE);
        try (InputStream in = new FileInputStream(file)) {
            long total = copy(in, null);
            result.append("read ").append(file.getName()).append(": ").append(total).append(" bytes");
        } catch (Exception e) {
            result.append("read ").append(file.getName()).append(" failed: ").append(e.getMessage());
        }
        return result;
    }

    private static boolean externalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    private static long copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (out != null) {
                out.write(buffer, 0, n);
            }
            total += n;
        }
        return total;
    }
}
