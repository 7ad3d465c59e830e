/*
 * Client wrapper for the remote "control" module: it toggles shell debug mode, fetches API-calling
 * records, runs shell commands and streams the service's log items to a LogOutput. updateCallback
 * keeps the log callback in step, registering mCallback with the remote module only when an output
 * is set and unregistering it when the output is cleared. It runs after setLogOutput and on every
 * service change. Losing the service resets mCallbackRegistered, so a reconnect registers the
 * callback again.
 */
package ashy.earl.magicshell.clientapi;

import android.os.IBinder;
import android.os.RemoteException;

import ashy.earl.magicshell.IMagicShellService;
import ashy.earl.magicshell.module.ApiCallingInfo;
import ashy.earl.magicshell.module.IControlCallback;
import ashy.earl.magicshell.module.IControlModule;
import ashy.earl.magicshell.module.LogItem;

import java.util.List;

/**
 * Control Wrapper class
 */
public class ControlModule extends ClientModule<IControlModule> {

    /**
     * Version number sent along with the callback in setCallback.
     */
    private static final int CALLBACK_VERSION = 1;
    private static volatile ControlModule sSelf;

    public interface LogOutput {
        void onOutput(LogItem logItem);
    }

    private LogOutput mOutput;
    private boolean mCallbackRegistered;

    protected ControlModule() {
        super("control", true);
    }

    public static ControlModule get() {
        if (sSelf != null) return sSelf;

        synchronized (ControlModule.class) {
            if (sSelf == null) {
                sSelf = new ControlModule();
            }
        }
        return sSelf;
    }

    @Override
    protected IControlModule asInterfaceLocked(IBinder binder) {
        return IControlModule.Stub.asInterface(binder);
    }

    @Override
    protected void onServiceChangeLocked(IMagicShellService service) {
        super.onServiceChangeLocked(service);

        if (service == null) {
            mCallbackRegistered = false;
        }

        updateCallback();
    }

    /**
     * Set the output of logs in ShellService.
     * 
     * @param output
     * @return false if set failed, such as the Shell Service not available;
     */
    public boolean setLogOutput(LogOutput output) {
        if (!checkModuleVersion("setLogOutput", 139)) {
            return false;
        }
        // The output is stored before the availability check, so an output set while disconnected
        // is registered by updateCallback once the service arrives.
        mOutput = output;

        if (mModule == null) {
            logError("setLogOutput", SERVICE_NOT_AVAILABLE, null);
            return false;
        }

        return updateCallback();
    }

    public boolean setDebug(boolean enable) {
        if (!checkModuleVersion("setDebug", 139)) {
            return false;
        }

        if (mModule == null) {
            logError("setDebug", SERVICE_NOT_AVAILABLE, null);
            return false;
        }
        try {
            mModule.setDebug(enable);
            return true;
        } catch (RemoteException e) {
        }
        return false;
    }

    public List<ApiCallingInfo> getApiCallingInfos(boolean clear) {
        if (!checkModuleVersion("getApiCallingInfos", 143)) {
            return null;
        }

        if (mModule == null) {
            logError("getApiCallingInfos", SERVICE_NOT_AVAILABLE, null);
            return null;
        }

        try {
            return mModule.getCallingInfos(clear);
        } catch (RemoteException e) {
        }
        return null;
    }

    public String exec(String command) throws IllegalAccessError {
        if (!checkModuleVersion("exec", 143)) {
            return null;
        }

        if (mModule == null) {
            logError("exec", SERVICE_NOT_AVAILABLE, null);
            return null;
        }

        try {
            String result = mModule.exec(command);
            // A reply that begins with "ERROR: " is raised as IllegalAccessError carrying the text
            // after that 7-character prefix; a RemoteException yields null.
            if (result.startsWith("ERROR: ")) {
                throw new IllegalAccessError(result.substring(7));
            }
            return result;
        } catch (RemoteException e) {
        }
        return null;
    }

    private boolean updateCallback() {
        if (mModule == null) {
            return false;
        }

        // Nothing to do when the registration state already matches whether an output is set, for
        // example registered with a non-null output; a remote call is made only on a change.
        if (mCallbackRegistered == (mOutput != null)) {
            return true;
        }
        try {
            mModule.setCallback(mOutput == null ? null : mCallback, CALLBACK_VERSION);
            mCallbackRegistered = mOutput != null;
            return true;
        } catch (RemoteException e) {
        }
        return false;
    }

    private final IControlCallback.Stub mCallback = new IControlCallback.Stub() {
        @Override
        public void onLog(LogItem logItem) throws RemoteException {
            // The field is read once into a local, so a concurrent setLogOutput(null) cannot clear
            // it between the null check and the call made from the binder thread.
            LogOutput output = mOutput;
            if (logItem == null || output == null) return;
            output.onOutput(logItem);
        }
    };
}
