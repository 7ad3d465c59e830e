/*
 * Client-side wrapper that sends recovery-mode requests to the remote recovery module reached
 * through ClientModule's binder connection: wiping user data, installing or pre-processing an
 * update package, and scheduling or cancelling an update at boot. Every public call reads mModule
 * once into a local, logs failures and reports them as false instead of throwing, and turns File
 * arguments into canonical paths before they cross the process boundary. Newer calls first pass
 * checkModuleVersion and are refused locally when it fails. Progress from processPackage arrives
 * on a binder thread through ProgressStub, which reposts each value onto a MessageLoop before the
 * caller's listener sees it.
 */
package ashy.earl.magicshell.clientapi;

import android.os.IBinder;
import android.os.RemoteException;

import ashy.earl.common.closure.Earl;
import ashy.earl.common.closure.Method1_0;
import ashy.earl.common.closure.Params1;
import ashy.earl.common.task.MessageLoop;
import ashy.earl.magicshell.module.IRecoverySystemModule;
import ashy.earl.magicshell.module.IRecoverySystemProgressListener;

import java.io.File;
import java.io.IOException;

/***
 * 设备升级、重启和擦除
 * RecoverySystem:Class to manage system startup into recovery in order to apply updates to the device from
 * OTA packages and wipe user data / cache partition.大致意思就是如果你要软件更新或者擦除存储分区的话则需要以recovery模式启动系统。
 */
public class RecoverySystemModule extends ClientModule<IRecoverySystemModule> {

    /**
     * Option strings sent in the array passed to installPackage2. Each method sends at most one of
     * them.
     */
    private static final String USE_LOW_LEVEL_REBOOT = "low-level-reboot";
    private static final String USE_PROCESSED = "processed";

    /**
     * Lazily created singleton; volatile so that the unlocked read in get() sees a fully
     * constructed instance published by another thread.
     */
    private static volatile RecoverySystemModule sSelf;

    private RecoverySystemModule() {
        super("recovery");
    }

    public static RecoverySystemModule get() {
        // Fast path without locking once the instance exists; the second null check under the
        // class lock stops two racing threads from each building an instance.
        if (sSelf != null) return sSelf;
        synchronized (RecoverySystemModule.class) {
            if (sSelf == null) sSelf = new RecoverySystemModule();
            return sSelf;
        }
    }

    @Override
    protected IRecoverySystemModule asInterfaceLocked(IBinder binder) {
        return IRecoverySystemModule.Stub.asInterface(binder);
    }

    /**
     * Reboot into recovery and wipe the user data.
     * 重新启动进入Recovery并擦除用户数据。
     *
     * @see android.os.RecoverySystem#rebootWipeUserData(android.content.Context, java.lang.String)
     */
    public boolean rebootWipeUserData(boolean shutdown, String reason) {
        // The field is read only once because the connection can drop on another thread; the local
        // copy keeps the null check and the call on the same reference.
        IRecoverySystemModule module = mModule;
        if (module == null) {
            logError("rebootWipeUserData", "service not available!", null);
            return false;
        }
        try {
            module.rebootWipeUserData(shutdown, reason);
            // True only means the request reached the service without a RemoteException; nothing
            // here waits for the reboot or checks its outcome.
            return true;
        } catch (RemoteException re) {
            logError("rebootWipeUserData", null, re);
        }
        return false;
    }

    /***
     * Reboot into the recovery system to install a system update.
     *
     * @see android.os.RecoverySystem#installPackage(android.content.Context, java.io.File)
     */
    public boolean installPackage(File update) {
        IRecoverySystemModule module = mModule;
        if (module == null) {
            logError("installPackage", "service not available!", null);
            return false;
        }
        try {
            // getCanonicalPath resolves relative parts and symlinks so the service receives an
            // absolute path, e.g. new File("ota.zip") resolves against the process working
            // directory; if resolution fails, the IOException below turns into false.
            module.installPackage(update.getCanonicalPath());
            return true;
        } catch (RemoteException re) {
            logError("installPackage", null, re);
        } catch (IOException e) {
            logError("installPackage", null, e);
        }
        return false;
    }

    /***
     * Reboot into the recovery system to install a system update, using the low-level reboot.
     *
     * @see android.os.RecoverySystem#installPackage(android.content.Context, java.io.File,boolean)
     */
    public boolean installPackageLowReboot(File update) {
        // Returns false without contacting the service when checkModuleVersion fails for 24; the
        // connection is checked only after that.
        if (!checkModuleVersion("installPackageLowReboot", 24)) {
            return false;
        }
        IRecoverySystemModule module = mModule;
        if (module == null) {
            logError("installPackageLowReboot", "service not available!", null);
            return false;
        }
        try {
            // Same install request as installPackage(File), but sent through installPackage2 with
            // the low-level-reboot option as the only element of the array.
            module.installPackage2(update.getCanonicalPath(), new String[] { USE_LOW_LEVEL_REBOOT });
            return true;
        } catch (RemoteException e) {
            logError("installPackageLowReboot", null, e);
        } catch (IOException e) {
            logError("installPackageLowReboot", null, e);
        }
        return false;
    }

    /***
     * Reboot into the recovery system to install a system update.
     *
     * @see android.os.RecoverySystem#installPackage(android.content.Context, java.io.File,boolean)
     */
    public boolean installPackage(File update, boolean processed) {
        if (!checkModuleVersion("installPackage", 27)) {
            return false;
        }
        IRecoverySystemModule module = mModule;
        if (module == null) {
            logError("installPackage", "service not available!", null);
            return false;
        }
        try {
            // The "processed" option is sent only when the package is already processed.
            module.installPackage2(update.getCanonicalPath(),
                    processed ? new String[] { USE_PROCESSED } : new String[0]);
            return true;
        } catch (RemoteException re) {
            logError("installPackage", null, re);
        } catch (IOException e) {
            logError("installPackage", null, e);
        }
        return false;
    }

    /**
     * @see android.os.RecoverySystem#processPackage(Context, File, android.os.RecoverySystem.ProgressListener, android.os.Handler)
     */
    public boolean processPackage(File packageFile, ProgressListener listener) {
        // Passing null makes ProgressStub deliver progress on the loop returned by
        // MessageLoop.current() on the calling thread.
        return processPackage(packageFile, listener, null);
    }

    /**
     * Process package to uncrypt. Only packages under /data/ are accepted.
     */
    public boolean processPackage(File packageFile, ProgressListener listener, MessageLoop callbackLoop) {
        if (!checkModuleVersion("processPackage", 27)) {
            return false;
        }
        IRecoverySystemModule module = mModule;
        if (module == null) {
            logError("processPackage", "service not available!", null);
            return false;
        }
        // The stub picks its callback loop here, on the calling thread; if the path check below
        // fails, the stub is discarded without being sent.
        ProgressStub stub = new ProgressStub(listener, callbackLoop);
        try {
            String path = packageFile.getCanonicalPath();
            // The prefix test runs on the canonical path, so "/data/local/../tmp/u.zip" passes as
            // "/data/tmp/u.zip", while "/data" alone fails for lack of the trailing slash; a
            // rejected path returns false without logging.
            if (!path.startsWith("/data/")) {
                return false;
            }
            // Returns the service's own answer rather than true, so false can also come from the
            // remote side.
            return module.processPackage(path, stub);
        } catch (RemoteException re) {
            logError("processPackage", null, re);
        } catch (IOException ioe) {
            logError("processPackage", null, ioe);
        }
        return false;
    }

    /**
     * @see android.os.RecoverySystem#scheduleUpdateOnBoot(Context, File)
     */
    public boolean scheduleUpdateOnBoot(File packageFile) {
        if (!checkModuleVersion("scheduleUpdateOnBoot", 27)) {
            return false;
        }
        IRecoverySystemModule module = mModule;
        if (module == null) {
            logError("scheduleUpdateOnBoot", "service not available!", null);
            return false;
        }
        try {
            String path = packageFile.getCanonicalPath();
            // As with processPackage, the boolean comes from the service, and false can also mean
            // the remote side declined.
            return module.scheduleUpdateOnBoot(path);
        } catch (RemoteException re) {
            logError("scheduleUpdateOnBoot", null, re);
        } catch (IOException ioe) {
            logError("scheduleUpdateOnBoot", null, ioe);
        }
        return false;
    }

    /**
     * @see android.os.RecoverySystem#cancelScheduledUpdate(Context)
     */
    public boolean cancelScheduledUpdate() {
        if (!checkModuleVersion("cancelScheduledUpdate", 27)) {
            return false;
        }
        IRecoverySystemModule module = mModule;
        if (module == null) {
            logError("cancelScheduledUpdate", "service not available!", null);
            return false;
        }
        try {
            return module.cancelScheduledUpdate();
        } catch (RemoteException re) {
            logError("cancelScheduledUpdate", null, re);
        }
        return false;
    }

    /**
     * Receives progress values from processPackage on the MessageLoop chosen there, never directly
     * on a binder thread.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }

    private static class ProgressStub extends IRecoverySystemProgressListener.Stub {
        private final ProgressListener mListener;
        private final MessageLoop mCallbackLoop;

        public ProgressStub(ProgressListener listener, MessageLoop callbackLoop) {
            super();
            mListener = listener;
            // A null loop falls back to the loop current when the stub is constructed, which is
            // the thread that called processPackage.
            mCallbackLoop = callbackLoop == null ? MessageLoop.current() : callbackLoop;
        }

        @Override
        public void onProgress(int progress) throws RemoteException {
            // Runs on a binder thread; posting a bound task moves delivery onto mCallbackLoop so
            // listener code does not run on the binder pool.
            mCallbackLoop.postTask(Earl.bind(ProgressStub.progress, this, progress));
        }

        public void progress(int progress) {
            // A null listener is allowed; the progress value is then dropped after the hop to the
            // loop.
            if (mListener != null) mListener.onProgress(progress);
        }

        /**
         * Method object that Earl.bind pairs with a stub and a progress value; when the posted
         * task runs, run calls progress on that stub with the stored value.
         */
        public static final Method1_0<ProgressStub, Void, Integer> progress = new Method1_0<ProgressStub, Void, Integer>(
                ProgressStub.class, "progress") {
            @Override
            public Void run(ProgressStub instance, Params1<Integer> a) {
                instance.progress(u(a.p1));
                return null;
            }
        };

    }
}
