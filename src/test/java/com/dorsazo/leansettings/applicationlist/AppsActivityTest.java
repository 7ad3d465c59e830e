/*
 * Builds one fake package whose APK, data and cache are real files of known sizes, installs
 * HostGlue and MagicShellClient, then drives AppsActivity from its list into the details dialog.
 * The single test runs its steps in a fixed order (list, details, clear cache, start, clear data,
 * delete), and each step sees the state left by the one before. tearDown undoes both installs, so
 * it relies on the test body having set mHost.
 */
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
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.ListView;
import android.widget.TextView;

import ashy.earl.magicshell.clientapi.MagicShellClient;

import com.dorsazo.host.HostGlue;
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

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

/**
 * The applications card: list, details with sizes from MagicShell, Start, Clear data and Delete.
 * MagicShell is the host's stand-in: sizes are the app's APK, data and cache files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppsActivityTest {
    /**
     * Used both as the package name and as the prefix of the launcher activity's class name.
     */
    private static final String PKG = "com.example.notes";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager mPm = shadowOf(mApp.getPackageManager());
    /**
     * Assigned only in the test body, after the package is installed; tearDown closes it.
     */
    private HostGlue mHost;

    @After
    public void tearDown() throws Exception {
        MagicShellClient.get().release();
        mHost.close();
    }

    @Test
    public void listDetailsStartClearDataAndDelete() throws Exception {
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        // Sizes are 5 MiB APK, 3 MiB data and 1 MiB cache; the details dialog is later expected to
        // show a total of 8 MiB, the APK plus data, with the cache not added on top.
        mPm.installPackage(app(PKG, "Notes", "1.2", 5 << 20, 3 << 20, 1 << 20));
        mPm.addActivityIfNotPresent(main);
        // The MAIN/LAUNCHER filter makes Main the launchable entry, which the Start button is
        // expected to open.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        mPm.addIntentFilterForActivity(main, launcher);
        mHost = HostGlue.install(mApp);
        MagicShellClient.get().installMagicShell(mApp);
        // Runs main-looper work queued by the installs before the activity is built.
        idle();

        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class,
                new Intent(mApp, AppsActivity.class)).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // Returns -1 if no row carries that name, which would make the row lookup below fail.
        int position = positionOf(list, "Notes");
        assertEquals("Version 1.2", row(list, position).get("version"));
        // The application's own package is listed too, and its row is expected to read Version
        // 1.0.
        assertEquals("Version 1.0", row(list, positionOf(list, mApp.getString(R.string.app_name))).get("version"));

        // Only the position matters here; the view is null and the id is 0.
        list.performItemClick(null, position, 0);
        idle();
        AlertDialog details = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Notes", text(details, R.id.app_name));
        assertEquals("Total: " + size(8 << 20), text(details, R.id.app_storage_total));
        assertEquals("Applications: " + size(5 << 20), text(details, R.id.app_storage_app));
        assertEquals("Data: " + size(3 << 20), text(details, R.id.app_storage_data));
        assertEquals("Cache: " + size(1 << 20), text(details, R.id.app_storage_cache));

        details.findViewById(R.id.clean_up_storage_cache).performClick();
        // Clearing the cache completes asynchronously, so this polls up to 100 times, 50 ms apart
        // (about 5 s), and idles the main looper each time so the posted update reaches the view.
        for (int i = 0; i < 100 && !text(details, R.id.app_storage_cache).equals("Cache: " + size(0)); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("Cache: " + size(0), text(details, R.id.app_storage_cache));

        details.findViewById(R.id.app_start).performClick();
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

        // Unlike the cache, the data row is expected to update after a single idle, with no
        // polling.
        details.findViewById(R.id.clean_up_storage_data).performClick();
        idle();
        assertEquals("Data: " + size(0), text(details, R.id.app_storage_data));

        // Deleting dismisses the dialog and refreshes the list, so the name is no longer found.
        details.findViewById(R.id.app_delete).performClick();
        idle();
        assertFalse(details.isShowing());
        assertEquals(-1, positionOf(list, "Notes"));
    }

    /** An app whose APK, data and cache files have the given sizes. */
    private static PackageInfo app(String pkg, String label, String version, long code, long data,
            long cache) throws IOException {
        // Each package gets its own folder under the cache dir, so the sizes are real on-disk file
        // lengths.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.enabled = true;
        info.applicationInfo.sourceDir = sized(new File(dir, "base.apk"), code).getPath();
        info.applicationInfo.dataDir = new File(dir, "data").getPath();
        sized(new File(info.applicationInfo.dataDir, "notes.db"), data);
        // The cache file lives inside dataDir/cache, next to the data file notes.db.
        sized(new File(info.applicationInfo.dataDir, "cache/thumbs"), cache);
        return info;
    }

    private static File sized(File file, long length) throws IOException {
        // RandomAccessFile does not create missing directories, so the parents are made first.
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            // Sets the exact length, for example 3 << 20 gives 3145728 bytes.
            f.setLength(length);
        }
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String size(long bytes) {
        // Expected strings go through the platform formatter with the app context, for example
        // size(0) for the cleared rows.
        return Formatter.formatFileSize(mApp, bytes);
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> row(ListView list, int position) {
        // Adapter items are string maps read by their "name" and "version" keys.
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
}
