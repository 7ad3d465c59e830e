/*
 * Client-side wrapper that forwards power actions to the remote power module: reboot, shutdown,
 * crash, sleep and wake. Each method reads mModule once and returns false when no module is bound.
 * On RemoteException it logs the error and returns false; otherwise it returns the module's own
 * boolean. goToSleep and wakeUp also require module version 79.
 */
package ashy.earl.magicshell.clientapi;

import android.os.IBinder;
import android.os.RemoteException;

import ashy.earl.magicshell.module.IPowerManagerModule;

public class PowerManagerModule extends ClientModule<IPowerManagerModule> {

    /**
     * Single instance built lazily by get() with double-checked locking; volatile makes the
     * lock-free first read see a fully built object.
     */
    private static volatile PowerManagerModule sSelf;

    private PowerManagerModule() {
        super("power");
    }

    public static PowerManagerModule get() {
        PowerManagerModule self = sSelf;
        if (self != null) {
            return self;
        }
        synchronized (PowerManagerModule.class) {
            if (sSelf == null) {
                sSelf = new PowerManagerModule();
            }
        }
        return sSelf;
    }

    @Override
    protected IPowerManagerModule asInterfaceLocked(IBinder service) {
        return IPowerManagerModule.Stub.asInterface(service);
    }

    /**
     * confirm, reason and wait are passed through unchanged; what they mean is decided by the
     * remote module.
     */
    public boolean reboot(boolean confirm, String reason, boolean wait) {
        IPowerManagerModule module = mModule;
        if (module == null) {
            logError("reboot", "service not available!", null);
            return false;
        }

        try {
            return module.reboot(confirm, reason, wait);
        } catch (RemoteException e) {
            logError("reboot", null, e);
        }

        return false;
    }

    public boolean shutdown(boolean confirm, boolean wait) {
        IPowerManagerModule module = mModule;
        if (module == null) {
            logError("shutdown", "service not available!", null);
            return false;
        }

        try {
            return module.shutdown(confirm, wait);
        } catch (RemoteException e) {
            logError("shutdown", null, e);
        }

        return false;
    }

    public boolean shutdown(boolean confirm, String reason, boolean wait) {
        IPowerManagerModule module = mModule;
        if (module == null) {
            logError("shutdown", "service not available!", null);
            return false;
        }

        try {
            return module.shutdown(confirm, wait);
        } catch (RemoteException e) {
            logError("shutdown", null, e);
        }

        return false;
    }

    /**
     * Returns false when the module is absent or the call fails; otherwise it returns the remote
     * result.
     */
    public boolean crash(String message) {
        IPowerManagerModule module = mModule;
        if (module == null) {
            logError("crash", "service not available!", null);
            return false;
        }

        try {
            return module.crash(message);
        } catch (RemoteException e) {
            logError("crash", null, e);
        }

        return false;
    }

    public boolean goToSleep(long time, int reason, int flags) {
        IPowerManagerModule module = mModule;
        if (module == null) {
            logError("goToSleep", "service not available!", null);
            return false;
        }

        // The version check follows the null check, so a missing module is logged as unavailable
        // before the version is looked at; the remote method is named gotoSleep.
        if (!checkModuleVersion("goToSleep", 79)) {
            return false;
        }

        try {
            return module.gotoSleep(time, reason, flags);
        } catch (RemoteException e) {
            logError("goToSleep", null, e);
        }

        return false;
    }

    public boolean wakeUp(long time, String reason, String details) {
        IPowerManagerModule module = mModule;
        if (module == null) {
            logError("wakeUp", "service not available!", null);
            return false;
        }

        // As in goToSleep, version 79 is required and a missing module is reported first.
        if (!checkModuleVersion("wakeUp", 79)) {
            return false;
        }

        try {
            return module.wakeUp(time, reason, details);
        } catch (RemoteException e) {
            logError("wakeUp", null, e);
        }

        return false;
    }
}
