package com.dorsazo.autodebug.bean.javabean;

/**
 * One storage volume: name, total, free and used size as shown.
 */
public class StorageInfo {
    public String storageName;
    public String size;
    public String free;
    public String used;
}
