/*
 * Client wrapper for the remote "device-idle" module that manages the power-save whitelist: adding
 * and removing an app by name, listing the full whitelist and testing membership. Each method
 * first requires a bound remote module, then shell version 58 or higher, and only then forwards
 * the call. Failures come back as false or null, and a RemoteException is logged rather than
 * passed on.
 */
package ashy.earl.magicshell.clientapi;

import android.os.IBinder;
import android.os.RemoteException;

import ashy.earl.magicshell.module.IDeviceIdleModule;

/**
 * DeviceIdleController Wrapper class
 */
public class DeviceIdleControllerModule extends ClientModule<IDeviceIdleModule> {

    private static volatile DeviceIdleControllerModule sSelf;

    private DeviceIdleControllerModule() {
        super("device-idle");
    }

    public static DeviceIdleControllerModule get() {
        // Same double-checked lazy singleton as the other modules; the volatile field makes the
        // published instance visible to threads that skip the lock.
        if (sSelf != null) return sSelf;
        synchronized (DeviceIdleControllerModule.class) {
            if (sSelf == null) {
                sSelf = new DeviceIdleControllerModule();
            }
        }
        return sSelf;
    }

    @Override
    protected IDeviceIdleModule asInterfaceLocked(IBinder binder) {
        return IDeviceIdleModule.Stub.asInterface(binder);
    }

    public boolean addPowerSaveWhitelistApp(String name) throws RemoteException {
        // Availability is checked before the version here, so an unbound module logs
        // SERVICE_NOT_AVAILABLE even on an old shell.
        if (mModule == null) {
            logError("addPowerSaveWhitelistApp", SERVICE_NOT_AVAILABLE, null);
            return false;
        }

        if (!checkModuleVersion("addPowerSaveWhitelistApp", 58)) {
            return false;
        }

        try {
            return mModule.addPowerSaveWhitelistApp(name);
        } catch (RemoteException e) {
            logError("addPowerSaveWhitelistApp", null, e);
        }
        return false;
    }

    public boolean removePowerSaveWhitelistApp(String name) throws RemoteException {
        if (mModule == null) {
            logError("removePowerSaveWhitelistApp", SERVICE_NOT_AVAILABLE, null);
            return false;
        }

        if (!checkModuleVersion("removePowerSaveWhitelistApp", 58)) {
            return false;
        }

        try {
            return mModule.removePowerSaveWhitelistApp(name);
        } catch (RemoteException e) {
            logError("removePowerSaveWhitelistApp", null, e);
        }
        return false;
    }

    public String[] getFullPowerWhitelist() throws RemoteException {
        if (mModule == null) {
            logError("getFullPowerWhitelist", SERVICE_NOT_AVAILABLE, null);
            return null;
        }

        if (!checkModuleVersion("getFullPowerWhitelist", 58)) {
            return null;
        }

        try {
            // A null result covers an unbound module, a version below 58 and a failed remote call,
            // as well as whatever the remote module itself returns.
            return mModule.getFullPowerWhitelist();
        } catch (RemoteException e) {
            logError("getFullPowerWhitelist", null, e);
        }
        return null;
    }

    public boolean isPowerSaveWhitelistApp(String name) throws RemoteException {
        if (mModule == null) {
            logError("isPowerSaveWhitelistApp", SERVICE_NOT_AVAILABLE, null);
            return false;
        }

        if (!checkModuleVersion("isPowerSaveWhitelistApp", 58)) {
            return false;
        }

        try {
            // A false result is ambiguous: it comes back both for an app not on the whitelist and
            // for every failure path above.
            return mModule.isPowerSaveWhitelistApp(name);
        } catch (RemoteException e) {
            logError("isPowerSaveWhitelistApp", null, e);
        }
        return false;
    }
}
