package com.dorsazo.leansettings.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dorsazo.leansettings.R;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils {
    private static final String TAG = "PackageUtils";

    /**
     * Starts the named activity of another app in a new task. A missing app is logged, not thrown.
     */
    public static void startActivity(Context context, String packageName, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "startActivity " + packageName + "/" + className + " failed", e);
        }
    }

    /**
     * Starts the launcher activity of packageName (the TV launcher one if it has no other).
     */
    public static void startApp(Context context, String packageName) {
        Intent intent = getLaunchIntent(context.getPackageManager(), packageName);
        if (intent == null) {
            Log.w(TAG, "startApp: no launch intent for " + packageName);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "startApp " + packageName + " failed", e);
        }
    }

    /**
     * The version name of an installed package, or "" when it is not installed.
     */
    public static String getAppVersion(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean checkInstall(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The label of an installed package; a package that is not installed gives its own name back.
     */
    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * The apps that can be launched, led by the "none" entry (R.string.wu): with mode 1 their
     * labels, with mode 2 their package names, in the same order.
     */
    public static ArrayList<String> getInstalledAppInfo(Context context, int mode) {
        ArrayList<String> result = new ArrayList<>();
        result.add(context.getString(R.string.wu));
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo info : packages) {
            if (info.packageName.equals(context.getPackageName())
                    || getLaunchIntent(pm, info.packageName) == null) {
                continue;
            }
            if (mode == 1) {
                result.add(info.applicationInfo == null ? info.packageName
                        : pm.getApplicationLabel(info.applicationInfo).toString());
            } else {
                result.add(info.packageName);
            }
        }
        return result;
    }

    private static Intent getLaunchIntent(PackageManager pm, String packageName) {
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        return intent != null ? intent : pm.getLeanbackLaunchIntentForPackage(packageName);
    }
}
