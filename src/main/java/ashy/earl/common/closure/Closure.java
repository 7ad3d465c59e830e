package ashy.earl.common.closure;

import android.os.SystemClock;

import ashy.earl.common.task.MessageLoop;
import ashy.earl.common.task.RarTask;
import ashy.earl.common.task.Task;
import ashy.earl.common.util.L;

/**
 * A bound call that can be posted to a MessageLoop: running it calls execute() with the bound
 * parameters.
 *
 * @param <R> result type
 * @param <E> error type that execute() may throw
 */
public abstract class Closure<R, E extends Throwable> extends Task {
    /**
     * When set, closures record where they come from and how long they ran.
     */
    public static boolean PROFILE_DEBUG = false;

    protected RunInfo mRunInfo;

    public abstract R execute() throws E;

    @Override
    public void run() {
        RunInfo info = mRunInfo;
        long start = info == null ? 0 : SystemClock.uptimeMillis();
        try {
            execute();
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        } finally {
            if (info != null && L.loggable("closure", 3)) {
                L.d("closure", null, info.what + " ran " + (SystemClock.uptimeMillis() - start) + "ms");
            }
        }
    }

    /**
     * Returns a task that runs this closure where it is posted and then posts the result and the
     * error to callback (as its two parameters) on the loop that called reply().
     */
    public RarTask reply(Closure2<?, R, E, ?> callback) {
        return new RarTask(this, callback, MessageLoop.current());
    }

    public Task task() {
        return this;
    }

    protected static String funcToString(Object func) {
        return String.valueOf(func);
    }

    public static class RunInfo {
        public final String what;

        private RunInfo(String what) {
            this.what = what;
        }

        public static RunInfo obtain(Object func) {
            return new RunInfo(funcToString(func));
        }
    }
}
