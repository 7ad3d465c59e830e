/*
 * Wraps package queries through the Android PackageManager and device actions through the
 * MagicShell client modules, all in a lazily created singleton. Version lookups and the installed
 * check use the application context held in MApplication. Installs are either queued as
 * InstallTask objects on the install thread from ThreadManager or opened in the system installer
 * by installShell. Stopping, restarting or clearing the player package and rebooting the device
 * call the shell only when MApplication.isMagicShellConnected is true. isNeedUpdate compares
 * dotted version strings field by field.
 */
package com.dorsazo.autodebug.common;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import ashy.earl.magicshell.clientapi.ActivityManagerModule;
import ashy.earl.magicshell.clientapi.MagicShellClient;
import ashy.earl.magicshell.clientapi.PackageManagerModule;
import ashy.earl.magicshell.clientapi.PowerManagerModule;

import com.dorsazo.autodebug.task.basistask.InstallTask;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.util.BaseUtils;
import com.dorsazo.autodebug.workthread.AppInstallThread;
import com.dorsazo.autodebug.workthread.ThreadManager;

import java.io.File;

/**
 * @brief</br> 管理安装、卸载、版本检测的类
 */
public class PmManager {

    private MagicShellClient magicShellClient = null;
    private ActivityManagerModule activityManagerModule;
    private ThreadManager threadManager;

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * manager.
     */
    private static volatile PmManager SELF = null;

    private PmManager() {
        magicShellClient = MagicShellClient.get();
        threadManager = ThreadManager.getInstance();
    }

    public static PmManager getInstance() {
        if (SELF != null) {
            return SELF;
        }
        synchronized (PmManager.class) {
            if (SELF == null) {
                SELF = new PmManager();
            }
        }
        return SELF;
    }

    /**
     * Only drops the shared reference: the next getInstance builds a new manager, and holders of
     * the old one can keep using it.
     */
    public void release() {
        if (SELF != null) {
            synchronized (PmManager.class) {
                SELF = null;
            }
        }
    }

    /**
     * 判断App是否已经安装
     *
     * @param strPackageName
     * @return
     */
    public boolean isInstalled(String strPackageName) {
        // Returns false without a context, and also when the package is not found, after printing
        // the NameNotFoundException.
        if (MApplication.mContext == null) {
            return false;
        }
        PackageManager packageManager = MApplication.mContext.getPackageManager();
        boolean isInstalled = false;
        try {
            String strPkgName = packageManager.getPackageInfo(strPackageName, 0).packageName;
            if (strPkgName.equalsIgnoreCase(strPackageName)) {
                isInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isInstalled;
    }


    /**
     * 获取App的VersionCode
     *
     * @param strPackageName
     * @return
     */
    public int getVersionCode(String strPackageName) {
        // -1 is returned when the package is not found; the context is used without a null check.
        int intVersionCode = -1;
        PackageManager packageManager = MApplication.mContext.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(strPackageName, 0);
            intVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return intVersionCode;
    }

    /**
     * @return string
     * @Title: getVersionName(获取应用的版本号(版本代号))
     * @parameter @param packageName
     */
    public String getVersionName(String packageName) {
        String versionName = null;

        PackageManager pm = MApplication.mContext.getPackageManager();

        try {

            // GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept, so a
            // name can come back for an app that is not currently installed; null when not found.
            PackageInfo pi = pm.getPackageInfo(packageName, // 获取包名
                    PackageManager.GET_UNINSTALLED_PACKAGES);

            versionName = pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;

    }

    /**
     * 判断currentVersion是否大于targetVersion
     *
     * @param currentVersion
     * @param targetVersion
     * @return true currentVersion大于targetVersion；false 其他情况或者版本号非法
     */
    public boolean isNeedUpdate(String currentVersion, String targetVersion) {
        // Both strings need at least one dot, so empty values or forms such as "2" return false.
        if (TextUtils.isEmpty(currentVersion) || TextUtils.isEmpty(targetVersion)) {
            return false;
        }
        // 版本格式非法
        if (!targetVersion.contains(".") || !currentVersion.contains(".")) {
            return false;
        }

        String strs_1[] = currentVersion.trim().split("\\.");
        String strs_2[] = targetVersion.trim().split("\\.");

        int intCount_1 = strs_1.length;
        int intCount_2 = strs_2.length;
        boolean isNeedUpdate = false;
        // strs_1长度大于strs_2的长度，例如："1.2.3" ---->"1.2"
        if (intCount_2 < intCount_1) {
            // Current version longer than target: the shared fields are compared first, and if all
            // are equal, any extra field above 0 means an update. E.g. "1.2.3" vs "1.2": 1=1, 2=2,
            // then 3>0 gives true; "1.2.0" vs "1.2" gives false.
            for (int i = 0; i < intCount_2; i++) {
                int intVersion_1 = BaseUtils.convertStrToInt(strs_1[i]);
                int intVersion_2 = BaseUtils.convertStrToInt(strs_2[i]);
                if (intVersion_2 > intVersion_1) {
                    return false;
                } else if (intVersion_2 < intVersion_1) {
                    return true;
                }
            }
            for (int i = intCount_2; i < intCount_1; i++) {
                if (BaseUtils.convertStrToInt(strs_1[i]) > 0) {
                    isNeedUpdate = true;
                }
            }

            // strs_1长度小于或等于strs_2的长度，例如："1.2"---->"1.2.3" 或者 "1.2"---->"1.2"
        } else if (intCount_2 >= intCount_1) {
            // Current version no longer than target: the first shared field that differs decides,
            // and if every shared field matches the result is false, so "1.2" vs "1.2.3" and "1.2"
            // vs "1.2" both give false. Fields are compared after BaseUtils.convertStrToInt, so
            // "1.10" vs "1.9" gives true.
            for (int i = 0; i < intCount_1; i++) {
                int intVersion_1 = BaseUtils.convertStrToInt(strs_1[i]);
                int intVersion_2 = BaseUtils.convertStrToInt(strs_2[i]);
                if (intVersion_2 < intVersion_1) {
                    return true;
                } else if (intVersion_2 > intVersion_1) {
                    return false;
                }
            }

        }
        return isNeedUpdate;

    }

    /**
     * 卸载app，返回app是否已不再安装
     *
     * @param packageName
     */
    public boolean uninstall(String packageName) {
        // Sends no uninstall request itself; it returns true only when isInstalled finds the
        // package absent at the moment of the call.
        boolean res = false;
        if (!isInstalled(packageName))
            res = true;

        return res;
    }

    /**
     * 安装app
     *
     * @param packageName
     * @param apkAbsolutePath
     */

    public void startInstall(String packageName, String apkAbsolutePath) {
        // Installation is asynchronous: this only queues an InstallTask and returns, and the
        // request is dropped if ThreadManager has no install thread.
        AppInstallThread appInstallThread = threadManager.getAppInstallThread();

        if (appInstallThread != null) {
            appInstallThread.postTask(new InstallTask(packageName, apkAbsolutePath));
        }

    }

    public static void installShell(String apkAbsolutePath) {
        // Hands the APK to whichever activity handles the package-archive MIME type;
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context
        // rather than from an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(apkAbsolutePath)), "application/vnd.android.package-archive");
        MApplication.mContext.startActivity(intent);

    }

    /**
     * 重启app
     *
     * @return
     */
    public boolean restartPlayer() {
        boolean res = false;
        // Without a MagicShell connection this returns true and stops nothing; with one, it
        // force-stops the player package for user 0 and returns that call's result.
        if (!MApplication.isMagicShellConnected) {
            res = true;

        } else {
            res = ActivityManagerModule.get()
                    .forceStopPackageAsUser(com.dorsazo.autodebug.bean.javaenum.Package.PlayerPackage.toString(), 0);
        }

        return res;
    }

    /**
     * 重启pad
     *
     * @return
     */
    public boolean restartDevice() {
        boolean res = false;
        if (MApplication.isMagicShellConnected) {
            Log.d("lk", "[PmManager] restartDevice");
            // The result is the shell reboot call's return value, and false whenever the shell is
            // not connected.
            res = PowerManagerModule.get().reboot(false, "", false);
        }

        return res;
    }

    /**
     * 停止app
     *
     * @return
     */
    public boolean stopPlayer() {
        boolean res = false;
        if (MApplication.isMagicShellConnected) {

            res = ActivityManagerModule.get()
                    .forceStopPackageAsUser(com.dorsazo.autodebug.bean.javaenum.Package.PlayerPackage.toString(), 0);
        }

        return res;
    }

    /**
     * 清除app
     *
     * @return
     */
    public boolean clearPlayerCache() {
        boolean res = false;
        if (MApplication.isMagicShellConnected) {
            PackageManagerModule packageManagerModule = PackageManagerModule.get();

            // The outcome arrives later through the observer from getPackageDataObserver; res is
            // not reassigned, so the method returns false in both branches.
            packageManagerModule.clearApplicationUserData(
                    com.dorsazo.autodebug.bean.javaenum.Package.PlayerPackage.toString(), getPackageDataObserver(), 0);
        }

        return res;
    }

    private PackageManagerModule.PackageDataObserver getPackageDataObserver() {
        return new PackageManagerModule.PackageDataObserver() {
            @Override
            public void onRemoveCompleted(String packgeName, boolean success) {
                super.onRemoveCompleted(packgeName, success);
            }

        };
    }

    /**
     * 启动app
     *
     * @return
     */
    public boolean startPlayer() {
        return true;
    }

}
