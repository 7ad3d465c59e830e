/*
 * Runs posted ITask objects one at a time on a thread named "download_thread", driven by its own
 * WorkQueue and Looper.
 */
package com.dorsazo.autodebug.workthread;

import com.dorsazo.autodebug.impl.ITask;

public class MDownloadThread extends Thread{
    private WorkQueue workQueue;
    private Looper mLooper;

    public MDownloadThread() {
        workQueue = new WorkQueue();
        mLooper = new Looper(workQueue);
        setName("download_thread");
    }

    @Override
    public void run() {
        super.run();
        mLooper.start();
    }

    public void stopThread() {
        mLooper.stop();
        // Unlike the other work threads, stopping also discards tasks that are still queued.
        workQueue.removeAll();
    }

    public void postTask(ITask task) {
        if (task != null) {
            workQueue.addQueue(task);
            synchronized (mLooper) {
                mLooper.notify();
            }
        }
    }

    /**
     * Reports the Looper's run flag, not whether the thread is alive.
     */
    public boolean isRunning() {
        return mLooper.getIsRunning();
    }
}
