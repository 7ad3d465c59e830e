/*
 * Client-side wrapper that forwards clock and time-zone changes to the remote "alarm" module of
 * the shell service, built once as a lazily created singleton. Each call returns false when no
 * remote module is bound or when the remote call fails, and logs the reason through the shared
 * error logger.
 */
package ashy.earl.magicshell.clientapi;

import android.os.IBinder;
import android.os.RemoteException;

import ashy.earl.magicshell.module.IAlarmManagerModule;

public class AlarmManagerModule extends ClientModule<IAlarmManagerModule> {
    private static volatile AlarmManagerModule sSelf;

    private AlarmManagerModule() {
        super("alarm");
    }

    public static AlarmManagerModule get() {
        // Double-checked locking: the volatile field lets callers skip the lock once the instance
        // exists.
        if (sSelf != null) return sSelf;
        synchronized (AlarmManagerModule.class) {
            if (sSelf == null) {
                sSelf = new AlarmManagerModule();
            }
        }
        return sSelf;
    }

    @Override
    protected IAlarmManagerModule asInterfaceLocked(IBinder binder) {
        return IAlarmManagerModule.Stub.asInterface(binder);
    }

    /**
     * The value goes to the remote setTime unchanged, and a RemoteException turns into false after
     * logging.
     */
    public boolean setTime(long millis) {
        if (mModule == null) {
            logError("setTime", SERVICE_NOT_AVAILABLE, null);
            return false;
        }

        try {
            return mModule.setTime(millis);
        } catch (RemoteException e) {
            logError("setTime", null, e);
        }
        return false;
    }

    public boolean setTimeZone(String zoneName) {
        if (mModule == null) {
            logError("setTimeZone", SERVICE_NOT_AVAILABLE, null);
            return false;
        }
        try {
            return mModule.setTimeZone(zoneName);
        } catch (RemoteException e) {
            logError("setTimeZone", null, e);
        }
        return false;
    }
}
