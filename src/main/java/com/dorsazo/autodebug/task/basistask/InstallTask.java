/*
 * Installs an APK file through the MagicShell package manager client and blocks the calling thread
 * until an observer answers. install starts the install, then waits on install_lock until
 * installDone is set. The install observer sets it, except after a successful install of
 * com.dorsazo.server, where the data-clear observer that runs next sets it. A success code starts
 * a version check through CheckEntry. A failure is reported as a fix-app process step if the task
 * is still running.
 */
package com.dorsazo.autodebug.task.basistask;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import ashy.earl.magicshell.clientapi.ActivityManagerModule;
import ashy.earl.magicshell.clientapi.PackageManagerModule;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.FixAppBean;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.ui.MApplication;

import java.io.File;

public class InstallTask extends BasicTask {

    private int mReturnCode;
    private String mMsg;
    private String apkPath = "";
    private String packageName = "";
    /**
     * Zero-length arrays used only as monitor objects for wait and notify.
     */
    private byte[] install_lock = new byte[0];
    private byte[] delete_lock = new byte[0];
    /**
     * Guarded by install_lock and reset before each install, so a notify left from an earlier run
     * is not taken as completion of this one.
     */
    private boolean installDone;

    FunctionCheckListener functionCheckListener = CheckEntry.getInstance().getFunctionCheckListener();

    public InstallTask(String apkPath, String packageName) {
        this.apkPath = apkPath;
        this.packageName = packageName;
    }

    @Override
    public void doWork() {

        // Both the path and the package name are required. If either is empty, the task returns
        // without reporting anything.
        if (TextUtils.isEmpty(apkPath)) {
            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        install(apkPath, packageName);
    }

    @Override
    public void cancel() {
        isRunning = false;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    private boolean install(String filePath, String pkgName) {

        // If the MagicShell service is not connected, nothing is installed or reported.
        if (MApplication.isMagicShellConnected) {

            File file = new File(filePath);
            if (!file.exists()) {
                // A missing file throws out of doWork instead of being reported through the
                // listener.
                throw new NullPointerException("apk not found !");
            }
            Uri localFile = Uri.fromFile(file);
            installDone = false;
            // 130: replace existing package and allow downgrade
            boolean isSuccess = PackageManagerModule.get().installPackage(localFile, getPackageInstallObserver(),
                    130, pkgName, 0);

            // Returns before the wait, so no callback is awaited for a request that installPackage
            // refused.
            if (!isSuccess) {
                return false;
            }

            synchronized (install_lock) {
                try {
                    // The loop checks the flag again after each wakeup, so a spurious wakeup does
                    // not end the wait.
                    while (!installDone) {
                        install_lock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // 1 is the platform's install-succeeded code. The same value selects the data-clear
            // path in the install observer.
            if (1 == mReturnCode) {

                CheckEntry.getInstance().startCheckVersion();

            } else {
                // cancel clears isRunning, so no failure is shown after the task has been
                // cancelled.
                if (functionCheckListener != null && isRunning) {
                    FixAppBean fixAppBean = new FixAppBean();
                    fixAppBean.action = "start_install";
                    fixAppBean.tips = MApplication.mResources.getString(R.string.installation_fails) + mMsg;

                    functionCheckListener.onProcess(fixAppBean);
                }
                return false;
            }

        }
        return false;
    }

    PackageManagerModule.PackageDataObserver packageDataObserver = new PackageManagerModule.PackageDataObserver() {
        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded) {
            super.onRemoveCompleted(packageName, succeeded);
            synchronized (install_lock) {
                installDone = true;
                install_lock.notify();
            }
        }
    };

    private void clearCache(String packageName) {
        ActivityManagerModule.get().clearApplicationUserData(packageName, packageDataObserver, 0);
    }

    private PackageManagerModule.PackageInstallObserver getPackageInstallObserver() {
        return new PackageManagerModule.PackageInstallObserver() {
            @Override
            public void onPackageInstalled(String packageName, int returnCode, String msg, Bundle extras) {
                super.onPackageInstalled(packageName, returnCode, msg, extras);

                mReturnCode = returnCode;
                mMsg = msg;
                // After a successful install of com.dorsazo.server, its data is cleared first,
                // and the waiter is released from the clear callback instead.
                if ("com.dorsazo.server".equals(packageName) && 1 == mReturnCode) {
                    clearCache(packageName);
                } else {
                    synchronized (install_lock) {
                        installDone = true;
                        install_lock.notify();
                    }
                }

            }
        };
    }
}
