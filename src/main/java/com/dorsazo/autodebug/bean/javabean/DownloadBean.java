/*
 * Mutable record of one transfer, filled field by field through setters. It holds the source URL,
 * file names, the ReleaseAppInfo it belongs to, the total and downloaded byte counts, a
 * last-modified value and an error code with its message. It also holds the open input stream, so
 * the stream can be passed along with the rest of the state.
 */
package com.dorsazo.autodebug.bean.javabean;

import java.io.BufferedInputStream;

/**
 * State of one download: source, target, sizes, open stream and failure.
 */
public class DownloadBean {
    private String url;
    /**
     * destFileName can only be set here; no getter exposes it.
     */
    private String destFileName;
    private String fileName;
    private ReleaseAppInfo releaseAppInfo;
    /**
     * exceptionCode starts at 0 until a setter changes it.
     */
    private int exceptionCode;
    private String exceptionMsg;
    /**
     * allSize and downloadSize are longs, so counts past 2 GB do not overflow.
     */
    private long allSize;
    private long downloadSize;
    private long lastModify;
    /**
     * The bean only holds the stream reference; it never opens or closes it.
     */
    private BufferedInputStream bufferedInputStream;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDestFileName(String destFileName) {
        this.destFileName = destFileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public ReleaseAppInfo getReleaseAppInfo() {
        return releaseAppInfo;
    }

    public void setReleaseAppInfo(ReleaseAppInfo releaseAppInfo) {
        this.releaseAppInfo = releaseAppInfo;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }

    public void setExceptionCode(int exceptionCode) {
        this.exceptionCode = exceptionCode;
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }

    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }

    public long getAllSize() {
        return allSize;
    }

    public void setAllSize(long allSize) {
        this.allSize = allSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public BufferedInputStream getBufferedInputStream() {
        return bufferedInputStream;
    }

    public void setBufferedInputStream(BufferedInputStream bufferedInputStream) {
        this.bufferedInputStream = bufferedInputStream;
    }
}
