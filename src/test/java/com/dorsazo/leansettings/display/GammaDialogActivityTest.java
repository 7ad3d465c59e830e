/*
 * Checks that D-pad steps on the gamma dialog's seek bars change white-balance gain. The gain goes
 * to the settings table's "r,g,b" string when ro.config.setting_whitebalance_gain is true, and to
 * the board's control manager otherwise. Each test seeds a starting value, opens the dialog,
 * checks the value label, moves focus to one seek bar and sends a single key press.
 */
package com.dorsazo.leansettings.display;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dorsazo.host.HostGlue;
import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.ui.activity.GammaDialogActivity;
import com.dorsazo.showtopdevelopsdk.DorsazoSystemControlManager;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GammaDialogActivityTest {
    private HostGlue host;

    @Before
    public void setUp() {
        ShadowBuild.setModel("Dorsazo_T963");
        host = PrefScreens.startDevice();
    }

    @After
    public void tearDown() throws IOException {
        PrefScreens.stopDevice(host);
    }

    /** A step on one channel rewrites the whole "r,g,b" string, the other two kept. */
    @Test
    public void whiteBalanceGainStepIsStoredInTheSettingsTable() {
        SystemProperties.set("ro.config.setting_whitebalance_gain", "true");
        // The value is seeded before the dialog is created, so the dialog's green label starts at
        // 900.
        Settings.System.putString(host.app.getContentResolver(), "setting_whitebalance_gain", "1024,900,800");
        GammaDialogActivity dialog = Robolectric.setupActivity(GammaDialogActivity.class);
        assertEquals("900", ((TextView) dialog.findViewById(R.id.gamma_g_value)).getText().toString());

        focus(dialog, R.id.green_seekbar);
        // One DPAD_RIGHT raises green by one, from 900 to 901, and leaves red at 1024 and blue at
        // 800.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));

        assertEquals("1024,901,800", Settings.System.getString(host.app.getContentResolver(), "setting_whitebalance_gain"));
        assertEquals("901", ((TextView) dialog.findViewById(R.id.gamma_g_value)).getText().toString());
    }

    @Test
    public void gainStepGoesToTheBoardOn963() {
        DorsazoSystemControlManager board = DorsazoSystemControlManager.getInstance();
        // The board's gain is seeded so the dialog opens with red showing 500; getRGBgain(1) is
        // read back after the step.
        board.setRGBgain(1, 500, 0, 0);
        GammaDialogActivity dialog = Robolectric.setupActivity(GammaDialogActivity.class);
        assertEquals("500", ((TextView) dialog.findViewById(R.id.gamma_r_value)).getText().toString());

        focus(dialog, R.id.red_seekbar);
        // One DPAD_LEFT on the red bar lowers it by one, from 500 to 499. No settings property is
        // set here, so the board is expected to take the write.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));

        assertEquals(499, board.getRGBgain(1));
    }

    /** The remote moves focus to the seek bar (Robolectric's activity keeps its own focus). */
    private static void focus(GammaDialogActivity dialog, int id) {
        // Key events go to whatever view the shadow reports as focused, so this must run before
        // dispatchKeyEvent.
        shadowOf(dialog).setCurrentFocus(dialog.findViewById(id));
    }
}
