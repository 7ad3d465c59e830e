package ashy.earl.magicshell.clientapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;

import ashy.earl.common.closure.Earl;
import ashy.earl.common.closure.Method1_0;
import ashy.earl.common.closure.Method2_0;
import ashy.earl.common.closure.Method3_0;
import ashy.earl.common.closure.Method4_0;
import ashy.earl.common.closure.Params1;
import ashy.earl.common.closure.Params2;
import ashy.earl.common.closure.Params3;
import ashy.earl.common.closure.Params4;
import ashy.earl.common.task.MessageLoop;
import ashy.earl.common.util.L;
import ashy.earl.magicshell.IMagicShellService;
import ashy.earl.magicshell.module.IPackageDataObserver;
import ashy.earl.magicshell.module.IPackageDeleteObserver;
import ashy.earl.magicshell.module.IPackageInstallObserver;
import ashy.earl.magicshell.module.IPackageManagerModule;
import ashy.earl.magicshell.module.IPackageStatsObserver;
import ashy.earl.magicshell.module.IPackageVerifyObserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Client API to hidden {@link android.content.pm.PackageManager PackageManager} functions, served
 * by the magic shell service.
 *
 * <p>
 * To get a instance of {@link PackageManagerModule}, use {@link #get()}.
 *
 * {@link PackageDeleteObserver} is used with {@link #deletePackage(String, PackageDeleteObserver, int, int)}.
 * {@link PackageInstallObserver} is used with {@link #installPackage(Uri, PackageInstallObserver, int, String, int)}.
 */
public class PackageManagerModule extends ClientModule<IPackageManagerModule> {

    private static volatile PackageManagerModule sSelf;
    private final VerifyObserver mObserver;

    // ====================
    // ==== Common API ====
    // ====================

    private PackageManagerModule() {
        super("package", false);

        // onServiceChangeLocked dereferences mObserver, so it is created before the module is
        // handed to the client below.
        this.mObserver = new VerifyObserver();

        // register this module class here
        MagicShellClient.get().registerModule(this);
    }

    /**
     * Get an instance of {@link PackageManagerModule}.
     *
     * @return The instance.
     */
    public static PackageManagerModule get() {
        // Fast path without locking once the instance exists. The check is repeated under the
        // class lock so that only one instance is built and registered with the client.
        if (sSelf != null) {
            return sSelf;
        }

        synchronized (PackageManagerModule.class) {
            if (sSelf == null) {
                sSelf = new PackageManagerModule();
            }
        }

        return sSelf;
    }

    @Override
    protected IPackageManagerModule asInterfaceLocked(IBinder binder) {
        return IPackageManagerModule.Stub.asInterface(binder);
    }

    @Override
    protected void onServiceChangeLocked(IMagicShellService service) {
        // A lost service drops the verify stub. A new service gets the current observer registered
        // again, and onEnable reports the outcome.
        if (service == null) {
            this.mObserver.magicshellGone();
        } else {
            this.mObserver.updateStub();
        }
    }

    // ====================
    // ==== Hidden API ====
    // ====================

    public boolean grantRuntimePermission(String packageName, String permissionName,
            int userId) {
        // The field is read once into a local, so a concurrent service change cannot null it
        // between the check and the call. A false result can mean the service is missing, the
        // remote call failed, or the service answered false.
        final IPackageManagerModule mModule = this.mModule;
        if (mModule == null) {
            logError("grantRuntimePermission", "service not available!", null);
            return false;
        }

        try {
            return mModule.grantRuntimePermission(packageName, permissionName, userId);
        } catch (RemoteException e) {
            logError("grantRuntimePermission", null, e);
            return false;
        }
    }

    public boolean revokeRuntimePermission(String packageName, String permissionName,
            int userId) {
        final IPackageManagerModule mModule = this.mModule;
        if (mModule == null) {
            logError("revokeRuntimePermission", "service not available!", null);
            return false;
        }

        try {
            return mModule.revokeRuntimePermission(packageName, permissionName, userId);
        } catch (RemoteException e) {
            logError("revokeRuntimePermission", null, e);
            return false;
        }
    }

    /**
     * Install a package from a file:// uri.
     *
     * @param packageURI the file:// uri of the package.
     * @param observer the callback to get notified about the installation.
     * @param flags installation flags.
     * @param installerPackageName Optional package name of the application that is performing the
     *                             installation.
     * @return true if the API call is dispatched.
     */
    public boolean installPackage(Uri packageURI, PackageInstallObserver observer,
            int flags, String installerPackageName, int userId) {
        return installCommon(packageURI, observer, flags, installerPackageName, userId);
    }

    private boolean installCommon(Uri packageURI, PackageInstallObserver observer,
            int flags, String installerPackageName, int userId) {
        if (!ContentResolver.SCHEME_FILE.equals(packageURI.getScheme())) {
            throw new UnsupportedOperationException(
                    "Only file:// URIs are supported: " + packageURI);
        }

        final String originalPath = (packageURI.getPath() != null) ? packageURI.getPath() : "";
        if (TextUtils.isEmpty(originalPath)) {
            throw new UnsupportedOperationException(
                    "Only file:// URIs are supported: " + packageURI);
        }

        IPackageManagerModule mModule = this.mModule;
        if (mModule == null) {
            logError("installCommon", "service not available!", null);
            return false;
        }

        try {
            // setupAgain re-attaches an observer detached by an earlier one-shot result. This lets
            // the same observer be passed to several calls. On RemoteException it is detached
            // again, so a late callback is dropped.
            observer.setupAgain();

            // old systems and old services read the file by path, so it has to be accessible
            if (Build.VERSION.SDK_INT < 28 && MagicShellClient.get().getVersion() < 35) {
                File ogiginalFile = new File(originalPath);
                if (!ogiginalFile.setReadable(true, false)) {
                    L.d("ShellClient", "%s - installPackage error - setReadable failed",
                            "package");
                }
                // The walk starts from the file's directory. For "/data/local/tmp/a.apk" it sets
                // execute on tmp, local, data, then "/".
                configDirAccess(ogiginalFile.getParentFile());

                return mModule.installPackage(originalPath, observer.getBinder(), flags,
                        installerPackageName, null, userId);
            }

            ParcelFileDescriptor logFd = null;
            try {
                logFd = ParcelFileDescriptor.open(new File(originalPath),
                        ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            // On success the return value is the service's answer. The result itself arrives later
            // through the observer.
            try {
                return mModule.installPackage2(logFd, observer.getBinder(), flags,
                        installerPackageName, null, userId);
            } finally {
                try {
                    logFd.close();
                } catch (IOException ignored) {
                }
            }
        } catch (RemoteException e) {
            logError("installCommon", null, e);
            observer.destroy();
            return false;
        }
    }

    /**
     * Walks up to the root, setting execute for everyone on each directory. It stops at the first
     * directory where that fails, leaving that directory and all above it unchanged. A null
     * directory ends the walk.
     */
    private static void configDirAccess(File currDir) {
        if (currDir == null) return;

        if (!currDir.setExecutable(true, false)) {
            L.d("ShellClient",
                    "%s - installPackage can't set x: %s",
                    "package", currDir);
            return;
        }

        configDirAccess(currDir.getParentFile());
    }

    /**
     * Attempts to delete a package. The result will be posted back to the given observer.
     *
     * @param packageName The name of the package to delete
     * @param observer An observer callback to get notified when the package deletion is complete.
     *                 @See PackageDeleteObserver#onPackageDeleted.
     * @param flags     deletion flags.
     * @return true if the API call is dispatched.
     */
    public boolean deletePackage(String packageName, PackageDeleteObserver observer, int flags,
            int userId) {
        IPackageManagerModule mModule = this.mModule;
        if (mModule == null) {
            logError("deletePackage", "service not available!", null);
            return false;
        }

        try {
            // Re-attach before dispatch, so a result arriving immediately is not dropped.
            observer.setupAgain();
            return mModule.deletePackage(packageName, observer.getBinder(), flags, userId);
        } catch (RemoteException e) {
            logError("deletePackage", null, e);
            observer.destroy();
            return false;
        }
    }

    /**
     * Clear the user data directory of an application.
     *
     * @param packageName The name of the package
     * @param observer An observer callback to get notified when the operation is complete.
     *                 @See PackageDataObserver#onRemoveCompleted.
     * @return true if the API call is dispatched.
     */
    public boolean clearApplicationUserData(String packageName, PackageDataObserver observer,
            int userId) {
        IPackageManagerModule mModule = this.mModule;
        if (mModule == null) {
            logError("clearApplicationUserData", "service not available!", null);
            return false;
        }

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
     * Replaces the preferred activity for the given filter.
     *
     * @param filter The set of {@link IntentFilter} to set.
     * @param match The corresponding "match" parameter for each filter.
     * @param set A list of all of the components that should be the preferred set for the filters.
     * @param activity The {@link ComponentName} of the activity to use for the filters.
     * @return the result of the call, false if the service is not available or failed.
     */
    public boolean replacePreferredActivity(IntentFilter filter, int match,
            ComponentName[] set, ComponentName activity, int userId) {
        IPackageManagerModule mModule = this.mModule;
        if (mModule == null) {
            logError("replacePreferredActivity", "service not available!", null);
            return false;
        }

        try {
            return mModule.replacePreferredActivity(filter, match, set, activity, userId);
        } catch (RemoteException e) {
            logError("replacePreferredActivity", null, e);
            return false;
        }
    }

    /**
     * Adds a preferred activity for the given filter.
     *
     * @param filter The set of {@link IntentFilter} to set.
     * @param match The corresponding "match" parameter for each filter.
     * @param set A list of all of the components that should be the preferred set for the filters.
     * @param activity The {@link ComponentName} of the activity to use for the filters.
     * @return the result of the call, false if the service is not available or failed.
     */
    public boolean addPreferredActivity(IntentFilter filter, int match,
            ComponentName[] set, ComponentName activity, int userId) {
        IPackageManagerModule mModule = this.mModule;
        if (mModule == null) {
            logError("addPreferredActivity", "service not available!", null);
            return false;
        }

        try {
            return mModule.addPreferredActivity(filter, match, set, activity, userId);
        } catch (RemoteException e) {
            logError("addPreferredActivity", null, e);
            return false;
        }
    }

    /**
     * Block or unblock uninstalling the given package for a user.
     */
    public boolean setBlockUninstallForUser(String packageName, boolean blockUninstall,
            int userId) {
        IPackageManagerModule mModule = this.mModule;
        if (mModule == null) {
            logError("setBlockUninstallForUser", "service not available!", null);
            return false;
        }

        try {
            return mModule.setBlockUninstallForUser(packageName, blockUninstall, userId);
        } catch (RemoteException e) {
            logError("setBlockUninstallForUser", null, e);
            return false;
        }
    }

    /**
     * Whether uninstalling the given package is blocked for a user.
     */
    public boolean getBlockUninstallForUser(String packageName, int userId) {
        IPackageManagerModule mModule = this.mModule;
        if (mModule == null) {
            logError("getBlockUninstallForUser", "service not available!", null);
            return false;
        }

        try {
            return mModule.getBlockUninstallForUser(packageName, userId);
        } catch (RemoteException e) {
            logError("getBlockUninstallForUser", null, e);
            return false;
        }
    }

    /**
     * Enable or disable the given package.
     *
     * @param packageName component name of the package to enable or disable.
     * @param newState see {@link PackageManager#COMPONENT_ENABLED_STATE_ENABLED} and
     *                 {@link PackageManager#COMPONENT_ENABLED_STATE_DISABLED}.
     * @param flags possible values: {@link PackageManager#DONT_KILL_APP}.
     * @param callingPackage The package make the call.
     * @return the result of the call, false if the service is not available or failed.
     */
    public boolean setApplicationEnabledSetting(String packageName,
            int newState, int flags, int userId, String callingPackage) {
        IPackageManagerModule mModule = this.mModule;
        if (mModule == null) {
            logError("setApplicationEnabledSetting", "service not available!", null);
            return false;
        }

        try {
            return mModule.setApplicationEnabledSetting(packageName, newState, flags, userId,
                    callingPackage);
        } catch (RemoteException e) {
            logError("setApplicationEnabledSetting", null, e);
            return false;
        }
    }

    /**
     * Return the enabled setting for an application.
     *
     * @param packageName component name of the package to query
     * @return the raw enabled state, as documented in {@link PackageManager}, or -1 if the service
     *         is not available or the call failed.
     */
    public int getApplicationEnabledSetting(String packageName, int userId) {
        // -1 is the failure value here. Callers must check for it before comparing against
        // PackageManager states.
        IPackageManagerModule mModule = this.mModule;
        if (mModule == null) {
            logError("getApplicationEnabledSetting", "service not available!", null);
            return -1;
        }

        try {
            return mModule.getApplicationEnabledSetting(packageName, userId);
        } catch (RemoteException e) {
            logError("getApplicationEnabledSetting", null, e);
            return -1;
        }
    }

    /**
     * Enable or disable the given component.
     *
     * @param componentName component name of the activity or service to enable or disable.
     * @param newState see {@link PackageManager#COMPONENT_ENABLED_STATE_ENABLED} and
     *                 {@link PackageManager#COMPONENT_ENABLED_STATE_DISABLED}.
     * @param flags possible values: {@link PackageManager#DONT_KILL_APP}.
     * @return the result of the call, false if the service is not available or failed.
     */
    public boolean setComponentEnabledSetting(ComponentName componentName, int newState,
            int flags, int userId) {
        IPackageManagerModule mModule = this.mModule;
        if (mModule == null) {
            logError("setComponentEnabledSetting", "service not available!", null);
            return false;
        }

        try {
            return mModule.setComponentEnabledSetting(componentName, newState, flags, userId);
        } catch (RemoteException e) {
            logError("setComponentEnabledSetting", null, e);
            return false;
        }
    }

    /**
     * Return the enabled setting for a package component (activity, receiver, service, provider).
     *
     * @return the enabled state of the component, as documented in {@link PackageManager}, or -1
     *         if the service is not available or the call failed.
     */
    public int getComponentEnabledSetting(ComponentName componentName, int userId) {
        IPackageManagerModule mModule = this.mModule;
        if (mModule == null) {
            logError("getComponentEnabledSetting", "service not available!", null);
            return -1;
        }

        try {
            return mModule.getComponentEnabledSetting(componentName, userId);
        } catch (RemoteException e) {
            logError("getComponentEnabledSetting", null, e);
            return -1;
        }
    }

    ////////////////////////////////////////////////////////////////////////

    /** Set the given activity of this app as the preferred home activity for user 0. */
    public boolean helperSetDefaultHome(Context context,
            Class<? extends Activity> launcher) {
        // Returns false, without touching the service, for null arguments or when the given
        // activity is not among the resolved home activities.
        if (context == null || launcher == null) {
            return false;
        }

        final PackageManager packageManager = context.getPackageManager();
        final Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> candidates
                = packageManager.queryIntentActivities(launcherIntent, 0);

        ComponentName launcherComponent = null;
        ComponentName[] componentNames = null;
        if (candidates != null) {
            final String selfPackage = context.getPackageName();
            int i = 0;
            // Every resolved home activity goes into the preferred set, not just this app's one.
            // The set has one entry per candidate.
            componentNames = new ComponentName[candidates.size()];
            for (ResolveInfo resolveInfo : candidates) {
                componentNames[i++] = new ComponentName(resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name);
                if (selfPackage.equals(resolveInfo.activityInfo.packageName) &&
                        resolveInfo.activityInfo.name.equals(launcher.getName())) {
                    // i was already advanced, so i - 1 is the entry just written for this
                    // candidate.
                    launcherComponent = componentNames[i - 1];
                }
            }
        }

        if (componentNames != null && launcherComponent != null) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
            intentFilter.addCategory(Intent.CATEGORY_HOME);
            // CATEGORY_DEFAULT is added to the filter even though the query intent above lacks it.
            // The preference is always stored for user 0.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            return this.replacePreferredActivity(intentFilter,
                    IntentFilter.MATCH_CATEGORY_EMPTY, componentNames,
                    launcherComponent, 0);
        }

        return false;
    }

    public boolean getPackageSizeInfo(String packageName, int userId,
            PackageStatsObserver observer) {
        // A null observer throws before the service is even checked.
        if (observer == null) {
            throw new IllegalArgumentException("observer must not be null!");
        }

        final IPackageManagerModule mModule = this.mModule;
        if (mModule == null) {
            logError("getPackageSizeInfo", "service not available!", null);
            return false;
        }

        // Proceeds only when the module passes the check for minimum version 78. Otherwise false
        // is returned and the observer is left untouched.
        if (!checkModuleVersion("getPackageSizeInfo", 78)) {
            return false;
        }

        try {
            // Re-attached before the call, for the same reason as in deletePackage.
            observer.setupAgain();
            return mModule.getPackageSizeInfo(packageName, userId, observer.getBinder());
        } catch (RemoteException e) {
            logError("getPackageSizeInfo", null, e);
            observer.destroy();
            return false;
        }
    }

    /**
     * Returns null when the service is missing, too old for version 149, or the remote call fails.
     * The query always runs for the calling process's user.
     */
    public PackageInfo getPackageInfo(String packageName, long flags) {
        final IPackageManagerModule mModule = this.mModule;
        if (mModule == null) {
            logError("getPackageInfo", "service not available!", null);
            return null;
        }

        if (!checkModuleVersion("getPackageInfo", 149)) {
            return null;
        }

        try {
            return mModule.getPackageInfo(packageName, flags, UserHandle.myUserId());
        } catch (RemoteException e) {
            logError("getPackageInfo", null, e);
            return null;
        }
    }

    /**
     * Get the size information of a package for the current user.
     *
     * <p>
     * The result is delivered to
     * {@link PackageStatsObserver#onGetStatsCompleted(PackageStats, boolean)}.
     * </p>
     *
     * @param packageName The package name.
     * @param observer Get package stats callback.
     * @return true if the API call is dispatched.
     */
    public boolean getPackageSizeInfo(String packageName, PackageStatsObserver observer) {
        // Uses the calling process's user id.
        return getPackageSizeInfo(packageName, UserHandle.myUserId(), observer);
    }

    /**
     * @return  true if the app is currently hidden.
     */
    public boolean getApplicationHiddenSetting(String packageName, int userId) {
        IPackageManagerModule mModule = this.mModule;
        if (mModule == null) {
            logError("getApplicationHiddenSetting", "service not available!", null);
            return false;
        }

        // Needs module version 57. An older module yields false, which cannot be told apart from
        // "not hidden".
        if (!checkModuleVersion("getApplicationHiddenSetting", 57)) {
            return false;
        }

        try {
            return mModule.getApplicationHiddenSetting(packageName, userId);
        } catch (RemoteException e) {
            logError("getApplicationHiddenSetting", null, e);
            return false;
        }
    }

    /**
     * Hide or unhide an application for a user.
     *
     * @param packageName The name of the package to hide or unhide.
     * @param hide Whether to hide or unhide the app.
     * @return the result of the call, false if the service is not available or failed.
     */
    public boolean setApplicationHiddenSetting(String packageName, boolean hide,
            int userId) {
        IPackageManagerModule mModule = this.mModule;
        if (mModule == null) {
            logError("setApplicationHiddenSetting", "service not available!", null);
            return false;
        }

        if (!checkModuleVersion("setApplicationHiddenSetting", 57)) {
            return false;
        }

        try {
            return mModule.setApplicationHiddenSetting(packageName, hide, userId);
        } catch (RemoteException e) {
            logError("setApplicationHiddenSetting", null, e);
            return false;
        }
    }

    /**
     * Register a package verify callback to the system.
     *
     * <p>
     * All callback will be dispatched on the main thread.
     * </p>
     *
     * @param observer callback.
     * @return true if the observer is already set and enable.
     */
    public boolean setVerifyObserver(PackageVerifyObserver observer) {
        // Callbacks go to the main looper.
        return this.setVerifyObserver(observer, null);
    }

    /**
     * Set a package verify callback observer, which will call from the given Looper.
     *
     * <p>
     * After calling the API, go the callback method {@link PackageVerifyObserver#onEnable(boolean)}
     * to see whether the observer is enable or not.
     * </p>
     *
     * @param observer callback.
     * @param looper where the callback will be called on. null will be used as Looper.getMainLooper().
     * @return true if the observer is already set and enable.
     */
    public boolean setVerifyObserver(PackageVerifyObserver observer,
            Looper looper) {
        this.mObserver.setObserver(observer, looper);
        // This value is current only when the call is made on the observer's looper. From any
        // other thread, enableChanged posts the update, so the value returned is still the
        // previous state. onEnable reports the real outcome later.
        return this.mObserver.mEnable;
    }

    /**
     * Report the verification result of a pending install.
     *
     * @return the result of the call, false if the service is not available or failed.
     * @see #setVerifyObserver(PackageVerifyObserver, Looper)
     */
    public boolean verifyPendingInstall(int id, int verificationCode) {
        final IPackageManagerModule mModule = this.mModule;
        if (mModule == null) {
            logError("verifyPendingInstall", "service not available!", null);
            return false;
        }

        // Verification needs module version 114, the same minimum updateStub requires when it
        // registers the verify observer.
        if (!checkModuleVersion("verifyPendingInstall", 114)) {
            return false;
        }

        try {
            return mModule.verifyPendingInstall(id, verificationCode);
        } catch (RemoteException e) {
            logError("verifyPendingInstall", null, e);
            return false;
        }
    }

    /**
     * Extend timeout for verifying the package.
     *
     * @param id verification ID.
     * @param verificationCodeAtTimeout The verification code will be used for if the request
     *                                  time is out. {@link android.content.pm.PackageManager#VERIFICATION_ALLOW}
     *                                  {@link android.content.pm.PackageManager#VERIFICATION_REJECT}.
     * @param millisecondsToDelay The extended time.
     * @return the result of the call, false if the service is not available or failed.
     * @see #verifyPendingInstall(int, int)
     */
    public boolean extendVerificationTimeout(int id, int verificationCodeAtTimeout,
            long millisecondsToDelay) {
        final IPackageManagerModule mModule = this.mModule;
        if (mModule == null) {
            logError("extendVerificationTimeout", "service not available!", null);
            return false;
        }

        if (!checkModuleVersion("extendVerificationTimeout", 114)) {
            return false;
        }

        try {
            return mModule.extendVerificationTimeout(id, verificationCodeAtTimeout, millisecondsToDelay);
        } catch (RemoteException e) {
            logError("extendVerificationTimeout", null, e);
            return false;
        }
    }

    // ==============================================
    // ==== classes, interfaces and inner classes ===
    // ==============================================

    public static interface PackageVerifyObserver {

        public void onEnable(boolean enable);

        public void onVerify(Intent intent);
    }

    /**
     * A stats observer stays attached after a result. It is detached only by destroy, or
     * re-attached by setupAgain.
     */
    public static class PackageStatsObserver implements RemoteCallback {

        public PackageStatsObserver() {
            // The loop current at construction time is captured. Callbacks are posted to the
            // thread that created the observer, not the one that started the call.
            this.mStub = new Stub(this, MessageLoop.current());
        }

        public PackageStatsObserver(MessageLoop callerLoop) {
            this.mStub = new Stub(this, callerLoop);
        }

        public IPackageStatsObserver getBinder() {
            return this.mStub;
        }

        @Override
        public void destroy() {
            this.mStub.destroy();
        }

        @Override
        public void setupAgain() {
            this.mStub.setupAgain(this);
        }

        /**
         * The callback will be async.
         *
         * <p>
         * To run it on a given thread, pass the task queue to
         * {@link #PackageStatsObserver(MessageLoop)}.
         * </p>
         */
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {

        }

        /**
         * Adapter used to post the callback to the caller's loop. The boxed Boolean is unboxed
         * back into the primitive argument.
         */
        public static final Method2_0<PackageStatsObserver, Void, PackageStats, Boolean>
                onGetStatsCompleted = new Method2_0<PackageStatsObserver, Void, PackageStats, Boolean>(
                        PackageStatsObserver.class, "onGetStatsCompleted") {
                    @Override
                    public Void run(PackageStatsObserver object, Params2<PackageStats, Boolean> args) {
                        object.onGetStatsCompleted(args.p1, args.p2);
                        return null;
                    }
                };

        private final Stub mStub;

        private static final class Stub extends IPackageStatsObserver.Stub {

            private PackageStatsObserver mObserver;
            private final MessageLoop mCallerLoop;

            public Stub(PackageStatsObserver observer, MessageLoop callerLoop) {
                this.mObserver = observer;
                this.mCallerLoop = callerLoop;
            }

            private synchronized void destroy() {
                this.mObserver = null;
            }

            private synchronized void setupAgain(PackageStatsObserver observer) {
                this.mObserver = observer;
            }

            @Override
            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                    throws RemoteException {
                PackageStatsObserver observer;
                // The observer is read under the lock, but the callback runs outside it. User code
                // therefore never holds the stub's monitor. A destroy racing with this may still
                // let one already-read callback through.
                synchronized (this) {
                    observer = this.mObserver;
                }

                if (observer == null) {
                    return;
                }

                final MessageLoop callerLoop = this.mCallerLoop;
                // With no loop, the callback runs directly on the thread that delivered the binder
                // call. Otherwise it is posted through the static Method adapter below.
                if (callerLoop == null) {
                    observer.onGetStatsCompleted(pStats, succeeded);
                } else {
                    callerLoop.postTask(Earl.bind(onGetStatsCompleted, observer, pStats, succeeded));
                }
            }
        }
    }

    /**
     * A data observer is not one-shot either. Every onRemoveCompleted is delivered while it is
     * attached.
     */
    public static class PackageDataObserver implements RemoteCallback {

        public PackageDataObserver() {
            this.mStub = new Stub(this, MessageLoop.current());
        }

        public PackageDataObserver(MessageLoop callerLoop) {
            this.mStub = new Stub(this, callerLoop);
        }

        public IPackageDataObserver getBinder() {
            return this.mStub;
        }

        @Override
        public void destroy() {
            this.mStub.destroy();
        }

        @Override
        public void setupAgain() {
            this.mStub.setupAgain(this);
        }

        /**
         * The callback will be async.
         *
         * <p>
         * To run it on a given thread, pass the task queue to
         * {@link #PackageDataObserver(MessageLoop)}.
         * </p>
         */
        public void onRemoveCompleted(String packageName, boolean succeeded) {

        }

        public static final Method2_0<PackageDataObserver, Void, String, Boolean> onRemoveCompleted =
                new Method2_0<PackageDataObserver, Void, String, Boolean>(
                        PackageDataObserver.class, "onRemoveCompleted") {
                    @Override
                    public Void run(PackageDataObserver object, Params2<String, Boolean> args) {
                        object.onRemoveCompleted(args.p1, args.p2);
                        return null;
                    }
                };

        private final Stub mStub;

        private static final class Stub extends IPackageDataObserver.Stub {

            private PackageDataObserver mObserver;
            private final MessageLoop mCallerLoop;

            public Stub(PackageDataObserver observer, MessageLoop callerLoop) {
                this.mObserver = observer;
                this.mCallerLoop = callerLoop;
            }

            private synchronized void destroy() {
                this.mObserver = null;
            }

            private synchronized void setupAgain(PackageDataObserver observer) {
                this.mObserver = observer;
            }

            @Override
            public void onRemoveCompleted(String packageName, boolean succeeded)
                    throws RemoteException {
                PackageDataObserver observer;
                synchronized (this) {
                    observer = this.mObserver;
                }

                if (observer == null) {
                    return;
                }

                final MessageLoop callerLoop = this.mCallerLoop;
                if (callerLoop == null) {
                    observer.onRemoveCompleted(packageName, succeeded);
                } else {
                    callerLoop.postTask(Earl.bind(onRemoveCompleted, observer, packageName, succeeded));
                }
            }
        }
    }

    /**
     * A delete observer detaches itself after onPackageDeleted. deletePackage re-attaches it on
     * each call.
     */
    public static class PackageDeleteObserver implements RemoteCallback {

        public PackageDeleteObserver() {
            this.mStub = new Stub(this, MessageLoop.current());
        }

        public PackageDeleteObserver(MessageLoop callerLoop) {
            this.mStub = new Stub(this, callerLoop);
        }

        public IPackageDeleteObserver getBinder() {
            return this.mStub;
        }

        @Override
        public void destroy() {
            this.mStub.destroy();
        }

        @Override
        public void setupAgain() {
            this.mStub.setupAgain(this);
        }

        /**
         * The callback will be async.
         *
         * <p>
         * To run it on a given thread, pass the task queue to
         * {@link #PackageDeleteObserver(MessageLoop)}.
         * </p>
         */
        public void onUserActionRequired(Intent intent) {

        }

        /**
         * The callback will be async.
         *
         * <p>
         * To run it on a given thread, pass the task queue to
         * {@link #PackageDeleteObserver(MessageLoop)}.
         * </p>
         */
        public void onPackageDeleted(String packageName, int resultCode, String resultMessage) {

        }

        /**
         * Each static adapter is passed to Earl.bind with the observer and arguments, then posted
         * to the caller's loop.
         */
        public static final Method1_0<PackageDeleteObserver, Void, Intent> onUserActionRequired =
                new Method1_0<PackageDeleteObserver, Void, Intent>(PackageDeleteObserver.class,
                        "onUserActionRequired") {
                    @Override
                    public Void run(PackageDeleteObserver object, Params1<Intent> args) {
                        object.onUserActionRequired(args.p1);
                        return null;
                    }
                };

        public static final Method3_0<PackageDeleteObserver, Void, String, Integer, String> onPackageDeleted =
                new Method3_0<PackageDeleteObserver, Void, String, Integer, String>(
                        PackageDeleteObserver.class, "onPackageDeleted") {
                    @Override
                    public Void run(PackageDeleteObserver object, Params3<String, Integer, String> args) {
                        object.onPackageDeleted(args.p1, args.p2, args.p3);
                        return null;
                    }
                };

        private final Stub mStub;

        private static final class Stub extends IPackageDeleteObserver.Stub {

            private PackageDeleteObserver mObserver;
            private final MessageLoop mCallerLoop;

            public Stub(PackageDeleteObserver observer, MessageLoop callerLoop) {
                this.mObserver = observer;
                this.mCallerLoop = callerLoop;
            }

            public synchronized void destroy() {
                this.mObserver = null;
            }

            private synchronized void setupAgain(PackageDeleteObserver observer) {
                this.mObserver = observer;
            }

            @Override
            public void onUserActionRequired(Intent intent) throws RemoteException {
                PackageDeleteObserver observer;
                synchronized (this) {
                    observer = this.mObserver;
                }

                // Like install, a user-action request leaves the observer attached so that
                // onPackageDeleted can still be delivered.
                if (observer == null) {
                    return;
                }

                final MessageLoop callerLoop = this.mCallerLoop;
                if (callerLoop == null) {
                    observer.onUserActionRequired(intent);
                } else {
                    callerLoop.postTask(Earl.bind(onUserActionRequired, observer, intent));
                }
            }

            @Override
            public void onPackageDeleted(String packageName, int resultCode, String resultMessage)
                    throws RemoteException {
                PackageDeleteObserver observer;
                synchronized (this) {
                    observer = this.mObserver;
                }

                if (observer == null) {
                    return;
                }

                // A delete observer fires onPackageDeleted only once. The stub detaches before
                // dispatching, so any later callback on this stub is dropped. To reuse the same
                // observer for another call, setupAgain must re-attach it, which deletePackage
                // does at its start.
                destroy();
                final MessageLoop callerLoop = this.mCallerLoop;
                if (callerLoop == null) {
                    observer.onPackageDeleted(packageName, resultCode, resultMessage);
                } else {
                    callerLoop.postTask(Earl.bind(onPackageDeleted, observer, packageName, resultCode, resultMessage));
                }
            }
        }
    }

    /**
     * An install observer detaches itself after onPackageInstalled. installPackage re-attaches it
     * on each call.
     */
    public static class PackageInstallObserver implements RemoteCallback {

        public PackageInstallObserver() {
            this.mStub = new Stub(this, MessageLoop.current());
        }

        public PackageInstallObserver(MessageLoop callerLoop) {
            this.mStub = new Stub(this, callerLoop);
        }

        public IPackageInstallObserver getBinder() {
            return this.mStub;
        }

        @Override
        public void destroy() {
            this.mStub.destroy();
        }

        @Override
        public void setupAgain() {
            this.mStub.setupAgain(this);
        }

        /**
         * The callback will be async.
         *
         * <p>
         * To run it on a given thread, pass the task queue to
         * {@link #PackageInstallObserver(MessageLoop)}.
         * </p>
         */
        public void onUserActionRequired(Intent intent) {

        }

        /**
         * The callback will be async.
         *
         * <p>
         * To run it on a given thread, pass the task queue to
         * {@link #PackageInstallObserver(MessageLoop)}.
         * </p>
         */
        public void onPackageInstalled(String basePackageName, int resultCode, String resultMessage,
                Bundle data) {

        }

        public static final Method1_0<PackageInstallObserver, Void, Intent> onUserActionRequired =
                new Method1_0<PackageInstallObserver, Void, Intent>(PackageInstallObserver.class,
                        "onUserActionRequired") {
                    @Override
                    public Void run(PackageInstallObserver object, Params1<Intent> args) {
                        object.onUserActionRequired(args.p1);
                        return null;
                    }
                };

        /**
         * The result code is boxed as Integer for posting and unboxed when run.
         */
        public static final Method4_0<PackageInstallObserver, Void, String, Integer, String, Bundle> onPackageInstalled =
                new Method4_0<PackageInstallObserver, Void, String, Integer, String, Bundle>(
                        PackageInstallObserver.class, "onPackageInstalled") {
                    @Override
                    public Void run(PackageInstallObserver object, Params4<String, Integer, String, Bundle> args) {
                        object.onPackageInstalled(args.p1, args.p2, args.p3, args.p4);
                        return null;
                    }
                };

        private final Stub mStub;

        private static final class Stub extends IPackageInstallObserver.Stub {

            private PackageInstallObserver mObserver;
            private final MessageLoop mCallerLoop;

            public Stub(PackageInstallObserver observer, MessageLoop callerLoop) {
                this.mObserver = observer;
                this.mCallerLoop = callerLoop;
            }

            private synchronized void destroy() {
                this.mObserver = null;
            }

            private synchronized void setupAgain(PackageInstallObserver observer) {
                this.mObserver = observer;
            }

            @Override
            public void onUserActionRequired(Intent intent) {
                PackageInstallObserver observer;
                synchronized (this) {
                    observer = this.mObserver;
                }

                // onUserActionRequired does not detach the stub, so the final onPackageInstalled
                // can still arrive after it.
                if (observer == null) {
                    return;
                }

                final MessageLoop callerLoop = this.mCallerLoop;
                if (callerLoop == null) {
                    observer.onUserActionRequired(intent);
                } else {
                    callerLoop.postTask(Earl.bind(onUserActionRequired, observer, intent));
                }
            }

            @Override
            public void onPackageInstalled(String basePackageName, int resultCode,
                    String resultMessage, Bundle data) {
                PackageInstallObserver observer;
                synchronized (this) {
                    observer = this.mObserver;
                }

                if (observer == null) {
                    return;
                }

                // we have only one shoot to do it
                this.destroy();

                // The stub has already detached above, so the observer captured before detaching
                // still receives this result exactly once. Any further onPackageInstalled or
                // onUserActionRequired on this stub is ignored until setupAgain.
                final MessageLoop callerLoop = this.mCallerLoop;
                if (callerLoop == null) {
                    observer.onPackageInstalled(basePackageName, resultCode, resultMessage, data);
                } else {
                    callerLoop.postTask(Earl.bind(onPackageInstalled, observer, basePackageName, resultCode, resultMessage, data));
                }
            }
        }
    }

    /**
     * Holds the single verify observer for this module. It keeps the service-side stub in step
     * with it across setObserver calls and service restarts, and delivers onVerify and onEnable on
     * the chosen looper.
     */
    private static class VerifyObserver {

        private static final int MSG_VERIFY = 1;
        private static final int MSG_ENABLE = 2;

        private boolean mEnable;
        private PackageVerifyObserver mObserver;
        private Handler mHandler;
        private IPackageVerifyObserver.Stub mStub;

        public VerifyObserver() {

        }

        /**
         * Replaces the observer and the delivery looper, then re-syncs the service registration.
         * Passing null unregisters.
         */
        public void setObserver(PackageVerifyObserver observer, Looper looper) {
            synchronized (this) {
                this.mObserver = observer;
                if (this.mHandler != null) {
                    // Messages queued for the previous handler are discarded, including verify
                    // requests not yet delivered. They will not run on the old looper after the
                    // switch.
                    this.mHandler.removeCallbacksAndMessages(null);
                }

                // A null looper means callbacks run on the main thread.
                this.mHandler = new Handler(looper != null ? looper :
                        Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case MSG_VERIFY:
                                VerifyObserver.this.verify((Intent) msg.obj);
                                break;
                            case MSG_ENABLE:
                                // The enable state travels in arg1 as 1 for true and 0 for false.
                                VerifyObserver.this.enableChanged(msg.arg1 == 1);
                                break;
                        }
                    }
                };
            }

            updateStub();
        }

        /**
         * Clearing the stub forces updateStub to rebuild it. If an observer is set, registration
         * is retried right away. When no module is available it fails, and the observer gets
         * onEnable(false) if it was enabled.
         */
        public void magicshellGone() {
            synchronized (this) {
                this.mStub = null;
            }

            updateStub();
        }

        public void updateStub() {
            boolean sucess;
            synchronized (this) {
                // Returns early when the state already matches: an observer with a stub, or no
                // observer and no stub. In that case the service is not called and no enable
                // change is reported. With no observer, the stub is cleared and that cleared value
                // is sent to the service.
                if (this.mObserver == null) {
                    if (this.mStub == null) {
                        return;
                    }

                    this.mStub = null;
                } else {
                    if (this.mStub != null) {
                        return;
                    }

                    // One stub per registration. It forwards to verify, which hops to the
                    // handler's looper.
                    this.mStub = new IPackageVerifyObserver.Stub() {
                        @Override
                        public void onVerify(Intent intent) throws RemoteException {
                            VerifyObserver.this.verify(intent);
                        }
                    };
                }

                // The module singleton is fetched here because this class is static and does not
                // hold its owner.
                final PackageManagerModule helper = PackageManagerModule.get();
                final IPackageManagerModule mModule = helper.mModule;
                if (mModule != null
                        && helper.checkModuleVersion("updateVerifyObserver", 114)) {
                    try {
                        // On success the service holds this stub, which may be null when
                        // unregistering.
                        sucess = mModule.setVerifyObserver(this.mStub);
                    } catch (RemoteException e) {
                        sucess = false;
                    }
                } else {
                    sucess = false;
                }

                // A stub the service did not accept is dropped. The next updateStub (on
                // setObserver or a service change) then builds a fresh one and tries again,
                // instead of taking the early return above.
                if (!sucess) {
                    this.mStub = null;
                }
            }

            // This runs outside the lock, so user code in onEnable never runs while holding this
            // monitor. enableChanged itself reports only real changes.
            enableChanged(sucess);
        }

        private void verify(Intent intent) {
            // Binder callbacks and calls from other threads are re-posted to the handler's looper,
            // so onVerify always reaches the user on that looper. mHandler is non-null here,
            // because a stub only exists after setObserver has built a handler.
            if (Looper.myLooper() != this.mHandler.getLooper()) {
                this.mHandler.obtainMessage(MSG_VERIFY, intent).sendToTarget();
                return;
            }

            PackageVerifyObserver observer;
            synchronized (this) {
                observer = this.mObserver;
            }

            if (observer == null) {
                return;
            }

            observer.onVerify(intent);
        }

        /**
         * A hop to the handler's looper happens first, so the mEnable update and onEnable always
         * run there, in posting order.
         */
        private void enableChanged(boolean enable) {
            if (Looper.myLooper() != this.mHandler.getLooper()) {
                // the handler reads the state from arg1
                this.mHandler.obtainMessage(MSG_ENABLE, enable ? 1 : 0, 0).sendToTarget();
                return;
            }

            PackageVerifyObserver observer;
            synchronized (this) {
                // Only transitions are reported. mEnable starts false, so a failed first
                // registration produces no onEnable(false).
                if (this.mEnable == enable) {
                    return;
                }

                this.mEnable = enable;

                observer = this.mObserver;
            }

            if (observer == null) {
                return;
            }

            observer.onEnable(enable);
        }
    }
}
