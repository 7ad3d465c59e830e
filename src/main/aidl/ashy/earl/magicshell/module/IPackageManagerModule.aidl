package ashy.earl.magicshell.module;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.ParcelFileDescriptor;
import ashy.earl.magicshell.module.IPackageDataObserver;
import ashy.earl.magicshell.module.IPackageDeleteObserver;
import ashy.earl.magicshell.module.IPackageInstallObserver;
import ashy.earl.magicshell.module.IPackageStatsObserver;
import ashy.earl.magicshell.module.IPackageVerifyObserver;

interface IPackageManagerModule {
    boolean grantRuntimePermission(String packageName, String permissionName, int userId);
    boolean revokeRuntimePermission(String packageName, String permissionName, int userId);
    boolean installPackage(String originPath, IPackageInstallObserver observer, int flags,
            String installerPackageName, String packageAbiOverride, int userId);
    boolean installPackage2(in ParcelFileDescriptor fd, IPackageInstallObserver observer, int flags,
            String installerPackageName, String packageAbiOverride, int userId);
    boolean deletePackage(String packageName, IPackageDeleteObserver observer, int flags, int userId);
    boolean clearApplicationUserData(String packageName, IPackageDataObserver observer, int userId);
    boolean replacePreferredActivity(in IntentFilter filter, int match, in ComponentName[] set,
            in ComponentName activity, int userId);
    boolean addPreferredActivity(in IntentFilter filter, int match, in ComponentName[] set,
            in ComponentName activity, int userId);
    boolean setBlockUninstallForUser(String packageName, boolean blockUninstall, int userId);
    boolean getBlockUninstallForUser(String packageName, int userId);
    boolean setApplicationEnabledSetting(String packageName, int newState, int flags, int userId,
            String callingPackage);
    int getApplicationEnabledSetting(String packageName, int userId);
    boolean setComponentEnabledSetting(in ComponentName componentName, int newState, int flags,
            int userId);
    int getComponentEnabledSetting(in ComponentName componentName, int userId);
    boolean getPackageSizeInfo(String packageName, int userId, IPackageStatsObserver observer);
    PackageInfo getPackageInfo(String packageName, long flags, int userId);
    boolean getApplicationHiddenSetting(String packageName, int userId);
    boolean setApplicationHiddenSetting(String packageName, boolean hidden, int userId);
    boolean verifyPendingInstall(int id, int verificationCode);
    boolean extendVerificationTimeout(int id, int verificationCodeAtTimeout,
            long millisecondsToDelay);
    boolean setVerifyObserver(IPackageVerifyObserver observer);
}
