/*
 * Wraps device-level actions for a settings app: granting runtime permissions, reading and writing
 * system properties, wiping user data, looking up the current environment name and launching
 * external input-source activities. Permission grants, property reads through
 * SystemPropertiesModule and the data wipe all go through the shell-client modules. getProperty
 * and setProperty reach the hidden android.os.SystemProperties class by reflection instead. Each
 * method is static and keeps no state, so calls can be made in any order.
 */
package com.dorsazo.leansettings.utils;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import ashy.earl.magicshell.clientapi.MagicShellClient;
import ashy.earl.magicshell.clientapi.PackageManagerModule;
import ashy.earl.magicshell.clientapi.RecoverySystemModule;
import ashy.earl.magicshell.clientapi.SystemPropertiesModule;

import com.dorsazo.data.EnvInfo;
import com.dorsazo.leansettings.R;
import com.dorsazo.net.NetCore;

import java.lang.reflect.Method;
import java.util.List;

public class CommonUtils {

    public static void grantPermission(Context context) {
        // Runtime permissions only exist from API 23 (M), so on older releases there is nothing to
        // grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (context == null) {
            return;
        }

        // The grant work is deferred until the shell client reports ready, because the grant call
        // goes through that client and must not run before it.
        MagicShellClient.runWhenReady(new Runnable() {
            @Override
            public void run() {
                String[] permissions = {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_SECURE_SETTINGS,
                        Manifest.permission.SYSTEM_ALERT_WINDOW,
                        Manifest.permission.CHANGE_CONFIGURATION,
                        Manifest.permission.PACKAGE_USAGE_STATS};
                PackageManager packageManager = context.getPackageManager();
                String packName = context.getPackageName();
                for (int i = 0; i < permissions.length; i++) {
                    String perm = permissions[i];
                    // Only permissions not yet granted are passed on, so repeated calls do not
                    // re-grant what the package already holds.
                    if (packageManager.checkPermission(perm, packName) != PackageManager.PERMISSION_GRANTED) {
                        PackageManagerModule.get().grantRuntimePermission(packName, perm, 0);
                    }
                }
            }
        });
    }

    /**
     * 获取设备Model
     */
    public static String getModel() {
        // An empty string is returned when the property is unset.
        return SystemPropertiesModule.get("ro.product.model", "");
    }

    /**
     * 判断是否是st-hq2853-01型号
     */
    public static boolean isHq2853() {
        String pad = getModel();
        // Matches only the exact model string; a different case or any extra characters give
        // false.
        return pad != null && TextUtils.equals(pad, "st-hq2853-01") ? true : false;
    }

    /**
     * 读取属性
     */
    public static String getProperty(String key, String defaultValue) {
        // Starting with defaultValue means any reflection or invoke failure leaves defaultValue as
        // the result.
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // get is a static method, so the receiver passed to invoke is ignored.
            value = (String) (get.invoke(c, key, defaultValue));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return value;
        }
    }

    /**
     * 设置属性
     */
    public static void setProperty(String key, String value) {
        // Failures, such as a missing class or a refused write, are printed and swallowed, so the
        // caller gets no signal that the property was not set.
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method set = c.getMethod("set", String.class, String.class);
            set.invoke(c, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void recovery() {

        // The wipe-and-reboot call runs on its own thread, so the calling thread is not blocked
        // while it runs.
        final Thread recoveryThread = new Thread () {
            public void run() {
                RecoverySystemModule.get().rebootWipeUserData(false, "");
            }
        };
        recoveryThread.start();
    }

    public static String getCurEnv(Context context) {
        NetCore netCore = NetCore.get();
        // Without a NetCore instance no fetch is possible, so the localized failure text is
        // returned at once.
        if (netCore == null) {
            return context.getString(R.string.get_failed);
        }
        try {
            // Any exception from the fetch, including a null envList dereferenced on the next
            // line, is caught below and also yields the failure text.
            List<EnvInfo.Env> envList = netCore.fetchEnvInfo(30 * 1000).envList;
            // Only the first environment's English name is used; an empty list falls through to
            // the failure text.
            if (!envList.isEmpty()) {
                return envList.get(0).nameEn;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getString(R.string.get_failed);
    }

    public static String getStringByid(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static void startSourceFor963(final Context context, final String currentSource) {
        int tempSource;
        // Only the exact string "hdmi2" selects index 2; anything else, null included, selects
        // index 1.
        if (TextUtils.equals(currentSource, "hdmi2")) {
            tempSource = 2;
        } else {
            tempSource = 1;
        }
        Log.e("SDX", "=====startSource=====" + tempSource);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.dorsazo.showtoptools",
                "com.dorsazo.showtoptools.source.TvSourceActivity"));
        intent.putExtra("HDMI_INDEX", tempSource);
        // NEW_TASK lets a non-activity context start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    public static void startSourceFor352(final Context context, final int source) {
        // The same intent instance is reused for both launches below, so both carry identical
        // flags and extras.
        final Intent intent = new Intent();
        intent.setFlags(0x00020000);
        intent.addFlags(0x00010000);
        intent.putExtra("SourceName", source);
        intent.setComponent(new ComponentName("com.hisilicon.tvui", "com.hisilicon.tvui.MainActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity is started now and again 5000 ms later through a Handler, which needs a
        // Looper on the calling thread.
        context.startActivity(intent);
        //5秒后再启动一次
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                context.startActivity(intent);
            }
        }, 5000);
    }

}
