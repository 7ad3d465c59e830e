/*
 * Static helpers that check whether a package is installed, convert between date strings and
 * millisecond timestamps, and read the current environment name from NetCore. The date methods
 * share the default pattern "yyyy-MM-dd HH:mm" and Locale.CHINA, and timeStamp2Date round-trips
 * through date2TimeStamp.
 */
package com.dorsazo.autodebug.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dorsazo.data.EnvInfo;
import com.dorsazo.net.NetCore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {
    /**
     * @param context
     * @param packageName
     * @return 检查应用是否被安装
     */
    public static boolean isApplicationAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        // Linear scan of every installed package's name; a null packageName throws
        // NullPointerException when the list is non-empty.
        for (int i = 0; i < pinfo.size(); i++) {
            if (packageName.equals(pinfo.get(i).packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param dateStr 日期字符串
     * @param sdf     日期格式 默认"yyyy-MM-dd HH:mm"
     * @return long型时间戳
     */
    public static long date2TimeStamp(String dateStr, String sdf) {
        try {
            if (sdf == null || sdf.isEmpty()) {
                sdf = "yyyy-MM-dd HH:mm";
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(sdf, Locale.CHINA);
            Date date = simpleDateFormat.parse(dateStr);
            if (date != null) {
                return date.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when parsing fails or dateStr is null, so 0 doubles as the error value.
        return 0;
    }

    /**
     * @param timeStamp long型时间戳
     * @param sdf       日期格式 默认"yyyy-MM-dd HH:mm"
     * @return 按日期格式截取后的long型时间戳
     */
    public static long timeStamp2Date(long timeStamp, String sdf) {
        if (sdf == null || sdf.isEmpty()) {
            sdf = "yyyy-MM-dd HH:mm";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(sdf, Locale.CHINA);
        // Formatting then reparsing drops every field the pattern omits: with the default pattern,
        // a timestamp at 10:15:42.500 comes back as 10:15:00.000 in the default time zone.
        String date = simpleDateFormat.format(new Date(timeStamp));
        return date2TimeStamp(date, sdf);
    }

    /**
     * @return 通过netCore获取当前环境
     */
    public static String getDeviceEnvByNetcore() {
        String env = "pub";
        try {
            List<EnvInfo.Env> envList = NetCore.get().fetchEnvInfo(5000L).envList;
            // The first listed environment wins; a failed fetch or an empty list leaves "pub".
            if(!envList.isEmpty()){
                env = envList.get(0).nameEn;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return env;
    }
}
