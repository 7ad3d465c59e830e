/*
 * Wraps the remote activity module, reached under the name "activity", in a lazily created
 * singleton that turns each remote call into a plain return value. Each forwarding method first
 * checks mModule, most then call checkModuleVersion with a minimum number, and the call goes to
 * the binder only after that. A missing module, a rejected version or a RemoteException is logged
 * with logError and then returns false, null or -1. ProcessObserver pairs a caller-side object
 * with an inner IProcessObserver.Stub that the remote side calls. The stub reads its current
 * observer under its own lock, then either calls it directly or posts the call to the MessageLoop
 * captured at construction, using the static Method3_0/Method2_0 dispatchers.
 */
package ashy.earl.magicshell.clientapi;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import ashy.earl.common.closure.Earl;
import ashy.earl.common.closure.Method2_0;
import ashy.earl.common.closure.Method3_0;
import ashy.earl.common.closure.Params2;
import ashy.earl.common.closure.Params3;
import ashy.earl.common.task.MessageLoop;
import ashy.earl.magicshell.module.IActivityManagerModule;
import ashy.earl.magicshell.module.IIntentReceiver;
import ashy.earl.magicshell.module.IProcessObserver;

import java.util.List;

public class ActivityManagerModule extends ClientModule<IActivityManagerModule> {
    /**
     * volatile makes the double-checked locking in get() sound: a thread that sees a non-null
     * value also sees a fully constructed instance.
     */
    private static volatile ActivityManagerModule sSelf;

    /**
     * The fast path reads sSelf without locking once it is set. The second null check inside the
     * lock stops two threads that both saw null from each building an instance.
     */
    public static ActivityManagerModule get() {
        if (sSelf != null) return sSelf;
        synchronized (ActivityManagerModule.class) {
            if (sSelf == null) sSelf = new ActivityManagerModule();
        }
        return sSelf;
    }

    private ActivityManagerModule() {
        super("activity");
    }

    /**
     * Turns the raw binder into the typed interface with the generated AIDL Stub.asInterface. That
     * returns the local object when the binder lives in this process and a proxy otherwise.
     */
    @Override
    protected IActivityManagerModule asInterfaceLocked(IBinder binder) {
        return IActivityManagerModule.Stub.asInterface(binder);
    }

    /**
     * Unlike most calls here there is no version check. The result is false both when the remote
     * side refuses and when the module is absent or the call throws.
     */
    public boolean forceStopPackageAsUser(String packageName, int userId) {
        if (mModule == null) {
            logError("forceStopPackageAsUser", "service not available!", null);
            return false;
        }
        try {
            return mModule.forceStopPackageAsUser(packageName, userId);
        } catch (RemoteException e) {
            logError("forceStopPackageAsUser", null, e);
            return false;
        }
    }

    /**
     * The remote side packs the task list into a Bundle under the key "running-task-list". A null
     * Bundle, a missing module or a RemoteException all give null.
     */
    public List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        if (mModule == null) {
            logError("forceStopPackageAsUser", "service not available!", null);
            return null;
        }
        try {
            Bundle data = mModule.getRunningTasks(maxNum);
            if (data == null) return null;
            // The Bundle needs a class loader that can resolve RunningTaskInfo before
            // getParcelableArrayList unparcels the entries.
            data.setClassLoader(ActivityManager.RunningTaskInfo.class.getClassLoader());
            return data.getParcelableArrayList("running-task-list");
        } catch (RemoteException e) {
            logError("forceStopPackageAsUser", null, e);
            return null;
        }
    }

    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        if (mModule == null) {
            logError("getRunningAppProcesses", "service not available!", null);
            return null;
        }
        // Below module version 151 this returns null, the same result as a missing module.
        if (!checkModuleVersion("getRunningAppProcesses", 151)) return null;
        try {
            return mModule.getRunningAppProcesses();
        } catch (RemoteException e) {
            logError("getRunningAppProcesses", null, e);
            return null;
        }
    }

    /**
     * Registers with the fixed activityFlags value 5.
     */
    public boolean registerProcessObserver(ProcessObserver observer) {
        return registerProcessObserver(observer, 5);
    }

    /**
     * setupAgain re-attaches the observer to its stub first, so an observer detached by an earlier
     * unregister or failed register can be registered again.
     */
    public boolean registerProcessObserver(ProcessObserver observer, int activityFlags) {
        if (mModule == null) {
            logError("registerProcessObserver", "service not available!", null);
            return false;
        }
        try {
            observer.setupAgain();
            // The client version picks the remote method. For example, version 17 or above uses
            // registerProcessObserver2 with activityFlags, while version 16 uses the one-argument
            // call and activityFlags is not sent.
            if (MagicShellClient.get().getVersion() >= 17) {
                return mModule.registerProcessObserver2(observer.getBinder(), activityFlags);
            } else {
                return mModule.registerProcessObserver(observer.getBinder());
            }
        } catch (RemoteException e) {
            logError("forceStopPackageAsUser", null, e);
            // Detaching the stub on failure makes any callback that still arrives a no-op.
            observer.destroy();
            return false;
        }
    }

    /**
     * The stub is detached before the remote call, so events arriving meanwhile are dropped even
     * if the remote unregister then throws. Detaching is not undone on failure.
     */
    public boolean unregisterProcessObserver(ProcessObserver observer) {
        if (mModule == null) {
            logError("unregisterProcessObserver", "service not available!", null);
            return false;
        }
        try {
            observer.destroy();
            return mModule.unregisterProcessObserver(observer.getBinder());
        } catch (RemoteException e) {
            logError("unregisterProcessObserver", null, e);
            return false;
        }
    }

    /**
     * Needs module version 9. The observer is dereferenced, so it must be non-null. When the
     * version is rejected, the observer is returned untouched without being set up.
     */
    public boolean clearApplicationUserData(String packageName, PackageManagerModule.PackageDataObserver observer,
                                            int userId) {
        if (mModule == null) {
            logError("clearApplicationUserData", "service not available!", null);
            return false;
        }
        if (!checkModuleVersion("clearApplicationUserData", 9)) return false;
        try {
            observer.setupAgain();
            return mModule.clearApplicationUserData(packageName, observer.getBinder(), userId);
        } catch (RemoteException e) {
            logError("clearApplicationUserData", null, e);
            observer.destroy();
            return false;
        }
    }

    /**
     * Needs module version 11 and returns null otherwise.
     */
    public Configuration getConfiguration() {
        if (mModule == null) {
            logError("getConfiguration", "service not available!", null);
            return null;
        }
        if (!checkModuleVersion("getConfiguration", 11)) return null;
        try {
            return mModule.getConfiguration();
        } catch (RemoteException e) {
            logError("getConfiguration", null, e);
            return null;
        }
    }

    /**
     * Needs module version 33, while updatePersistentConfiguration below needs only 11.
     */
    public boolean updateConfiguration(Configuration config) {
        if (mModule == null) {
            logError("updateConfiguration", "service not available!", null);
            return false;
        }
        if (!checkModuleVersion("updateConfiguration", 33)) return false;
        try {
            return mModule.updateConfiguration(config);
        } catch (RemoteException e) {
            logError("updatePersistentConfiguration", null, e);
            return false;
        }
    }

    public boolean updatePersistentConfiguration(Configuration config) {
        if (mModule == null) {
            logError("updatePersistentConfiguration", "service not available!", null);
            return false;
        }
        if (!checkModuleVersion("updatePersistentConfiguration", 11)) return false;
        try {
            return mModule.updatePersistentConfiguration(config);
        } catch (RemoteException e) {
            logError("updatePersistentConfiguration", null, e);
            return false;
        }
    }

    /**
     * Needs module version 115. flags are passed through unchanged.
     */
    public boolean keyguardGoingAway(int flags) {
        if (mModule == null) {
            logError("keyguardGoingAway", "service not available!", null);
            return false;
        }
        if (!checkModuleVersion("keyguardGoingAway", 115)) return false;
        try {
            return mModule.keyguardGoingAway(flags);
        } catch (RemoteException e) {
            logError("keyguardGoingAway", null, e);
            return false;
        }
    }

    /**
     * Sends an unordered, non-sticky broadcast with no result receiver, no required permissions
     * and userId 0. It returns true only for status 0, so a local -1 and any non-zero remote
     * status both give false.
     */
    public boolean sendBroadcast(Intent intent) {
        int result = broadcastCommon(intent, null, null, 0, null, null,
                null, 0, null, false, false, 0);
        return result == 0;
    }

    /**
     * Shared path for broadcasts. It returns -1 for a missing module, a module version below 44 or
     * a RemoteException, and otherwise returns the remote int status unchanged. The first argument
     * to broadcastIntent is always null.
     */
    private int broadcastCommon(Intent intent, String resolvedType, IIntentReceiver resultTo, int resultCode,
                                String resultData, Bundle resultExtras, String[] requiredPermissions,
                                int appOp, Bundle options, boolean serialized, boolean sticky, int userId) {
        if (mModule == null) {
            logError("broadcastCommon", "service not available!", null);
            return -1;
        }
        if (!checkModuleVersion("broadcastCommon", 44))
            return -1;
        try {
            return mModule.broadcastIntent(null, intent, resolvedType, resultTo, resultCode, resultData, resultExtras,
                    requiredPermissions, appOp, options, serialized, sticky, userId);
        } catch (RemoteException e) {
            logError("broadcastCommon", null, e);
            return -1;
        }
    }

    /**
     * Subclasses override the three no-op callbacks. The remote side holds only the inner Stub
     * from getBinder. The Stub keeps a reference back to this object that destroy clears and
     * setupAgain restores, so one observer can go through repeated register/unregister cycles.
     */
    public static class ProcessObserver implements RemoteCallback {
        private final Stub mStub;

        public IProcessObserver getBinder() {
            return mStub;
        }

        public ProcessObserver() {
            // Captures the loop of the constructing thread, so callbacks later run there rather
            // than on the delivering binder thread.
            this(MessageLoop.current());
        }

        /**
         * A null callerLoop makes the Stub call the observer directly on the thread that delivers
         * the remote event.
         */
        public ProcessObserver(MessageLoop callerLoop) {
            mStub = new Stub(this, callerLoop);
        }

        @Override public void destroy() {
            mStub.destory();
        }

        @Override public void setupAgain() {
            mStub.setupAgain(this);
        }

        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
        }

        public void onProcessStateChanged(int pid, int uid, int procState) {
        }

        public void onProcessDied(int pid, int uid) {
        }

        /**
         * mObserver is guarded by the Stub's monitor. Each callback copies it under the lock and
         * calls it outside the lock, so user code never runs while the lock is held. A task
         * already posted keeps the observer captured at post time and still runs after destroy.
         */
        private static final class Stub extends IProcessObserver.Stub {
            private ProcessObserver mObserver;
            private final MessageLoop mCallerLoop;

            public Stub(ProcessObserver observer, MessageLoop callerLoop) {
                mObserver = observer;
                mCallerLoop = callerLoop;
            }

            private synchronized void setupAgain(ProcessObserver observer) {
                mObserver = observer;
            }

            private synchronized void destory() {
                mObserver = null;
            }

            @Override public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities)
                    throws RemoteException {
                ProcessObserver observer;
                synchronized (this) {
                    observer = mObserver;
                }
                // A null observer means destroy ran, so the event is dropped.
                if (observer == null) return;
                if (mCallerLoop == null) {
                    observer.onForegroundActivitiesChanged(pid, uid, foregroundActivities);
                } else {
                    // The primitive arguments are boxed into a closure that pairs the static
                    // dispatcher with the observer. The loop runs it later on its own thread.
                    mCallerLoop.postTask(Earl.bind(onForegroundActivitiesChanged, observer, pid, uid,
                            foregroundActivities));
                }
            }

            @Override public void onProcessStateChanged(int pid, int uid, int procState) throws RemoteException {
                ProcessObserver observer;
                synchronized (this) {
                    observer = mObserver;
                }
                if (observer == null) return;
                if (mCallerLoop == null) {
                    observer.onProcessStateChanged(pid, uid, procState);
                } else {
                    mCallerLoop.postTask(Earl.bind(onProcessStateChanged, observer, pid, uid, procState));
                }
            }

            @Override public void onProcessDied(int pid, int uid) throws RemoteException {
                ProcessObserver observer;
                synchronized (this) {
                    observer = mObserver;
                }
                if (observer == null) return;
                if (mCallerLoop == null) {
                    observer.onProcessDied(pid, uid);
                } else {
                    mCallerLoop.postTask(Earl.bind(onProcessDied, observer, pid, uid));
                }
            }
        }

        /**
         * The dispatcher unpacks Params3 in the order given to Earl.bind (pid, uid, flag) and
         * calls the matching method on the bound observer.
         */
        public static final Method3_0<ProcessObserver, Void, Integer, Integer, Boolean>
                onForegroundActivitiesChanged = new Method3_0<ProcessObserver, Void, Integer, Integer, Boolean>
                (ProcessObserver.class, "onForegroundActivitiesChanged") {
            @Override public Void run(ProcessObserver arg, Params3<Integer, Integer, Boolean> params) {
                arg.onForegroundActivitiesChanged(params.p1, params.p2, params.p3);
                return null;
            }
        };

        /**
         * Same pattern for process state changes, with procState as p3.
         */
        public static final Method3_0<ProcessObserver, Void, Integer, Integer, Integer>
                onProcessStateChanged = new Method3_0<ProcessObserver, Void, Integer, Integer, Integer>
                (ProcessObserver.class, "onProcessStateChanged") {
            @Override public Void run(ProcessObserver arg, Params3<Integer, Integer, Integer> params) {
                arg.onProcessStateChanged(params.p1, params.p2, params.p3);
                return null;
            }
        };

        /**
         * Two-argument variant for process death, unpacking pid as p1 and uid as p2.
         */
        public static final Method2_0<ProcessObserver, Void, Integer, Integer>
                onProcessDied = new Method2_0<ProcessObserver, Void, Integer, Integer>
                (ProcessObserver.class, "onProcessDied") {
            @Override public Void run(ProcessObserver arg, Params2<Integer, Integer> params) {
                arg.onProcessDied(params.p1, params.p2);
                return null;
            }
        };
    }
}
