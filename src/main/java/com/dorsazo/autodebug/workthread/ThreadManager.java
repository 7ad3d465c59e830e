/*
 * Lazily creates a single holder that builds and starts a WorkFlowThread, a WorkThread and an
 * AppInstallThread, each a Looper over its own queue. getInstance uses double-checked locking on
 * the volatile SELF field. release stops all three threads and clears SELF, so the next
 * getInstance starts new threads.
 */
package com.dorsazo.autodebug.workthread;

public class ThreadManager {
    private static volatile ThreadManager SELF;
    private WorkFlowThread workFlowThread;
    private WorkThread workThread;
    private AppInstallThread appInstallThread;
    /**
     * Monitor guarding the workFlowThread and workThread references during a swap or a read.
     */
    private byte[] threadLock = new byte[0];

    /**
     * Runs inside getInstance's synchronized block, so the threads are created once for each
     * instance.
     */
    private ThreadManager() {
        startWorkFlowThread();
        startWorkThread();
        startAppInstallThread();
    }

    public static ThreadManager getInstance() {
        if (SELF != null) {
            return SELF;
        }
        synchronized (ThreadManager.class) {
            if (SELF == null) {
                SELF = new ThreadManager();
            }
        }
        return SELF;
    }

    public WorkFlowThread getWorkFlowThread() {
        synchronized (threadLock) {
            return workFlowThread;
        }
    }

    public WorkThread getWorkThread() {
        synchronized (threadLock) {
            return workThread;
        }
    }

    public AppInstallThread getAppInstallThread() {
        return appInstallThread;
    }

    /**
     * The new thread replaces the stored reference under the lock and is started after the lock is
     * released. A thread that was stored before is not stopped here.
     */
    public void startWorkFlowThread() {
        WorkFlowThread thread;
        synchronized (threadLock) {
            thread = workFlowThread = new WorkFlowThread();
        }
        thread.start();
    }

    public void startWorkThread() {
        WorkThread thread;
        synchronized (threadLock) {
            thread = workThread = new WorkThread();
        }
        thread.start();
    }

    public void startAppInstallThread() {
        appInstallThread = new AppInstallThread();
        appInstallThread.start();
    }

    public void stopWorkFlowThread() {
        WorkFlowThread currentWorkFlowThread = getWorkFlowThread();
        if (currentWorkFlowThread != null) {
            currentWorkFlowThread.stopThread();
        }
    }

    public void stopWorkThread() {
        WorkThread currentWorkThread = getWorkThread();
        if (currentWorkThread != null) {
            currentWorkThread.stopThread();
        }
    }

    /**
     * The stop methods leave workFlowThread and workThread set, so until a start method replaces
     * them the getters return the stopped threads.
     */
    public void release() {
        stopWorkFlowThread();
        stopWorkThread();
        if (appInstallThread != null) {
            appInstallThread.stopThread();
            appInstallThread = null;
        }
        SELF = null;
    }
}
