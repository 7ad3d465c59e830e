package com.dorsazo.autodebug.bean.javabean;

/**
 * A released app: package, name, version, download url and md5.
 */
public class ReleaseAppInfo {
    public String pkgName;
    public String md5;
    public String name;
    public String downloadUrl;
    public String version;
}
