package ashy.earl.common.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A queue of tasks run one by one on one thread, over an Android Looper. Tasks posted for the
 * same time run in the order they were posted; times are on the SystemClock.uptimeMillis() clock
 * and delays are in milliseconds.
 */
public class MessageLoop {
    private static final ConcurrentHashMap<Looper, MessageLoop> sLoops = new ConcurrentHashMap<>();

    private final Looper mLooper;
    private final Handler mHandler;

    private MessageLoop(Looper looper) {
        mLooper = looper;
        mHandler = new Handler(looper);
    }

    private static MessageLoop of(Looper looper) {
        MessageLoop loop = sLoops.get(looper);
        if (loop != null) return loop;
        loop = new MessageLoop(looper);
        MessageLoop old = sLoops.putIfAbsent(looper, loop);
        return old != null ? old : loop;
    }

    /**
     * The loop of the calling thread, or null when the thread runs no Looper.
     */
    public static MessageLoop current() {
        Looper looper = Looper.myLooper();
        return looper == null ? null : of(looper);
    }

    /**
     * The loop of the main thread.
     */
    public static MessageLoop mainLoop() {
        return of(Looper.getMainLooper());
    }

    /**
     * Starts a new thread that runs a loop.
     */
    public static MessageLoop newThreadLoop(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return of(thread.getLooper());
    }

    public Task postTask(Task task) {
        return postTaskAtTime(task, SystemClock.uptimeMillis());
    }

    public Task postTask(Runnable runnable) {
        return postTask(new RunnableTask(runnable));
    }

    public Task postTaskDelayed(Task task, long delayMillis) {
        return postTaskAtTime(task, SystemClock.uptimeMillis() + Math.max(0, delayMillis));
    }

    /**
     * A cancelled task is not queued.
     */
    public Task postTaskAtTime(final Task task, long uptimeMillis) {
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                task.detach(this);
                if (!task.isCanceled()) task.run();
            }
        };
        if (task.attach(mHandler, runner)) {
            mHandler.postAtTime(runner, uptimeMillis);
        }
        return task;
    }

    @Override
    public String toString() {
        return "MessageLoop[" + mLooper.getThread().getName() + "]";
    }

    private static final class RunnableTask extends Task {
        private final Runnable mRunnable;

        RunnableTask(Runnable runnable) {
            mRunnable = runnable;
        }

        @Override
        public void run() {
            mRunnable.run();
        }
    }
}
