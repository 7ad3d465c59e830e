/*
 * Measures device storage and reports it as a check result. doWork reads the total and free space
 * of the data directory and fails the check when that free space is low. It then refills the
 * shared list in StorageCheckManager with a data entry, plus an external storage entry when that
 * directory exists, and fails again if the last free value read is low. df output is parsed into
 * further list entries, and the whole list is joined into the process text of the finished result.
 * cancel clears isRunning, which doWork checks after measuring the data directory and again before
 * its final two reports.
 */
package com.dorsazo.autodebug.task.basistask;

import android.os.Environment;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.bean.javabean.StorageInfo;
import com.dorsazo.autodebug.bean.javabean.StorageResult;
import com.dorsazo.autodebug.bean.javaenum.Function;
import com.dorsazo.autodebug.bean.javaenum.Module;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.common.MemoryStatus;
import com.dorsazo.autodebug.common.StorageCheckManager;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.util.BaseUtils;
import com.dorsazo.autodebug.util.CommandUtils;
import com.dorsazo.autodebug.util.Lg;
import com.dorsazo.player.client.data.CacheUsage;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

public class StorageTask extends BasicTask {

    @Override
    public void doWork() {
        final String module = Module.SYSTEM.toString();
        final String function = Function.STORAGE.toString();

        Lg.d(function);

        // The listener may be null; every report is guarded, but the measuring and the list
        // updates still run.
        FunctionCheckListener listener = CheckEntry.getInstance().getFunctionCheckListener();
        if (listener != null) {
            listener.onStart(module, function);
        }

        //获取data区内置存储信息
        File dataDir = Environment.getDataDirectory();
        //获取SD卡外置存储信息
        File sdcardDir = Environment.getExternalStorageDirectory();

        //data
        StorageInfo info = new StorageInfo();
        info.storageName = dataDir.getAbsolutePath();
        // Sizes come back as display strings; isLowCache judges only those ending in MiB.
        String totalSize = MemoryStatus.getTotalSize(dataDir);
        String freeSize = MemoryStatus.getAvailableSize(dataDir);

        boolean isLowCache = isLowCache(freeSize);

        // Checked after the data measurement, so a cancelled run stops before any pass or fail
        // report.
        if (!isRunning) {
            return;
        }

        // Low data space ends the check with a not-pass and no work-flow report, and leaves the
        // shared list as it was.
        if (isLowCache) {
            ErrorInfo logErrorInfo = new ErrorInfo();
            logErrorInfo.setType("device");
            logErrorInfo.setDescription(MApplication.mResources.getString(R.string.data_remaining_space));
            logErrorInfo.setErrorCode(null);
            logErrorInfo.setLink(null);
            if (listener != null) {
                listener.onNotPass(logErrorInfo);
            }
            return;
        }

        info.size = totalSize;
        // The free text is the size string followed by the player's cache on that volume,
        // formatted through cache_has with the value from getPlayCache.
        info.free = freeSize + String.format(MApplication.mContext
                .getString(R.string.cache_has), String.valueOf(getPlayCache(dataDir)));

        // The list is shared state on the StorageCheckManager singleton; clearing it first stops
        // entries from an earlier run piling up, and it puts the data entry at index 0.
        StorageResult storageResult = StorageCheckManager.getInstance().mStorageResult;
        if (storageResult.storageInfos.size() > 0) {
            storageResult.storageInfos.clear();
        }
        storageResult.storageInfos.add(info);

        if (sdcardDir != null && sdcardDir.exists()) {
            //sdcard
            StorageInfo infoSd = new StorageInfo();
            infoSd.storageName = sdcardDir.getAbsolutePath();
            String totalSizeSd = MemoryStatus.getTotalSize(sdcardDir);
            // freeSize is reused, so the low-space check after this branch tests the external
            // volume when it exists.
            freeSize = MemoryStatus.getAvailableSize(sdcardDir);
            infoSd.size = totalSizeSd;
            infoSd.free = freeSize + String.format(MApplication.mContext
                    .getString(R.string.cache_has), String.valueOf(getPlayCache(sdcardDir)));

            storageResult.storageInfos.add(infoSd);
        } else {
            ResultBean resultBean = new ResultBean();
            resultBean.setModule(module);
            resultBean.setFunction(function);
            resultBean.setResultTips(MApplication.mResources.getString(R.string.null_sdcard));
            // With no external storage, the run continues. freeSize then still
            // holds the data value for the check below.
            if (listener != null) {
                listener.onFinished(resultBean);
            }
        }

        // Tests the external free space, or the data value again when there is no external
        // storage; a not-pass here ends the run without the work-flow report.
        if (isLowCache(freeSize)) {
            ErrorInfo logErrorInfo = new ErrorInfo();
            logErrorInfo.setType("device");
            logErrorInfo.setDescription(MApplication.mResources.getString(R.string.sdcard_remaining_space));
            logErrorInfo.setErrorCode(null);
            logErrorInfo.setLink(null);
            if (listener != null) {
                listener.onNotPass(logErrorInfo);
            }
            return;
        }

        // The df output comes through CommandUtils; parseResult adds nothing when it is null or
        // reports a permission denial.
        String resultMsg = CommandUtils.getInstance().runCommand(false, "/mnt/usb", "df", "exit").getResultMsg();

        parseResult(resultMsg);

        if (listener != null && isRunning) {
            ResultBean resultBean = new ResultBean();
            resultBean.setModule(module);
            resultBean.setFunction(function);
            resultBean.setResultTips(MApplication.mResources.getString(R.string.devcie_storage_detection));

            StringBuilder sb = new StringBuilder();

            // Each pass appends one entry; temp holds all text so far, and clearing then refilling
            // the builder leaves it unchanged, so it ends with every entry in list order, df
            // entries included.
            for (StorageInfo storageInfo : StorageCheckManager.getInstance().mStorageResult.storageInfos) {
                String temp = sb.append(storageInfo.storageName)
                        .append("\n")
                        .append(MApplication.mResources.getString(R.string.total_space))
                        .append(storageInfo.size)
                        .append("\t")
                        .append(MApplication.mResources.getString(R.string.teft_space))
                        .append(storageInfo.free)
                        .append("\n")
                        .toString();
                sb.delete(0, sb.length());
                sb.append(temp);
            }
            resultBean.setProcessTips(sb.toString());
            listener.onFinished(resultBean);
        }


        // Only a run that was not cancelled reports the work flow; the finished result above has
        // the same guard.
        if (isRunning) {
            //执行完后上报工作流状态
            reportWorkFlow(module, function);
        }
    }

    @Override
    public void cancel() {
        isRunning = false;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    private void parseResult(String result) {
        if (null == result) {
            return;
        }
        if (result.contains("Permission denied")) {
            return;
        }

        // Lines are appended in order, after the data and external entries.
        String[] strs = result.split("\n");
        for (String line : strs) {
            if (null == line) {
                return;
            }
            String lineTrim = line.trim();
            // df columns: filesystem, size, used, ...
            String[] temp = lineTrim.split("\\s+");
            // Parsing stops at the first line with fewer than five columns, so a blank line ends
            // it and the lines after it are dropped.
            if (temp.length < 5) {
                return;
            }
            // Example: "/dev/block/sda1 7.5G 1.2G 6.3G 4096" becomes name /dev/block/sda1, size
            // 7.5G and used 1.2G; the fourth and fifth columns are not copied.
            StorageInfo info = new StorageInfo();
            info.storageName = temp[0];
            info.size = temp[1];
            info.used = temp[2];
            StorageCheckManager.getInstance().mStorageResult.storageInfos.add(info);
        }
    }

    /**
     * Converts a df-style size to kilobytes: "1.5G" gives 1.5 × 1024 × 1024 = 1572864, "3M" gives
     * 3072 and "512K" gives 512. A null or empty string, or one without G, M or K at the end such
     * as "100", gives -1.
     */
    private float convertStrToFloat(String strSize) {
        float filesize = -1;
        if (strSize == null || "".equals(strSize))
            return -1;
        String str = strSize.trim();
        if (str.endsWith("G")) {
            filesize = BaseUtils.convertStrToFloat(str.substring(0,
                    str.length() - 1)) * 1024 * 1024;
        } else if (str.endsWith("M")) {
            filesize = BaseUtils.convertStrToFloat(str.substring(0,
                    str.length() - 1)) * 1024;
        } else if (str.endsWith("K")) {
            filesize = BaseUtils.convertStrToFloat(str.substring(0,
                    str.length() - 1));
        }
        return filesize;
    }

    /**
     * Only strings ending in MiB are judged; null or any other suffix counts as not low.
     * "1,024MiB" becomes 1024 and is low when MApplication.LIMIT_FREE_SPACE is at least 1024.
     * After removing the commas the rest must parse as an int, or parseInt throws
     * NumberFormatException out of doWork.
     */
    public boolean isLowCache (String freeCache) {
        if (freeCache == null) {
            return false;
        }
        if (freeCache.endsWith("MiB")) {
            freeCache = freeCache.substring(0, freeCache.length() - "MiB".length());
        } else {
            return false;
        }
        freeCache = freeCache.replace(",", "");
        int freeCacheInt = Integer.parseInt(freeCache);
        return  freeCacheInt <= MApplication.LIMIT_FREE_SPACE;
    }

    /**
     * Returns the player's cache on the volume in MiB, or 0 when there is no player client, no
     * usage list or no match. It uses the first entry whose storagePath contains root's path
     * anywhere and whose mimeType is "all", so root /data also matches any path with /data inside
     * it.
     */
    private double getPlayCache(File root) {
        if (MApplication.sPlayerClient == null) {
            return 0;
        }

        List<CacheUsage> usageList = MApplication.sPlayerClient.getCacheUsage();

        if (usageList != null) {
            for (CacheUsage cacheUsage : usageList) {
                if (cacheUsage.storagePath.contains(root.getPath()) && cacheUsage.mimeType.equals("all")) {
                    double temp = uniConversion(cacheUsage.cached);
                    return temp;
                }
            }
        }

        return 0;
    }

    /**
     * Bytes to MiB with two decimals: the byte count is rounded up to whole KiB, divided by 1024
     * and rounded half-up. 1572864 bytes gives 1536 KiB and then 1.50; 1000 bytes gives 1 KiB and
     * then 0.00.
     */
    private double uniConversion(long size) {
        BigDecimal bigDecimal = new BigDecimal((double) ((int) Math.ceil(size / 1024.0)) / 1024);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }

}
