/*
 * Runs tasks from a WorkQueue one after another on the thread that calls start, until stop clears
 * isRunning. The loop sleeps on this object's monitor while the queue is empty, and posters call
 * notify on that same monitor.
 */
package com.dorsazo.autodebug.workthread;

import com.dorsazo.autodebug.impl.ITask;

public class Looper {
    private WorkQueue workQueue;

    private volatile boolean isRunning = true;

    /**
     * A null queue is replaced by a new private one, which only this Looper can see.
     */
    public Looper(WorkQueue workQueue) {
        if (workQueue != null) {
            this.workQueue = workQueue;
        } else {
            this.workQueue = new WorkQueue();
        }
    }

    private void looping() {
        while (isRunning) {
            ITask task = workQueue.getTask();
            if (task == null) {
                synchronized (this) {
                    try {
                        // Checked again under the lock posters notify on: a task posted since
                        // getTask would otherwise wait for the next post.
                        if (isRunning && workQueue.size() == 0) wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop only after stop; otherwise the loop polls
                        // again.
                        if (!isRunning) {
                            break;
                        }
                    }
                }
                continue;
            }
            // A task dequeued after stop is dropped without being run.
            if (isRunning) {
                task.doWork();
            } else {
                break;
            }
        }
    }

    public void start() {
        looping();
    }

    public void stop() {
        // The task cancelled here is the last one dequeued, which may already have finished.
        ITask task = workQueue.getCurrentTask();
        if (task != null) {
            try {
                task.cancel();
            } catch (Exception e) {
                // ignore
            }
        }
        isRunning = false;
        synchronized (this) {
            // wake the looping thread so it sees isRunning == false
            notifyAll();
        }
    }

    public void removeAll() {
        workQueue.removeAll();
    }

    public boolean getIsRunning() {
        return isRunning;
    }
}
