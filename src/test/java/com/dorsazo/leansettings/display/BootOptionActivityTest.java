/*
 * Checks that the boot option screen writes the picked boot input and the picked boot app to
 * Settings.System, and that a freshly opened screen reads those values back. Each test starts the
 * device through PrefScreens in setUp and stops it in tearDown. Rows are driven by string-resource
 * keys through PrefScreens.
 */
package com.dorsazo.leansettings.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.widget.ListView;

import androidx.preference.ListPreference;

import com.dorsazo.host.HostGlue;
import com.dorsazo.leansettings.R;

import java.io.IOException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BootOptionActivityTest {
    private HostGlue host;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = PrefScreens.startDevice();
    }

    @After
    public void tearDown() throws IOException {
        PrefScreens.stopDevice(host);
    }

    @Test
    public void chosenBootInputIsStoredAndShownAgain() {
        // The property is set before the screen opens, and with it set the screen is expected to
        // start with the showtop row checked.
        SystemProperties.set("persist.sys.signal_show", "true");
        PrefScreens screen = PrefScreens.open(BootOptionActivity.class, R.id.settingsFragment);
        assertTrue(screen.checked(R.string.boot_showtop));

        screen.click(R.string.boot_hdmi2);

        assertEquals("hdmi2", Settings.System.getString(app.getContentResolver(), "setting_input_source"));
        // Closing and reopening makes the later checks read the choice back from the Settings
        // table, not from the first screen's state.
        screen.close();
        PrefScreens again = PrefScreens.open(BootOptionActivity.class, R.id.settingsFragment);
        assertTrue(again.checked(R.string.boot_hdmi2));
        assertFalse(again.checked(R.string.boot_hdmi1));
        assertFalse(again.checked(R.string.boot_showtop));
    }

    @Test
    public void chosenBootAppIsStoredAndItsNameShownAgain() {
        PrefScreens.installLauncherApp("com.example.player", "Player");
        PrefScreens screen = PrefScreens.open(BootOptionActivity.class, R.id.settingsFragment);

        screen.click(R.string.boot_start_app);
        // Clicking the list preference opens its choice dialog, so the latest dialog is the list
        // of apps.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // The row index is looked up in the preference's entry values rather than fixed, because
        // the list may hold other entries before the installed app.
        int index = Arrays.asList(((ListPreference) screen.find(R.string.boot_start_app))
                .getEntryValues()).indexOf("com.example.player");
        choices.performItemClick(choices.getChildAt(index), index, index);
        // Idling the main looper lets work queued by the item click run before the stored value is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("com.example.player",
                Settings.System.getString(app.getContentResolver(), "setting_boot_start_app"));
        screen.close();
        PrefScreens again = PrefScreens.open(BootOptionActivity.class, R.id.settingsFragment);
        // The reopened screen is expected to show the app's label from installLauncherApp, not its
        // package name.
        assertEquals("Player", again.find(R.string.boot_start_app).getSummary().toString());
    }
}
