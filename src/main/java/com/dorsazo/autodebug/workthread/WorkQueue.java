/*
 * Holds a synchronized FIFO of tasks and remembers the one most recently taken.
 */
package com.dorsazo.autodebug.workthread;

import com.dorsazo.autodebug.impl.ITask;

import java.util.LinkedList;

public class WorkQueue {
    /**
     * This field is not cleared after the task runs, so getCurrentTask returns the last task taken
     * even when it has finished.
     */
    private ITask currentTask = null;


    private LinkedList<ITask> mQueue;

    public WorkQueue() {
        mQueue = new LinkedList<>();
    }

    public synchronized void addQueue(ITask task) {
        if (task != null) {
            mQueue.add(task);
        }
    }

    /**
     * Removes and returns the head. On an empty queue, removeFirst throws before the assignment,
     * so null is returned and currentTask keeps its old value.
     */
    public synchronized ITask getTask() {
        try {
            currentTask = mQueue.removeFirst();
            return currentTask;
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void remove(ITask task) {
        if (task != null) {
            mQueue.remove(task);
        }
    }

    public synchronized int size() {
        return mQueue.size();
    }

    public synchronized void removeAll() {
        mQueue.clear();
    }

    public synchronized ITask getCurrentTask() {
        return currentTask;
    }
}
