/*
 * Plain holder describing one package update: package name, released version, a second version
 * string (c_version), md5, download URL and length. Each field has a getter and a setter. length
 * is a long, so sizes beyond 2 GB fit.
 */
package com.dorsazo.autodebug.bean.javabean;

/**
 * A released package (or "rom") with its version, the installed version and its download.
 */
public class SysApkUptVersionBean {
    private String pkg;
    private String version;
    private String c_version;
    private String md5;
    private String url;
    private long length;

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getC_version() {
        return c_version;
    }

    public void setC_version(String c_version) {
        this.c_version = c_version;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
