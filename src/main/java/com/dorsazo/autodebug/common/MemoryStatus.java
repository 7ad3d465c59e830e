/*
 * Static helpers that report filesystem space as readable strings. getAvailableSize and
 * getTotalSize read block size and block count from StatFs, using the long getters on API 18 and
 * above and the int getters below it. Both pass the byte count to formatSize and return an empty
 * string for a null path. getTotalSize also adds the bytes the player client reports as cached for
 * the same storage path.
 */
package com.dorsazo.autodebug.common;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.player.client.data.CacheUsage;

import java.io.File;
import java.util.List;

public class MemoryStatus
{
    /**
     * Read once when the class loads and compared with 18, the API level where StatFs gained its
     * long-returning getters.
     */
    static final int apiLevel = Build.VERSION.SDK_INT;

    static public boolean externalMemoryAvailable()
    {
        // Only the exact MEDIA_MOUNTED state counts; a read-only mount reports a different state
        // and so counts as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 外部存储可用大小
     * 
     * @return
     */
    static public String getAvailableSize(File path)
    {
        long size;
        long count;

        if (path == null)
            return "";
        StatFs fs = new StatFs(path.getPath());
        if (apiLevel >= 18)
        {
            size = fs.getBlockSizeLong();
            count = fs.getAvailableBlocksLong();
        }
        else if (apiLevel < 18)
        {
            size = fs.getBlockSize();
            count = fs.getAvailableBlocks();
        }
        else
        {
            size = 0;
            count = 0;
        }
        // Free bytes are block size times available blocks, e.g. 4096 × 250000 = 1,024,000,000
        // bytes, which formats as "976MiB".
        return formatSize(size * count);
    }

    /**
     * 外部存储总大小，包括用于播放器缓存的空间
     * 
     * @param path
     * @return String
     */
    static public String getTotalSize(File path)
    {
        long size;
        long count;
        long cached = 0;

        if (path == null)
            return "";

        StatFs fs = new StatFs(path.getPath());
        if (apiLevel >= 18)
        {
            size = fs.getBlockSizeLong();
            count = fs.getBlockCountLong();
        }
        else if (apiLevel < 18)
        {
            size = fs.getBlockSize();
            count = fs.getBlockCount();

        }
        else
        {
            size = 0;
            count = 0;

        }
        List<CacheUsage> cacheUsage;
        // Without a player client the total is the raw filesystem size; with one whose usage list
        // is null, that same raw size is returned early.
        if (MApplication.sPlayerClient != null)
        {
            cacheUsage = MApplication.sPlayerClient.getCacheUsage();
            if (cacheUsage == null)
                return formatSize(size * count);

            for (CacheUsage usage : cacheUsage)
            {
                // An entry counts when its storage path contains the queried path and its mimeType
                // is "all"; if several match, the last one's cached value wins instead of being
                // summed.
                if (usage.storagePath.contains(path.getPath()))
                {
                    if (usage.mimeType.equals("all"))
                    {
                        cached = usage.cached;

                    }

                }

            }

        }

        return formatSize((size * count) + cached);
    }

    /**
     * Divides by 1024 at most twice with integer truncation, then adds a comma every three digits
     * from the right and appends the suffix with no space. Example: 1,500,000,000 becomes 1464843
     * KiB, then 1430 MiB, giving "1,430MiB"; 512 stays "512" with no suffix.
     */
    public static String formatSize(long size)
    {
        String suffix = null;

        if (size >= 1024)
        {
            suffix = "KiB";
            size /= 1024;
            if (size >= 1024)
            {
                suffix = "MiB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // For "1430", length 4 gives offset 1 and one comma; for "1000000", offsets 4 and then 1
        // give "1,000,000".
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0)
        {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null)
            resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

}
