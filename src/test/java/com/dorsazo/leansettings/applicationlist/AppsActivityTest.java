package com.dorsazo.leansettings.applicationlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.ListView;
import android.widget.TextView;

import ashy.earl.magicshell.CrashInfo;
import ashy.earl.magicshell.IMagicShellService;
import ashy.earl.magicshell.IRootCallback;
import ashy.earl.magicshell.ModuleInfo;
import ashy.earl.magicshell.clientapi.MagicShellClient;
import ashy.earl.magicshell.module.IPackageDataObserver;
import ashy.earl.magicshell.module.IPackageDeleteObserver;
import ashy.earl.magicshell.module.IPackageManagerModule;
import ashy.earl.magicshell.module.IPackageStatsObserver;

import com.dorsazo.leansettings.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Map;

/**
 * The applications card: list, details with sizes from MagicShell, Start, Clear data and Delete.
 * MagicShell is a minimal package module written here (sizes per package; delete and clear data
 * act on Robolectric's package manager and those sizes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppsActivityTest {
    private static final String PKG = "com.example.notes";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager mPm = shadowOf(mApp.getPackageManager());
    private final PackageStats mStats = new PackageStats(PKG);

    @After
    public void tearDown() {
        MagicShellClient.get().release();
    }

    @Test
    public void listDetailsStartClearDataAndDelete() throws Exception {
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        mPm.installPackage(app(PKG, "Notes", "1.2"));
        mPm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        mPm.addIntentFilterForActivity(main, launcher);
        mStats.codeSize = 5 << 20;
        mStats.dataSize = 3 << 20;
        mStats.cacheSize = 1 << 20;
        connectMagicShell();

        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class,
                new Intent(mApp, AppsActivity.class)).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        int position = positionOf(list, "Notes");
        assertEquals("Version 1.2", row(list, position).get("version"));

        list.performItemClick(null, position, 0);
        idle();
        AlertDialog details = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Notes", text(details, R.id.app_name));
        assertEquals("Total: " + size(8 << 20), text(details, R.id.app_storage_total));
        assertEquals("Applications: " + size(5 << 20), text(details, R.id.app_storage_app));
        assertEquals("Data: " + size(3 << 20), text(details, R.id.app_storage_data));
        assertEquals("Cache: " + size(1 << 20), text(details, R.id.app_storage_cache));

        details.findViewById(R.id.app_start).performClick();
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

        details.findViewById(R.id.clean_up_storage_data).performClick();
        idle();
        assertEquals("Data: " + size(0), text(details, R.id.app_storage_data));

        details.findViewById(R.id.app_delete).performClick();
        idle();
        assertFalse(details.isShowing());
        assertEquals(-1, positionOf(list, "Notes"));
    }

    private static PackageInfo app(String pkg, String label, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.enabled = true;
        return info;
    }

    private void connectMagicShell() {
        mPm.installPackage(app(MagicShellClient.MAGIC_SHELL_PKG, "MagicShell", "1"));
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(
                MagicShellClient.MAGIC_SHELL_PKG, MagicShellClient.MAGIC_SHELL_SERVICE), new Shell());
        MagicShellClient.get().installMagicShell(mApp);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String size(long bytes) {
        return Formatter.formatFileSize(mApp, bytes);
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> row(ListView list, int position) {
        return (Map<String, String>) list.getAdapter().getItem(position);
    }

    private static int positionOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(row(list, i).get("name"))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The package module: sizes come from mStats; clearing data empties them, delete removes
     * the package.
     */
    private class PackageModule extends IPackageManagerModule.Default {
        @Override
        public boolean getPackageSizeInfo(String packageName, int userId,
                IPackageStatsObserver observer) throws android.os.RemoteException {
            observer.onGetStatsCompleted(new PackageStats(mStats), true);
            return true;
        }

        @Override
        public boolean clearApplicationUserData(String packageName, IPackageDataObserver observer,
                int userId) throws android.os.RemoteException {
            mStats.dataSize = 0;
            mStats.cacheSize = 0;
            observer.onRemoveCompleted(packageName, true);
            return true;
        }

        @Override
        public boolean deletePackage(String packageName, IPackageDeleteObserver observer,
                int flags, int userId) throws android.os.RemoteException {
            mPm.removePackage(packageName);
            observer.onPackageDeleted(packageName, PackageManager.DELETE_SUCCEEDED, null);
            return true;
        }
    }

    private class Shell extends IMagicShellService.Stub {
        @Override
        public int getModuleVersion() {
            return 200;
        }

        @Override
        public IBinder getModule(String name) {
            if (!"package".equals(name)) {
                return null;
            }
            Binder binder = new Binder();
            binder.attachInterface(new PackageModule(),
                    "ashy.earl.magicshell.module.IPackageManagerModule");
            return binder;
        }

        @Override
        public void setDebug(boolean isDebug) {
        }

        @Override
        public int installModule(ModuleInfo info) {
            return 0;
        }

        @Override
        public void setRootCallback(IRootCallback callback) {
        }

        @Override
        public CrashInfo getLastCrashInfo(int num) {
            return null;
        }
    }
}
