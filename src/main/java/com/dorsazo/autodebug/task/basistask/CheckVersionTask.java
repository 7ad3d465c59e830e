/*
 * Checks the installed server and player apps against the release list in
 * MApplication.releaseAppInfos, and repairs the first one found wanting. startCheck walks the
 * list. A missing, unidentified or outdated app, or the server app whenever it is installed, is
 * downloaded through the DownloadManager singleton into the app's data directory.
 * mDownloadListener relays progress and hands the finished file to PmManager for installation. If
 * nothing needs repair, or the list is empty, the task reports onFinished and a workflow pass.
 * cancel() clears isRunning, which gates most listener calls, and releases the download manager.
 */
package com.dorsazo.autodebug.task.basistask;

import android.text.TextUtils;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.DownloadBean;
import com.dorsazo.autodebug.bean.javabean.FixAppBean;
import com.dorsazo.autodebug.bean.javabean.ReleaseAppInfo;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.bean.javaenum.Function;
import com.dorsazo.autodebug.bean.javaenum.Module;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.common.DownloadManager;
import com.dorsazo.autodebug.common.PmManager;
import com.dorsazo.autodebug.impl.DownloadListener;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.util.BaseUtils;

import java.io.File;
import java.io.IOException;

//检查已安装软件是否和发布列表中的软件一致(player,server)
public class CheckVersionTask extends BasicTask {

    private DownloadManager dm;

    public CheckVersionTask() {
        // The download manager is taken once per task from its singleton factory and released by
        // cancel().
        dm = DownloadManager.getInstance(MApplication.mContext);
    }

    @Override
    public void doWork() {
        String module = Module.SYSTEM.toString();
        String function = Function.CHECK_VERSION.toString();
        FunctionCheckListener functionCheckListener = CheckEntry
                .getInstance().getFunctionCheckListener();
        // A task cancelled before it starts skips onStart and returns without checking.
        if (functionCheckListener != null && isRunning) {
            functionCheckListener.onStart(module, function);
        }
        if (!isRunning) {
            return;
        }
        startCheck();
    }

    @Override
    public void cancel() {
        isRunning = false;
        if (dm != null) {
            dm.release();
        }
    }


    private DownloadListener mDownloadListener = new DownloadListener() {

        // Captured when the task object is built, not when a callback fires, so a listener set on
        // CheckEntry later is not seen here.
        FunctionCheckListener functionCheckListener = CheckEntry
                .getInstance().getFunctionCheckListener();

        @Override
        public void onProcess(DownloadBean downloadBean) {
            String name = downloadBean.getFileName();
            long allSize = downloadBean.getAllSize();
            long downloadSize = downloadBean.getDownloadSize();
            // Percentage rounded to one decimal. For example, 512 of 2048 bytes gives 25.0, and 1
            // of 3 gives 33.333, which rounds from 333.33 to 333 and so to 33.3. A zero allSize
            // makes the double division Infinity or NaN rather than throwing.
            double rate = downloadSize * 100.00 / allSize;
            float fRate = Math.round((float) rate * 10f) / 10f;
            String tips = name + ":" + fRate + "%";
            if (functionCheckListener != null && isRunning) {
                FixAppBean fab = new FixAppBean();
                fab.action = "download";
                fab.tips = tips;
                functionCheckListener.onProcess(fab);
            }
        }

        @Override
        public void onFinish(DownloadBean downloadBean) {
            String name = downloadBean.getFileName();
            ReleaseAppInfo releaseAppInfo = downloadBean.getReleaseAppInfo();
            String pkgName = releaseAppInfo.pkgName;

            if (functionCheckListener != null && isRunning) {
                FixAppBean fab = new FixAppBean();
                fab.action = "start_install";
                fab.tips = MApplication.mResources.getString(R.string.start_installing_app) + name;
                functionCheckListener.onProcess(fab);
            }
            // The downloaded file name is resolved under the app's data directory, and a name that
            // escapes it, such as one containing ../, silently skips installation. Installation
            // still runs after cancel(), since only the message above checks isRunning.
            String appPath = "/data/data/com.dorsazo.autodebug/" + name;
            if (!isInAppDir(appPath)) {
                return;
            }
            PmManager.getInstance().startInstall(appPath, pkgName);
        }

        @Override
        public void onException(DownloadBean downloadBean) {
            String module = Module.SYSTEM.toString();
            String function = Function.CHECK_VERSION.toString();
            if (functionCheckListener != null && isRunning) {
                // The download's exception message goes out as errDetail; no reportWorkFlow call
                // is made on this path.
                functionCheckListener.onException(module, function, downloadBean.getExceptionMsg());
            }

        }
    };


    @Override
    public int getPriority() {
        return priority;
    }


    public void startCheck() {
        String module = Module.SYSTEM.toString();
        String function = Function.CHECK_VERSION.toString();
        FunctionCheckListener functionCheckListener = CheckEntry
                .getInstance().getFunctionCheckListener();
        if (!isRunning) {
            return;
        }

        // A null or empty release list means nothing to check and goes straight to success.
        if (MApplication.releaseAppInfos != null && !MApplication.releaseAppInfos.isEmpty()) {
            if (functionCheckListener != null && isRunning) {
                FixAppBean fab = new FixAppBean();
                fab.action = "tips";
                fab.tips = MApplication.mResources.getString(R.string.start_detecting_installation_package);
                functionCheckListener.onProcess(fab);
            }
            if (!isRunning) {
                return;
            }

            // Only entries for the server and player packages are examined. The first one needing
            // repair starts a download and returns, so in that case this method sends neither
            // onFinished nor a workflow pass.
            for (ReleaseAppInfo releaseAppInfo : MApplication.releaseAppInfos) {
                if (com.dorsazo.autodebug.bean.javaenum.Package.ServerPackage.toString().equals(releaseAppInfo.pkgName)) {
                    if (isProblemApp(releaseAppInfo)) {
                        startDownload(releaseAppInfo);
                        return;
                    }
                }
                if (com.dorsazo.autodebug.bean.javaenum.Package.PlayerPackage.toString().equals(releaseAppInfo.pkgName)) {
                    if (isProblemApp(releaseAppInfo)) {
                        startDownload(releaseAppInfo);
                        return;
                    }
                }
            }
            if (functionCheckListener != null && isRunning) {
                ResultBean resultBean = new ResultBean();
                resultBean.setFunction(function);
                resultBean.setModule(module);
                resultBean.setResultTips(MApplication.mResources.getString(R.string.installed_software_normal));
                resultBean.setProcessTips(MApplication.mResources.getString(R.string.required_software_installed));
                functionCheckListener.onFinished(resultBean);
            }

            // Reported even if cancel() arrived during the loop, since only the listener call
            // above checks isRunning.
            reportWorkFlow(module, function);
        } else {
            if (functionCheckListener != null && isRunning) {
                //暂无发布软件输出结果,执行下一个流程
                ResultBean resultBean = new ResultBean();
                resultBean.setFunction(function);
                resultBean.setModule(module);
                resultBean.setResultTips(MApplication.mResources.getString(R.string.required_software_installed));
                functionCheckListener.onFinished(resultBean);
            }
            reportWorkFlow(module, function);
        }

    }


    //已安装软件版本低于发布版本时返回true
    private boolean isVersionLow(String reserveVersion, String installVersion) {
        // Compares the dot-separated parts, as converted by BaseUtils.convertStrToInt, from the
        // left over the shorter length. With plain digit parts, release 1.2 against installed
        // 1.1.9 is low at the second part. When the installed version has fewer parts and the
        // shared parts match, any non-zero extra release part makes it low: 1.2.3 against 1.2 is
        // low, but 1.2.0 against 1.2 is not. Extra installed parts are ignored, so 1.2 against
        // 1.2.5 is not low. Null or dotless input, or a cancelled task, gives false.
        boolean isLow = false;
        if (reserveVersion == null || !reserveVersion.contains(".") || installVersion == null || !installVersion.contains(".")) {
            return isLow;
        }
        if (!isRunning) {
            return false;
        }
        String trimRV = reserveVersion.trim();
        String trimIV = installVersion.trim();
        String[] rvs = trimRV.split("\\.");
        String[] ivs = trimIV.split("\\.");
        int rvLength = rvs.length;
        int ivLength = ivs.length;
        if (ivLength < rvLength) {
            for (int i = 0; i < ivLength; i++) {
                int rv = BaseUtils.convertStrToInt(rvs[i]);
                int iv = BaseUtils.convertStrToInt(ivs[i]);
                if (iv < rv) {
                    return true;
                } else if (iv == rv) {
                    continue;
                } else {
                    return isLow;
                }
            }
            for (int i = ivLength; i < rvLength; i++) {
                if (BaseUtils.convertStrToInt(rvs[i]) > 0) {
                    isLow = true;
                }
            }
        } else {
            if (ivLength >= rvLength) {
                for (int i = 0; i < rvLength; i++) {
                    int rv = BaseUtils.convertStrToInt(rvs[i]);
                    int iv = BaseUtils.convertStrToInt(ivs[i]);
                    if (iv < rv) {
                        isLow = true;
                        break;
                    } else if (iv > rv) {
                        isLow = false;
                        break;
                    } else {
                        continue;
                    }
                }
            }

        }
        return isLow;
    }

    private void startDownload(ReleaseAppInfo releaseAppInfo) {
        try {
            // The apk is saved as the release name plus .apk under the app data directory. A name
            // resolving outside that directory, or any exception from starting the download, ends
            // the check with no callback.
            String savePath = "/data/data/com.dorsazo.autodebug/" + releaseAppInfo.name + ".apk";
            if (!isInAppDir(savePath)) {
                return;
            }
            dm.startDownload(releaseAppInfo.downloadUrl, mDownloadListener, savePath, releaseAppInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isInAppDir(String path) {
        try {
            // Both paths are canonicalised, which resolves .. and symbolic links. Requiring the
            // separator after the base rejects the directory itself and any sibling sharing its
            // prefix, such as one ending in autodebugX. A canonicalisation IOException counts as
            // outside.
            File base = new File("/data/data/com.dorsazo.autodebug/").getCanonicalFile();
            File file = new File(path).getCanonicalFile();
            return file.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isProblemApp(ReleaseAppInfo releaseAppInfo) {
        // True means download. That holds when the entry or its package name is missing, or when
        // PmManager returns an empty version name for the package.
        if (releaseAppInfo == null || TextUtils.isEmpty(releaseAppInfo.pkgName)) {
            return true;
        }

        String versionName = PmManager.getInstance().getVersionName(releaseAppInfo.pkgName);
        if (TextUtils.isEmpty(versionName)) {
            return true;
        }

        //server包始终视为需要重新下载安装
        if (com.dorsazo.autodebug.bean.javaenum.Package.ServerPackage.toString().equals(releaseAppInfo.pkgName)) {
            return true;
        }
        versionName = PmManager.getInstance().getVersionName(releaseAppInfo.pkgName);
        return isVersionLow(releaseAppInfo.version, versionName);
    }
}
