/*
 * All the level methods funnel into one private log(), which reads the volatile logger once. The
 * log call and its null check therefore use the same instance, even if setupLogger() swaps loggers
 * on another thread. Until a logger is set up, every message is dropped. AndroidLog is the
 * ready-made sink.
 */
package ashy.earl.common.util;

import android.util.Log;

import androidx.annotation.NonNull;

/**
 * Logging front end. Nothing is written until a logger is set up with setupLogger(); levels are
 * android.util.Log's (2 verbose .. 6 error). Callers ask loggable(tag, level) before building a
 * message.
 */
public final class L {
    /**
     * Pluggable sink: loggable() lets callers skip building a message, and log() takes the level,
     * tag, optional throwable and text.
     */
    public interface Logger {
        boolean loggable(String tag, int level);

        void log(int level, String tag, Throwable tr, String msg);
    }

    /**
     * Writes to android.util.Log, every level.
     */
    public static class AndroidLog implements Logger {
        @Override
        public boolean loggable(String tag, int level) {
            // Never filters, so once this logger is installed L.loggable() answers true for any
            // tag and level.
            return true;
        }

        @Override
        public void log(int level, String tag, Throwable tr, String msg) {
            // Log.println takes only text, so a throwable is appended as its stack trace after a
            // newline.
            if (tr != null) msg = msg + '\n' + Log.getStackTraceString(tr);
            Log.println(level, tag, msg);
        }
    }

    /**
     * volatile so a logger set on one thread is seen by log calls on any other; null keeps logging
     * off.
     */
    private static volatile Logger sLogger;

    private L() {
    }

    public static void setupLogger(Logger logger) {
        sLogger = logger;
    }

    /**
     * Returns the installed logger itself, or null when none has been set up.
     */
    public static Logger getLoggable() {
        return sLogger;
    }

    public static boolean loggable(String tag, int level) {
        // Copied to a local so the null check and the call see the same logger.
        Logger logger = sLogger;
        return logger != null && logger.loggable(tag, level);
    }

    private static void log(int level, String tag, Throwable tr, String msg) {
        Logger logger = sLogger;
        if (logger != null) logger.log(level, tag, tr, msg);
    }

    public static void v(String tag, Throwable tr, String msg) {
        log(Log.VERBOSE, tag, tr, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, null, msg);
    }

    public static void d(String tag, Throwable tr, String msg) {
        log(Log.DEBUG, tag, tr, msg);
    }

    /**
     * String.format runs before log() looks for a logger, so the text is built even when it is
     * then dropped. For example, d(tag, "%d ms", 12) builds "12 ms" either way.
     */
    public static void d(String tag, @NonNull String format, Object... args) {
        log(Log.DEBUG, tag, null, String.format(format, args));
    }

    public static void d(String tag, Throwable tr, @NonNull String format, Object... args) {
        log(Log.DEBUG, tag, tr, String.format(format, args));
    }

    public static void i(String tag, Throwable tr, String msg) {
        log(Log.INFO, tag, tr, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, null, msg);
    }

    public static void w(String tag, Throwable tr, String msg) {
        log(Log.WARN, tag, tr, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, null, msg);
    }

    public static void e(String tag, Throwable tr, String msg) {
        log(Log.ERROR, tag, tr, msg);
    }
}
