/*
 * Downloads a URL into a local file and can resume a partial download. doWork first validates the
 * destination (creating parent folders and the file), then the URL scheme, then opens an HTTP
 * connection that asks for the bytes after the existing file length. doDownLoad compares the
 * server's last-modified time and total size with metadata that CacheManager keeps per URL, and
 * may empty the file before streaming bytes into it at the current offset. Along the way the
 * listener gets onProcess for progress, onFinish on completion or onException with a code stored
 * in the shared DownloadBean. Size mismatches, MD5 mismatches and some IO errors trigger a limited
 * number of full retries.
 */
package com.dorsazo.autodebug.task.basistask;

import android.content.Context;
import android.text.TextUtils;

import com.dorsazo.autodebug.bean.javabean.DownloadBean;
import com.dorsazo.autodebug.bean.javabean.ReleaseAppInfo;
import com.dorsazo.autodebug.common.CacheManager;
import com.dorsazo.autodebug.impl.DownloadListener;
import com.dorsazo.autodebug.util.ErrorCode;
import com.dorsazo.autodebug.util.JsonUtil;
import com.dorsazo.autodebug.util.MD5Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * 功能:下载模块功能
 */
public class DownloadTask extends BasicTask {

    private CacheManager cacheManager;
    /**
     * Shared state for the whole download: URL, file names, sizes, the open input stream and the
     * last exception code. The same instance is passed to every listener callback, and it persists
     * across retries.
     */
    private DownloadBean downloadBean = null;
    private DownloadListener downloadListener;
    /**
     * The connection that is currently open. initDownloadFile replaces it, and release disconnects
     * it.
     */
    HttpURLConnection urlConn;
    private String remoteMd5 = null;
    /**
     * Checked before the comparison, so mismatches at counts 0 to 3 each trigger a re-download,
     * and the fifth completed download fails without being compared.
     */
    private int md5ErrorCount = 0;//md5校验失败后重新下载的次数
    /**
     * Shared by the size-mismatch retry and the IOException retries. With the post-increment
     * checks, at most four restarts happen across those paths.
     */
    private int restartCount = 0;//大小不符或读取异常后重新下载的次数
    /**
     * This class keeps its own flag. cancel clears it, and the copy loop and the steps of doWork
     * poll it.
     */
    private boolean isRunning = true;
    private String downloadUrl;
    private String destFilePath;
    private ReleaseAppInfo releaseAppInfo;

    public DownloadTask(Context context, DownloadListener downloadListener,
                        String downloadUrl, String destFilePath) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        // The context is used only to get the CacheManager that holds per-URL size and
        // last-modified metadata.
        cacheManager = CacheManager.getInstance(context);
        this.downloadUrl = downloadUrl;
        this.downloadListener = downloadListener;
        this.destFilePath = destFilePath;
        downloadBean = new DownloadBean();
        downloadBean.setUrl(downloadUrl);
        downloadBean.setDestFileName(destFilePath);
    }

    public void setReleaseAppInfo(ReleaseAppInfo releaseAppInfo) {
        this.releaseAppInfo = releaseAppInfo;
        if (releaseAppInfo != null) {
            // A null value is stored in the field but is not copied into the bean.
            downloadBean.setReleaseAppInfo(releaseAppInfo);
        }
    }

    public void setRemoteMd5(String remoteMd5) {
        // Null or empty values are ignored, so an earlier value is kept. With no MD5 set, the
        // integrity check after download is skipped.
        if (TextUtils.isEmpty(remoteMd5) == false) {
            this.remoteMd5 = remoteMd5;
        }
    }

    private boolean validDestFile() {
        if (this.destFilePath == null) {
            this.downloadBean
                    .setExceptionCode(ErrorCode.CODE_DEST_FILE_PATH_NULL);
            this.downloadBean
                    .setExceptionMsg("dest file path is null");
            exceptionCb(downloadBean);
            return false;
        }
        File destFile = new File(this.destFilePath);

        String fileName = destFile.getName();
        // The bean gets the bare file name, for example "app.apk" from "/sdcard/dl/app.apk".
        this.downloadBean.setFileName(fileName);
        File destFileParent = new File(destFile.getParent());
        if (!destFileParent.exists()) {
            destFileParent.mkdirs();
        }
        if (!destFile.exists()) {
            try {
                destFile.createNewFile();
            } catch (IOException e) {
                this.downloadBean.setExceptionCode(ErrorCode.CODE_IO_EXCEPTION);
                this.downloadBean.setExceptionMsg("dest file create failed");
                exceptionCb(downloadBean);
                return false;
            }
        }
        return true;
    }

    private boolean validUrl() {
        if (this.downloadUrl == null
                || TextUtils.isEmpty(this.downloadUrl)) {
            this.downloadBean.setExceptionCode(ErrorCode.CODE_DOWNLOAD_URL_NULL);
            this.downloadBean.setExceptionMsg("download url is null");
            exceptionCb(downloadBean);
            return false;
        }
        if (this.downloadUrl.startsWith("http://") || this.downloadUrl.startsWith("https://")) {

        } else {
            this.downloadBean
                    .setExceptionCode(ErrorCode.CODE_DOWNLOAD_URL_INVALID);
            this.downloadBean.setExceptionMsg("download url not start with http://");
            exceptionCb(downloadBean);
            return false;
        }
        return true;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public void doWork() {
        System.currentTimeMillis();
        // Cancellation is checked between each step so that a cancelled task does not go on to
        // open a network connection.
        if (!isRunning) return;
        if (!validDestFile())
            return;

        if (!isRunning) return;
        if (!validUrl())
            return;

        if (!isRunning) return;
        // 与url建立连接
        if (!initDownloadFile(this.downloadUrl)) {
            release();
            return;
        }
        doDownLoad();
        System.currentTimeMillis();
    }


    @Override
    public void cancel() {
        isRunning = false;
    }

    public void doDownLoad() {
        // A positive exception code left in the bean, possibly from an earlier attempt, ends the
        // download and is reported again.
        if (downloadBean.getExceptionCode() > 0) {
            exceptionCb(downloadBean);
            return;
        }

        // checkDownloadFile may empty the file. The file length read next must therefore be taken
        // after this call.
        if (!checkDownloadFile()) {
            release();
            return;
        }

        // 获取本地文件的现有大小
        long downloadSize = getDownloadSize();
        long allSize = downloadBean.getAllSize();
        // 若已完成下载则直接回调
        if (downloadSize == allSize) {
            if (this.downloadListener != null) {
                new File(destFilePath).setReadable(true, false);
                this.downloadListener.onFinish(downloadBean);
            }
            release();
            return;
        }

        // 调用方法取消下载
        if (!isRunning) {
            release();
            return;
        }
        // initDownloadFile stores this stream only for a 200 or 206 response, so any other status
        // arrives here as null.
        BufferedInputStream in = downloadBean.getBufferedInputStream();
        if (in == null) {
            this.downloadBean
                    .setExceptionCode(ErrorCode.CODE_DOWNLOAD_URL_NOT_FOUND);
            this.downloadBean.setExceptionMsg("和服务器的连接中断,请检查您的网络并稍后重试!");
            exceptionCb(downloadBean);
            release();
            return;
        }

        RandomAccessFile out = null;
        try {
            out = new RandomAccessFile(new File(destFilePath),
                    "rw");
            if (downloadSize > 0) {
                // Writing starts after the bytes already on disk, which matches the Range offset
                // requested in initDownloadFile.
                out.seek(downloadSize);
            }
            byte buffer[] = new byte[2048];
            int readSize = 0;
            int retryCount = 0;
            // read returns -1 at end of stream, which ends the loop. A cleared isRunning flag also
            // stops it before the next read.
            while (isRunning && ((readSize = in.read(buffer)) >= 0)) {
                // An empty read waits 200 ms and tries again. retryCount runs from 0 to 5, so six
                // waits are allowed, and a seventh empty read reports an IO exception code.
                if (readSize == 0) {
                    if (retryCount <= 5) {
                        retryCount++;
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            if (!isRunning)
                                return;
                        }
                        // 等待后重新读取，本次不写入
                        if (downloadSize >= allSize) {
                            break;
                        }
                        continue;
                    } else {
                        this.downloadBean.setExceptionCode(ErrorCode.CODE_IO_EXCEPTION);
                        exceptionCb(downloadBean);
                    }

                }
                downloadSize += readSize;
                if (!isRunning) {
                    release();
                    return;
                }
                out.write(buffer, 0, readSize);
                if (!isRunning) {
                    release();
                    return;
                }
                this.downloadBean.setDownloadSize(downloadSize);
                if (!isRunning) {
                    release();
                    return;
                }
                if (this.downloadListener != null) {
                    downloadListener.onProcess(downloadBean);
                }
                // Copying stops once the expected total is reached, even if the server keeps
                // sending data.
                if (downloadSize >= allSize) {
                    break;
                }
            }
            if (!isRunning) {
                release();
                return;
            }

            // Completion is handled only when a listener exists. Without one, the MD5 check and
            // the onFinish call are both skipped.
            if (downloadSize == allSize) {
                if (this.downloadListener != null) {
                    File destFile = new File(destFilePath);
                    destFile.setReadable(true, false);
                    if (!TextUtils.isEmpty(remoteMd5)) {
                        FileInputStream fis = new FileInputStream(destFile);
                        String downloadMd5 = null;
                        try {
                            downloadMd5 = MD5Util.getMD5(fis);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            fis.close();
                        }
                        if (md5ErrorCount > 3) {
                            this.downloadBean.setExceptionCode(ErrorCode.CODE_IO_EXCEPTION);
                            this.downloadBean.setExceptionMsg("md5 check failed");
                            exceptionCb(downloadBean);
                            return;
                        }
                        // An unreadable or different MD5 empties the file, resets the size and
                        // recurses into doDownLoad.
                        if (TextUtils.isEmpty(downloadMd5)
                                || !remoteMd5.equals(downloadMd5)) {
                            md5ErrorCount++;
                            deleteAndCreateFile();
                            this.downloadBean.setDownloadSize(0);
                            doDownLoad();
                            return;
                        }
                    }
                    downloadListener.onFinish(this.downloadBean);
                }
            } else {// 下载的文件大小与远端所述不符就删除文件重新下载
                // A size mismatch re-runs doWork from the start, which opens a new connection for
                // an emptied file.
                if (this.downloadListener != null) {
                    if (restartCount++ > 3) {
                        this.downloadBean.setExceptionCode(ErrorCode.CODE_IO_EXCEPTION);
                        exceptionCb(downloadBean);
                        return;
                    }
                    deleteAndCreateFile();
                    this.downloadBean.setDownloadSize(0);
                    doWork();
                }
            }
        } catch (FileNotFoundException fileNotFoundException) {
            release();
        } catch (IOException e) {
            // An IOException with no message retries through doWork without deleting, so the
            // download resumes from the current file length. An "unexpected end of stream" error
            // deletes the file first. Once restartCount passes 3, both cases end in onException.
            if (e.getMessage() == null && restartCount++ <= 3) {
                doWork();
                return;
            }
            if (e.getMessage() != null && e.getMessage().contains("unexpected end of stream")
                    && restartCount++ <= 3) {
                deleteAndCreateFile();
                doWork();
            } else {
                this.downloadBean.setExceptionCode(ErrorCode.CODE_IO_EXCEPTION);
                exceptionCb(downloadBean);
            }
        } finally {
            // This cleanup runs on every exit from the try, including after recursive retries
            // return. It closes both streams and disconnects the connection.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            release();
        }
    }


    private boolean initDownloadFile(String downloadUrl) {
        boolean succ = true;
        // Any previous connection is dropped before a new one is opened, for example on a retry
        // through doWork.
        release();
        try {
            URL url = new URL(downloadUrl);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setConnectTimeout(10 * 1000);
            urlConn.setReadTimeout(10 * 1000);
            // Asking for an uncompressed body keeps the content length equal to the number of
            // bytes written to disk.
            urlConn.setRequestProperty("Accept-Encoding", "identity");
            long downloadSize = getDownloadSize();
            if (downloadSize > 0) {
                String bytesRange = "bytes=" + downloadSize + "-";
                urlConn.setRequestProperty("RANGE", bytesRange);
            }
            int length = urlConn.getContentLength();
            long lastModify = urlConn.getLastModified();
            downloadBean.setLastModify(lastModify);

            // With a partial file, the server reports only the remaining length. For example, 400
            // bytes on disk plus a 206 response of 600 bytes gives a total of 1000.
            long allSize = length + downloadSize;
            downloadBean.setAllSize(allSize);
            int code = urlConn.getResponseCode();
            urlConn.getHeaderFields();
            if (code == HttpURLConnection.HTTP_OK
                    || code == HttpURLConnection.HTTP_PARTIAL) {
                // If a range was requested but the server answered 200 with the whole body, the
                // partial file is emptied and its size reset to 0.
                if (downloadSize > 0) {
                    if (code == HttpURLConnection.HTTP_OK) {
                        deleteAndCreateFile();
                        downloadBean.setDownloadSize(0);
                    }
                }
                InputStream in = urlConn.getInputStream();
                BufferedInputStream bufferedIn = new BufferedInputStream(in);
                downloadBean.setBufferedInputStream(bufferedIn);
            }
        } catch (MalformedURLException e1) {
            // A malformed URL returns false without telling the listener, whereas IO errors are
            // reported.
            succ = false;
        } catch (IOException e) {
            succ = false;
            this.downloadBean.setExceptionCode(ErrorCode.CODE_IO_EXCEPTION);
            exceptionCb(downloadBean);
        }
        return succ;
    }

    private void release() {
        if (urlConn != null)
            urlConn.disconnect();
    }

    /**
     * Decides whether the file on disk can be resumed, using metadata cached under the URL. When
     * no entry exists, the file is emptied and both the total size and the last-modified time are
     * recorded. A changed last-modified time empties the file and records only the new time. A
     * changed total size empties the file and records the new size. When the size matches, the
     * file is still emptied if it is empty or longer than the cached size.
     */
    private boolean checkDownloadFile() {
        if (!isRunning)
            return false;
        if (cacheManager == null) {
            return false;
        }
        JSONObject jsonObject = cacheManager.getDownFileInfo(this.downloadUrl);
        if (jsonObject == null) {
            this.downloadBean.setDownloadSize(0);
            if (!deleteAndCreateFile()) {
                return false;
            }
            cacheManager.writeAllSize(downloadUrl,
                    this.downloadBean.getAllSize());
            cacheManager.writeLastModify(downloadUrl,
                    this.downloadBean.getLastModify());
        } else {
            long cacheLastModify = JsonUtil.getJsonLong(jsonObject,
                    "lastModify");
            if (cacheLastModify != downloadBean.getLastModify()) {
                if (!deleteAndCreateFile()) {
                    return false;
                }
                this.downloadBean.setDownloadSize(0);
                cacheManager.writeLastModify(downloadUrl,
                        this.downloadBean.getLastModify());
                return true;
            }
            long size = JsonUtil.getJsonLong(jsonObject,
                    "all_size");
            if (size != downloadBean.getAllSize()) {
                if (!deleteAndCreateFile()) {
                    return false;
                }
                this.downloadBean.setDownloadSize(0);
                cacheManager.writeAllSize(downloadUrl,
                        this.downloadBean.getAllSize());
            } else {
                if (getDownloadSize() == 0) {
                    if (!deleteAndCreateFile()) {
                        return false;
                    }
                    this.downloadBean.setDownloadSize(0);
                } else if (size < getDownloadSize()) {
                    if (!deleteAndCreateFile()) {
                        return false;
                    }
                    this.downloadBean.setDownloadSize(0);
                }
            }
        }
        return true;
    }

    /**
     * Existing content is discarded even if the delete fails. The method returns false only when
     * createNewFile throws.
     */
    private boolean deleteAndCreateFile() {
        File destFile = new File(destFilePath);
        if (destFile.exists()) {
            destFile.delete();
        }
        try {
            destFile.createNewFile();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Does nothing when no listener was given, so errors then go unreported.
     */
    private void exceptionCb(DownloadBean downloadBean) {
        if (downloadListener != null) {
            downloadListener.onException(downloadBean);
        }
    }

    /**
     * The length of the file on disk is the resume offset. File.length returns 0 for a file that
     * does not exist.
     */
    private long getDownloadSize() {
        File destFile = new File(destFilePath);
        return destFile.length();
    }
}
