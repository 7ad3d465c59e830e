/*
 * Queues file downloads on a shared worker thread. Callers get one process-wide instance through
 * getInstance and call one of the startDownload overloads. Each overload checks the url and
 * listener, wraps them with the file name and an optional MD5 or release info into a DownloadTask,
 * and posts it to the thread obtained from ThreadDownloadManager. release hands shutdown to
 * ThreadDownloadManager, so later downloads depend on what that manager returns for its thread
 * afterwards.
 */
package com.dorsazo.autodebug.common;

import android.content.Context;
import android.text.TextUtils;

import com.dorsazo.autodebug.bean.javabean.ReleaseAppInfo;
import com.dorsazo.autodebug.impl.DownloadListener;
import com.dorsazo.autodebug.task.basistask.DownloadTask;
import com.dorsazo.autodebug.workthread.MDownloadThread;
import com.dorsazo.autodebug.workthread.ThreadDownloadManager;

public class DownloadManager {

    public static final String TAG = "stcLog";
    /**
     * Created lazily in getInstance under the class lock; the constructor is public, so other
     * instances can still exist beside this one.
     */
    private static DownloadManager mDownloadManager;
    private Context context;
    private ReleaseAppInfo releaseAppInfo;

    public DownloadManager(Context context) {
        // Only the application context is kept, so the long-lived instance holds no reference to
        // an Activity or other short-lived context passed in.
        this.context = context.getApplicationContext();
    }

    public static DownloadManager getInstance(Context context) {
        if (null == context) {
            throw new NullPointerException("context is null");
        }
        // Creation runs under the class monitor so concurrent first calls build a single instance;
        // later calls return it and ignore their context argument.
        synchronized (DownloadManager.class) {
            if (null == mDownloadManager) {
                mDownloadManager = new DownloadManager(context);
            }
        }
        return mDownloadManager;
    }

    /**
     * 开始下载
     *
     * @param url      下载地址
     * @param listener 下载回调
     * @param apkFileName  apk文件名
     */
    public void startDownload(final String url, final DownloadListener listener, final String apkFileName) throws Exception {
        if (null == url || TextUtils.isEmpty(url)) {
            throw new DownloadException("download url is null");
        }
        if (null == listener) {
            throw new DownloadException("DownloadListener is null");
        }
        // If the manager has no download thread, the request is dropped: nothing is posted, no
        // exception is thrown and the listener is not called from here.
        MDownloadThread mDownloadThread = ThreadDownloadManager.getInstance().getMDownloadThread();
        if (null != mDownloadThread) {
            mDownloadThread.postTask(new DownloadTask(context, listener, url, apkFileName));
        }
    }

    /**
     * 开始下载
     *
     * @param url       下载地址
     * @param listener  下载回调
     * @param apkFileName  apk文件名
     * @param remoteMd5 远程文件的MD5值
     */
    public void startDownload(final String url, final DownloadListener listener, final String apkFileName, final String remoteMd5) throws Exception {
        if (null == url || TextUtils.isEmpty(url)) {
            throw new DownloadException("download url is null");
        }
        if (null == listener) {
            throw new DownloadException("DownloadListener is null");
        }
        MDownloadThread mDownloadThread = ThreadDownloadManager.getInstance().getMDownloadThread();
        if (null != mDownloadThread) {
            DownloadTask task = new DownloadTask(context, listener, url, apkFileName);
            // A null or empty MD5 leaves the task without a remote checksum, the same as the
            // three-argument overload.
            if (!TextUtils.isEmpty(remoteMd5)) {
                task.setRemoteMd5(remoteMd5);
            }
            mDownloadThread.postTask(task);
        }
    }

    /**
     * 开始下载
     *
     * @param url       下载地址
     * @param listener  下载回调
     * @param apkFileName  apk文件名
     * @param appInfo 下载文件的MD5等信息
     */
    public void startDownload(final String url, final DownloadListener listener, final String apkFileName, ReleaseAppInfo appInfo) throws Exception {
        if (null == url || TextUtils.isEmpty(url)) {
            throw new DownloadException("download url is null");
        }
        if (null == listener) {
            throw new DownloadException("DownloadListener is null");
        }
        // Kept on the instance as the latest release info; appInfo must be non-null because its
        // md5 field is read below.
        releaseAppInfo = appInfo;
        MDownloadThread mDownloadThread = ThreadDownloadManager.getInstance().getMDownloadThread();
        if (null != mDownloadThread) {
            DownloadTask task = new DownloadTask(context, listener, url, apkFileName);
            task.setReleaseAppInfo(appInfo);
            if (!TextUtils.isEmpty(appInfo.md5)) {
                task.setRemoteMd5(appInfo.md5);
            }
            mDownloadThread.postTask(task);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        ThreadDownloadManager.getInstance().release();
    }
}
