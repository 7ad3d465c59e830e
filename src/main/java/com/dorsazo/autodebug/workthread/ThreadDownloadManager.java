/*
 * Lazily creates a single holder that starts one MDownloadThread when it is constructed.
 * getInstance uses double-checked locking on the volatile SELF field.
 */
package com.dorsazo.autodebug.workthread;

public class ThreadDownloadManager {
    private static volatile ThreadDownloadManager SELF;
    private MDownloadThread mDownloadThread;
    private ThreadDownloadManager() {
        mDownloadThread = null;
        mDownloadThread = new MDownloadThread();
        mDownloadThread.start();
    }

    public static ThreadDownloadManager getInstance() {
        if (SELF != null) {
            return SELF;
        }
        synchronized (ThreadDownloadManager.class) {
            if (SELF == null) {
                SELF = new ThreadDownloadManager();
            }
        }
        return SELF;
    }

    public MDownloadThread getMDownloadThread() {
        return mDownloadThread;
    }

    /**
     * Stops the thread, drops queued tasks and clears SELF, so the next getInstance starts a new
     * download thread.
     */
    public void release() {
        if (mDownloadThread != null) {
            mDownloadThread.stopThread();
            mDownloadThread = null;
        }
        SELF = null;
    }
}
