package com.dorsazo.autodebug.bean.javabean;

import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes found by the storage check.
 */
public class StorageResult {
    public List<StorageInfo> storageInfos = new ArrayList<StorageInfo>();
}
