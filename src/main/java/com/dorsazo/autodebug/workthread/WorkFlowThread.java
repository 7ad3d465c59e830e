/*
 * Runs posted ITask objects one at a time on a thread named "work_flow_thread", through its own
 * WorkQueue and Looper.
 */
package com.dorsazo.autodebug.workthread;

import com.dorsazo.autodebug.impl.ITask;

public class WorkFlowThread extends Thread {
    private WorkQueue workQueue;
    private Looper mLooper;

    public WorkFlowThread() {
        workQueue = new WorkQueue();
        mLooper = new Looper(workQueue);
        setName("work_flow_thread");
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
            // The notify wakes a Looper that is waiting on its monitor because the queue was
            // empty.
            synchronized (mLooper) {
                mLooper.notify();
            }
        }
    }
}
