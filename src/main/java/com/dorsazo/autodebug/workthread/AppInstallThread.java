/*
 * Runs posted ITask objects one at a time on a thread named "app_install_thread", using its own
 * WorkQueue and a Looper that waits while the queue is empty.
 */
package com.dorsazo.autodebug.workthread;

import com.dorsazo.autodebug.impl.ITask;

public class AppInstallThread extends Thread {
    private WorkQueue workQueue;
    private Looper mLooper;

    public AppInstallThread() {
        workQueue = new WorkQueue();
        mLooper = new Looper(workQueue);
        setName("app_install_thread");
    }

    @Override
    public void run() {
        super.run();
        mLooper.start();
    }

    public void stopThread() {
        mLooper.stop();
    }

    public void postTask(ITask task) {
        if (task != null) {
            workQueue.addQueue(task);
            // The Looper waits on its own monitor, so the notify must be made while holding that
            // monitor, after the task is queued.
            synchronized (mLooper) {
                mLooper.notify();
            }
        }
    }
}
