/*
 * A lazily created singleton that holds one public StorageResult for other code to read and fill.
 * release drops both the result and the shared instance, so the next getInstance call creates a
 * fresh manager with a new StorageResult.
 */
package com.dorsazo.autodebug.common;

import com.dorsazo.autodebug.bean.javabean.StorageResult;

public class StorageCheckManager {
    private static volatile StorageCheckManager mStorageCheckManager = null;
    public StorageResult mStorageResult = new StorageResult();

    private StorageCheckManager() {

    }

    public static StorageCheckManager getInstance() {
        if (mStorageCheckManager != null) {
            return mStorageCheckManager;
        }
        synchronized (StorageCheckManager.class) {
            if (mStorageCheckManager == null) {
                mStorageCheckManager = new StorageCheckManager();
            }
        }

        return mStorageCheckManager;
    }


    public void release() {
        closeThread();
        mStorageResult = null;
        mStorageCheckManager = null;
    }

    private void closeThread(){

    }

}
