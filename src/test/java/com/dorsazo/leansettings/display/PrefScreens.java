/*
 * A test helper shared by the display screen tests. It starts and stops the device host and the
 * MagicShell client, opens a preference activity, finds the PreferenceFragment nested in that
 * activity's settings fragment, and drives the page by key resource. The expected order is
 * startDevice, then open, then find, checked or click, then close, and finally stopDevice in
 * tearDown. Keys are passed as string resource ids and resolved through the activity, so one id
 * serves both lookup and clicking.
 */
package com.dorsazo.leansettings.display;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import ashy.earl.magicshell.clientapi.MagicShellClient;

import com.dorsazo.host.HostGlue;
import com.dorsazo.leansettings.R;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: opens a preference screen through its activity and clicks its rows as the remote
 * would (the row's view, not the preference object).
 */
public class PrefScreens {
    public final ActivityController<? extends Activity> controller;
    public final PreferenceFragment page;

    private PrefScreens(ActivityController<? extends Activity> controller, int fragmentId) {
        this.controller = controller;
        // The page sits two levels deep: first the activity's fragment under fragmentId, then its
        // child in settings_preference_fragment_container. If either lookup finds nothing, the
        // cast or the call on null fails here.
        Fragment host = controller.get().getFragmentManager().findFragmentById(fragmentId);
        page = (PreferenceFragment) host.getChildFragmentManager()
                .findFragmentById(R.id.settings_preference_fragment_container);
    }

    public static PrefScreens open(Class<? extends Activity> activity, int fragmentId) {
        // setup() runs create, start and resume. Idling afterwards runs what those steps queued on
        // the main looper, so the preference page is in place before it is searched.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return new PrefScreens(controller, fragmentId);
    }

    public Activity activity() {
        return controller.get();
    }

    public Preference find(int keyRes) {
        return page.findPreference(activity().getString(keyRes));
    }

    public boolean checked(int keyRes) {
        // This throws ClassCastException when the key's preference is not two-state, for example a
        // list preference.
        return ((TwoStatePreference) find(keyRes)).isChecked();
    }

    /** Clicks the row of the preference whose key is the text of keyRes. */
    public void click(int keyRes) {
        RecyclerView list = page.getListView();
        // The adapter maps the key to a row position. The row is scrolled into view first because
        // RecyclerView only has view holders for laid-out rows; without the scroll,
        // findViewHolderForAdapterPosition can return null for rows off screen.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(activity().getString(keyRes));
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The second idle runs the click's handlers and any change listeners before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts the device's other apps around the app and connects its MagicShell client. */
    public static HostGlue startDevice() {
        HostGlue host = HostGlue.install();
        // Idling after the install lets the client finish connecting before any screen opens.
        MagicShellClient.get().installMagicShell(host.app);
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    public static void stopDevice(HostGlue host) throws IOException {
        // The client is released before the host closes, which reverses the order used in
        // startDevice.
        MagicShellClient.get().release();
        host.close();
    }

    /** Installs an app with a launcher activity, as the device would have it. */
    public static void installLauncherApp(String packageName, String label) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The activity name is derived from the package, e.g. com.example.player becomes
        // com.example.player.Main.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN action with the LAUNCHER category is what a query for launcher apps matches.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    public void close() {
        // The activity is taken through pause, stop and destroy in lifecycle order, so the next
        // open gets a new instance.
        controller.pause().stop().destroy();
    }
}
