package ashy.earl.common.task;

import android.os.Handler;

/**
 * A unit of work posted to a MessageLoop. A cancelled task is taken out of its loop's queue and
 * never runs again; cancel() and onCancelLocked() run under the task's lock.
 */
public abstract class Task {
    private boolean mCanceled;
    private Handler mHandler;
    private Runnable mRunner;

    public abstract void run();

    public final boolean isCanceled() {
        synchronized (this) {
            return mCanceled;
        }
    }

    public final void cancel() {
        Handler handler;
        Runnable runner;
        synchronized (this) {
            if (mCanceled) return;
            mCanceled = true;
            handler = mHandler;
            runner = mRunner;
            mHandler = null;
            mRunner = null;
            onCancelLocked();
        }
        if (handler != null) handler.removeCallbacks(runner);
    }

    /**
     * Called once, by the first cancel().
     */
    protected void onCancelLocked() {
    }

    /**
     * Records where the task was posted last, so cancel() can take it out of that queue.
     */
    final synchronized boolean attach(Handler handler, Runnable runner) {
        if (mCanceled) return false;
        mHandler = handler;
        mRunner = runner;
        return true;
    }

    final synchronized void detach(Runnable runner) {
        if (mRunner == runner) {
            mHandler = null;
            mRunner = null;
        }
    }
}
