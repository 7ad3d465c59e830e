package ashy.earl.magicshell.module;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import ashy.earl.magicshell.module.IIntentReceiver;
import ashy.earl.magicshell.module.IPackageDataObserver;
import ashy.earl.magicshell.module.IProcessObserver;

interface IActivityManagerModule {
    boolean forceStopPackageAsUser(String packageName, int userId);
    Bundle getRunningTasks(int maxNum);
    List<RunningAppProcessInfo> getRunningAppProcesses();
    boolean registerProcessObserver(IProcessObserver observer);
    boolean registerProcessObserver2(IProcessObserver observer, int activityFlags);
    boolean unregisterProcessObserver(IProcessObserver observer);
    boolean clearApplicationUserData(String packageName, IPackageDataObserver observer, int userId);
    Configuration getConfiguration();
    boolean updateConfiguration(in Configuration config);
    boolean updatePersistentConfiguration(in Configuration config);
    boolean keyguardGoingAway(int flags);
    int broadcastIntent(IBinder caller, in Intent intent, String resolvedType, IIntentReceiver resultTo,
            int resultCode, String resultData, in Bundle resultExtras, in String[] requiredPermissions,
            int appOp, in Bundle options, boolean serialized, boolean sticky, int userId);
}
