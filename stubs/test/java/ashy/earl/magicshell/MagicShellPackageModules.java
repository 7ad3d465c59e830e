/*
 * Both binder stubs share the Context given at construction and work on Robolectric's shadow
 * package manager through pm() and info(), so a package installed, deleted, granted or disabled
 * through one call is what later lookups through either module see. The userId argument is ignored
 * throughout this stub, whereas Android keeps package state per user. The forceStopped and
 * dataCleared lists grow with each call, duplicates and unknown packages included.
 */
package ashy.earl.magicshell;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import ashy.earl.magicshell.module.IActivityManagerModule;
import ashy.earl.magicshell.module.IIntentReceiver;
import ashy.earl.magicshell.module.IPackageDataObserver;
import ashy.earl.magicshell.module.IPackageDeleteObserver;
import ashy.earl.magicshell.module.IPackageInstallObserver;
import ashy.earl.magicshell.module.IPackageManagerModule;
import ashy.earl.magicshell.module.IPackageStatsObserver;
import ashy.earl.magicshell.module.IPackageVerifyObserver;
import ashy.earl.magicshell.module.IProcessObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * STAND-IN for MagicShell's "package" and "activity" modules (see MagicShellStandIn): the system
 * calls run on Robolectric's package manager, as the device's package manager would run them.
 * Installing parses the APK with the package manager; a deleted or installed package is
 * broadcast as the system does. Force stops and data clears are recorded (a cleared package's
 * data directory is emptied).
 */
class MagicShellPackageModules {
    private static final int INSTALL_SUCCEEDED = 1;
    private static final int INSTALL_FAILED_INVALID_APK = -2;
    private static final int DELETE_SUCCEEDED = 1;
    private static final int DELETE_FAILED_INTERNAL_ERROR = -1;

    private final Context mContext;
    final List<String> forceStopped = new ArrayList<>();
    final List<String> dataCleared = new ArrayList<>();
    private final HashSet<String> mBlockUninstall = new HashSet<>();
    private final HashSet<String> mHidden = new HashSet<>();

    final IPackageManagerModule.Stub packageModule = new IPackageManagerModule.Stub() {
        @Override
        public boolean grantRuntimePermission(String packageName, String permissionName, int userId) {
            return setGranted(packageName, permissionName, true);
        }

        @Override
        public boolean revokeRuntimePermission(String packageName, String permissionName, int userId) {
            return setGranted(packageName, permissionName, false);
        }

        @Override
        public boolean installPackage(String originPath, IPackageInstallObserver observer, int flags,
                String installerPackageName, String packageAbiOverride, int userId)
                throws RemoteException {
            install(new File(originPath), observer);
            return true;
        }

        @Override
        public boolean installPackage2(ParcelFileDescriptor fd, IPackageInstallObserver observer,
                int flags, String installerPackageName, String packageAbiOverride, int userId)
                throws RemoteException {
            File apk;
            try {
                apk = File.createTempFile("install", ".apk");
                try (InputStream in = new FileInputStream(fd.getFileDescriptor());
                     OutputStream out = new FileOutputStream(apk)) {
                    copy(in, out);
                }
            } catch (IOException e) {
                return false;
            }
            try {
                install(apk, observer);
            } finally {
                apk.delete();
            }
            return true;
        }

        @Override
        public boolean deletePackage(String packageName, IPackageDeleteObserver observer, int flags,
                int userId) throws RemoteException {
            boolean installed = info(packageName) != null;
            if (installed) {
                shadowOf(pm()).deletePackage(packageName);
                // Deletion goes ahead even for a package in mBlockUninstall; Android refuses to
                // uninstall a package whose uninstall is blocked.
                packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, packageName, false);
            }
            if (observer != null) {
                observer.onPackageDeleted(packageName,
                        installed ? DELETE_SUCCEEDED : DELETE_FAILED_INTERNAL_ERROR,
                        installed ? null : "not installed");
            }
            return true;
        }

        @Override
        public boolean clearApplicationUserData(String packageName, IPackageDataObserver observer,
                int userId) throws RemoteException {
            return clearData(packageName, observer);
        }

        @Override
        public boolean replacePreferredActivity(IntentFilter filter, int match, ComponentName[] set,
                ComponentName activity, int userId) {
            pm().clearPackagePreferredActivities(activity.getPackageName());
            return addPreferredActivity(filter, match, set, activity, userId);
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean addPreferredActivity(IntentFilter filter, int match, ComponentName[] set,
                ComponentName activity, int userId) {
            pm().addPreferredActivity(filter, match, set, activity);
            return true;
        }

        @Override
        public synchronized boolean setBlockUninstallForUser(String packageName,
                boolean blockUninstall, int userId) {
            if (blockUninstall) mBlockUninstall.add(packageName);
            else mBlockUninstall.remove(packageName);
            return true;
        }

        @Override
        public synchronized boolean getBlockUninstallForUser(String packageName, int userId) {
            return mBlockUninstall.contains(packageName);
        }

        @Override
        public boolean setApplicationEnabledSetting(String packageName, int newState, int flags,
                int userId, String callingPackage) {
            if (info(packageName) == null) return false;
            pm().setApplicationEnabledSetting(packageName, newState, flags);
            return true;
        }

        @Override
        public int getApplicationEnabledSetting(String packageName, int userId) {
            if (info(packageName) == null) return -1;
            return pm().getApplicationEnabledSetting(packageName);
        }

        @Override
        public boolean setComponentEnabledSetting(ComponentName componentName, int newState,
                int flags, int userId) {
            pm().setComponentEnabledSetting(componentName, newState, flags);
            return true;
        }

        @Override
        public int getComponentEnabledSetting(ComponentName componentName, int userId) {
            return pm().getComponentEnabledSetting(componentName);
        }

        /** Code: the APK's size; data: the data directory less its cache/ ; cache: cache/. */
        @Override
        public boolean getPackageSizeInfo(String packageName, int userId,
                IPackageStatsObserver observer) throws RemoteException {
            PackageStats stats = new PackageStats(packageName);
            PackageInfo info = info(packageName);
            ApplicationInfo app = info == null ? null : info.applicationInfo;
            if (app != null) {
                stats.codeSize = app.sourceDir == null ? 0 : size(new File(app.sourceDir));
                if (app.dataDir != null) {
                    stats.cacheSize = size(new File(app.dataDir, "cache"));
                    stats.dataSize = size(new File(app.dataDir)) - stats.cacheSize;
                }
            }
            if (observer != null) observer.onGetStatsCompleted(stats, app != null);
            return true;
        }

        @Override
        public PackageInfo getPackageInfo(String packageName, long flags, int userId) {
            try {
                return pm().getPackageInfo(packageName, (int) flags);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public synchronized boolean getApplicationHiddenSetting(String packageName, int userId) {
            return mHidden.contains(packageName);
        }

        @Override
        public synchronized boolean setApplicationHiddenSetting(String packageName, boolean hidden,
                int userId) {
            if (info(packageName) == null) return false;
            // Hiding is only recorded in mHidden, and the package stays visible to every lookup,
            // while on Android a hidden app is treated as not installed by ordinary queries.
            if (hidden) mHidden.add(packageName);
            else mHidden.remove(packageName);
            return true;
        }

        @Override
        public boolean verifyPendingInstall(int id, int verificationCode) {
            // installs here are never held for verification
            return false;
        }

        @Override
        public boolean extendVerificationTimeout(int id, int verificationCodeAtTimeout,
                long millisecondsToDelay) {
            return false;
        }

        @Override
        public boolean setVerifyObserver(IPackageVerifyObserver observer) {
            return true;
        }
    };

    final IActivityManagerModule.Stub activityModule = new IActivityManagerModule.Stub() {
        private final RemoteCallbackList<IProcessObserver> mObservers = new RemoteCallbackList<>();

        @Override
        public boolean forceStopPackageAsUser(String packageName, int userId) {
            synchronized (MagicShellPackageModules.this) {
                forceStopped.add(packageName);
            }
            return info(packageName) != null;
        }

        @Override
        public Bundle getRunningTasks(int maxNum) {
            Bundle data = new Bundle();
            // The task list is always empty in this stub, whereas Android returns running tasks up
            // to maxNum.
            data.putParcelableArrayList("running-task-list", new ArrayList<ActivityManager.RunningTaskInfo>());
            return data;
        }

        @Override
        public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
            return ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE))
                    .getRunningAppProcesses();
        }

        @Override
        public boolean registerProcessObserver(IProcessObserver observer) {
            return mObservers.register(observer);
        }

        @Override
        public boolean registerProcessObserver2(IProcessObserver observer, int activityFlags) {
            return mObservers.register(observer);
        }

        @Override
        public boolean unregisterProcessObserver(IProcessObserver observer) {
            return mObservers.unregister(observer);
        }

        @Override
        public boolean clearApplicationUserData(String packageName, IPackageDataObserver observer,
                int userId) throws RemoteException {
            return clearData(packageName, observer);
        }

        @Override
        public Configuration getConfiguration() {
            return new Configuration(mContext.getResources().getConfiguration());
        }

        /** The device's configuration changes: its locale becomes the default. */
        @Override
        @SuppressWarnings("deprecation")
        public boolean updateConfiguration(Configuration config) {
            if (config == null) return false;
            // Only the test context's resources and the JVM default locale change here, whereas
            // Android applies the configuration to the whole system and notifies running apps.
            Locale locale = config.getLocales().get(0);
            if (locale != null) Locale.setDefault(locale);
            mContext.getResources().updateConfiguration(config,
                    mContext.getResources().getDisplayMetrics());
            return true;
        }

        @Override
        public boolean updatePersistentConfiguration(Configuration config) {
            return updateConfiguration(config);
        }

        @Override
        public boolean keyguardGoingAway(int flags) {
            return true;
        }

        @Override
        public int broadcastIntent(IBinder caller, Intent intent, String resolvedType,
                IIntentReceiver resultTo, int resultCode, String resultData, Bundle resultExtras,
                String[] requiredPermissions, int appOp, Bundle options, boolean serialized,
                boolean sticky, int userId) {
            // Only the first required permission is used, and resultTo, serialized and sticky are
            // ignored, so no ordered result comes back and nothing stays sticky, unlike Android's
            // broadcastIntent.
            String permission = requiredPermissions == null || requiredPermissions.length == 0
                    ? null : requiredPermissions[0];
            mContext.sendBroadcast(intent, permission);
            return 0;
        }
    };

    MagicShellPackageModules(Context context) {
        mContext = context;
    }

    private PackageManager pm() {
        return mContext.getPackageManager();
    }

    private PackageInfo info(String packageName) {
        return packageName == null ? null : shadowOf(pm()).getInternalMutablePackageInfo(packageName);
    }

    private boolean setGranted(String packageName, String permission, boolean granted) {
        PackageInfo info = info(packageName);
        if (info == null || info.requestedPermissions == null) return false;
        int i = Arrays.asList(info.requestedPermissions).indexOf(permission);
        if (i < 0) return false;
        if (info.requestedPermissionsFlags == null) {
            info.requestedPermissionsFlags = new int[info.requestedPermissions.length];
        }
        if (granted) {
            info.requestedPermissionsFlags[i] |= PackageInfo.REQUESTED_PERMISSION_GRANTED;
        } else {
            info.requestedPermissionsFlags[i] &= ~PackageInfo.REQUESTED_PERMISSION_GRANTED;
        }
        if (packageName.equals(mContext.getPackageName())) {
            if (granted) shadowOf((Application) mContext).grantPermissions(permission);
            else shadowOf((Application) mContext).denyPermissions(permission);
        }
        return true;
    }

    private void install(File apk, IPackageInstallObserver observer) throws RemoteException {
        PackageInfo info = apk.isFile() ? pm().getPackageArchiveInfo(apk.getPath(), 0) : null;
        if (info == null) {
            if (observer != null) {
                observer.onPackageInstalled(null, INSTALL_FAILED_INVALID_APK, "not a package: " + apk, null);
            }
            return;
        }
        boolean replacing = info(info.packageName) != null;
        if (info.applicationInfo == null) info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        shadowOf(pm()).installPackage(info);
        // A replacing install sends only ACTION_PACKAGE_ADDED with EXTRA_REPLACING here; Android
        // also sends ACTION_PACKAGE_REMOVED before it and ACTION_PACKAGE_REPLACED after it.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, info.packageName, replacing);
        if (observer != null) observer.onPackageInstalled(info.packageName, INSTALL_SUCCEEDED, null, null);
    }

    private boolean clearData(String packageName, IPackageDataObserver observer)
            throws RemoteException {
        PackageInfo info = info(packageName);
        synchronized (this) {
            dataCleared.add(packageName);
        }
        if (info != null && info.applicationInfo != null && info.applicationInfo.dataDir != null) {
            File[] files = new File(info.applicationInfo.dataDir).listFiles();
            if (files != null) for (File f : files) delete(f);
        }
        if (observer != null) observer.onRemoveCompleted(packageName, info != null);
        return true;
    }

    private void packageBroadcast(String action, String packageName, boolean replacing) {
        Intent intent = new Intent(action, Uri.fromParts("package", packageName, null));
        if (replacing) intent.putExtra(Intent.EXTRA_REPLACING, true);
        mContext.sendBroadcast(intent);
    }

    private static long size(File f) {
        if (f.isFile()) return f.length();
        long total = 0;
        File[] files = f.listFiles();
        if (files != null) for (File c : files) total += size(c);
        return total;
    }

    private static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null) for (File c : files) delete(c);
        f.delete();
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            out.flush();
        }
    }
}
