/*
 * Client wrapper for the remote "app-widget" module that binds widget ids to provider components.
 * Both public overloads lead into one private method. That method first requires shell version 15
 * or higher, then a bound remote module, then forwards the call and maps any RemoteException to
 * false. The instance is a lazily built singleton that registers itself with the client when
 * constructed.
 */
package ashy.earl.magicshell.clientapi;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import ashy.earl.magicshell.module.IAppWidgetManagerModule;

/**
 * AppWidgetManager Wrapper module.
 */
public class AppWidgetManagerModule extends ClientModule<IAppWidgetManagerModule> {

    private static volatile AppWidgetManagerModule sSelf;

    private AppWidgetManagerModule() {
        super("app-widget");
    }

    public static AppWidgetManagerModule get() {
        if (sSelf != null) return sSelf;
        synchronized (AlarmManagerModule.class) {
            if (sSelf == null) {
                sSelf = new AppWidgetManagerModule();
            }
        }
        return sSelf;
    }

    @Override
    protected IAppWidgetManagerModule asInterfaceLocked(IBinder binder) {
        return IAppWidgetManagerModule.Stub.asInterface(binder);
    }

    public boolean bindAppWidgetId(int appWidgetId, ComponentName componentName) {
        // Passing null options means the remote bind gets no extra options bundle.
        return bindAppWidgetId(appWidgetId, componentName, null);
    }

    public boolean bindAppWidgetId(int appWidgetId, ComponentName componentName, Bundle options) {
        return bindAppWidgetIdIfAllowed(appWidgetId, componentName, options);
    }

    private boolean bindAppWidgetIdIfAllowed(int appWidgetId, ComponentName componentName,
            Bundle options) {

        // The version is checked before availability, so an old shell logs the version error even
        // when the module is unbound.
        if (!checkModuleVersion("bindAppWidgetIdIfAllowed", 15)) {
            return false;
        }

        if (mModule == null) {
            logError("bindAppWidgetIdIfAllowed", SERVICE_NOT_AVAILABLE, null);
            return false;
        }

        try {
            return mModule.bindAppWidgetId(null, appWidgetId, 0, componentName, options);
        } catch (RemoteException e) {
            logError("bindAppWidgetIdIfAllowed", null, e);
        }
        return false;
    }
}
