package ashy.earl.common.app;

import android.content.Context;

import ashy.earl.common.task.MessageLoop;
import ashy.earl.common.util.Util;

/**
 * Process-wide state: the application context, its package, the debug flag and the message
 * loops. The main loop runs on the main thread; api, bg and db loops each have their own thread.
 * Java reads it through the static getters, Kotlin also through the fields (App.mainLoop).
 * appOnCreate(Context) must run at the program's start, before any client is used.
 */
public class App {
    public static Context appContext;
    public static String pkg;
    public static final MessageLoop mainLoop = MessageLoop.mainLoop();
    public static final MessageLoop apiLoop = MessageLoop.newThreadLoop("api");
    public static final MessageLoop bgLoop = MessageLoop.newThreadLoop("bg");
    public static final MessageLoop dbLoop = MessageLoop.newThreadLoop("db");
    private static boolean sDebug;

    /**
     * Later calls keep the first context.
     */
    public static synchronized void appOnCreate(Context context) {
        if (appContext != null) return;
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        pkg = appContext.getPackageName();
        sDebug = Util.isDebuggable(appContext, pkg);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getPkg() {
        return pkg;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static MessageLoop getMainLoop() {
        return mainLoop;
    }

    public static MessageLoop getApiLoop() {
        return apiLoop;
    }

    public static MessageLoop getBgLoop() {
        return bgLoop;
    }
}
