/*
 * Base class for the client modules: each subclass names a remote module, and the constructor
 * registers it with MagicShellClient unless told not to. When the connection changes,
 * setServiceLocked looks up the named module binder and converts it into mModule through the
 * subclass's asInterfaceLocked. It then lets the subclass react in onServiceChangeLocked. Subclass
 * methods check mModule for availability and share logError and checkModuleVersion.
 */
package ashy.earl.magicshell.clientapi;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import ashy.earl.common.util.L;
import ashy.earl.magicshell.IMagicShellService;

public abstract class ClientModule<I extends IInterface> {
    public static final String SERVICE_NOT_AVAILABLE = "service not available!";
    public static final String VERSION_TOO_LOW = "service module version too low, require version:";

    public final String name;
    boolean used = false;
    protected I mModule;

    static boolean sEnableDebug;
    private IMagicShellService mService;

    protected ClientModule(String name) {
        this(name, true);
    }

    protected ClientModule(String name, boolean register) {
        this.name = name;
        if (register) {
            // Registering in the constructor makes each instance known to the client as soon as it
            // is built.
            MagicShellClient.get().registerModule(this);
        }
    }

    void initLocked(Context context) {
    }

    void destory() {
    }

    protected void onServiceDiedBinderThread() {
    }

    protected void onServiceChangeLocked(IMagicShellService service) {
    }

    final void setServiceLocked(IMagicShellService service) {
        mService = service;
        if (service == null) {
            mModule = null;
        } else {
            try {
                IBinder remoteModule = service.getModule(name);
                // If the service has no module under this name, the method returns before
                // onServiceChangeLocked runs and mModule keeps its previous value.
                if (remoteModule == null) {
                    return;
                }
                mModule = asInterfaceLocked(remoteModule);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        onServiceChangeLocked(service);
    }

    protected abstract I asInterfaceLocked(IBinder binder);

    /**
     * Whether a MagicShellService is currently connected.
     * 
     * @return true if the service is connected
     */
    public synchronized boolean isAvailable() {
        return mService != null;
    }

    protected void logError(String method, String error, Throwable tr) {
        // Errors are logged only when sEnableDebug is set; otherwise they are dropped.
        if (sEnableDebug) {
            L.d("ShellClient", tr, "%s - %s error - %s", name, method, error);
        }
    }

    protected boolean checkModuleVersion(String method, int requireVersion) {
        int currentVersion = MagicShellClient.get().getVersion();
        // For example, requiring 139 while the current version is 120 logs "...require
        // version:139" and returns false.
        if (currentVersion < requireVersion) {
            logError(method, VERSION_TOO_LOW + requireVersion, null);
            return false;
        }
        return true;
    }
}
