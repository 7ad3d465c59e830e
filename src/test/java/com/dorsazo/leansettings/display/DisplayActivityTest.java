/*
 * Checks the display screen's colour temperature, gamma and reset rows. Colour temperature is
 * tested on two storage paths: the board's control manager by default, and Settings.System when
 * ro.config.setting_color_temp is true. On each path the screen is closed and reopened so the
 * checked row must come from the stored value. The device model is set before the device starts in
 * setUp.
 */
package com.dorsazo.leansettings.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemProperties;
import android.provider.Settings;

import com.dorsazo.host.HostGlue;
import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.ui.activity.GammaDialogActivity;
import com.dorsazo.showtopdevelopsdk.DorsazoSystemControlManager;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DisplayActivityTest {
    private HostGlue host;

    @Before
    public void setUp() {
        // The model is set before startDevice, so everything started afterwards sees this model
        // from the start.
        ShadowBuild.setModel("Dorsazo_T963");
        host = PrefScreens.startDevice();
    }

    @After
    public void tearDown() throws IOException {
        PrefScreens.stopDevice(host);
    }

    @Test
    public void colourTemperatureChosenIsTheBoardsAndShownAgain() {
        // The board is first put at temperature 0, which the screen is expected to show as
        // standard; after warm is picked, the board must read back 1.
        DorsazoSystemControlManager.getInstance().SetColorTemperature(0, 1);
        PrefScreens screen = PrefScreens.open(DisplayActivity.class, R.id.settingsFragment);
        assertTrue(screen.checked(R.string.display_color_mode_standard));

        screen.click(R.string.display_color_mode_warm);

        assertEquals(1, DorsazoSystemControlManager.getInstance().getColorTemperature());
        screen.close();
        PrefScreens again = PrefScreens.open(DisplayActivity.class, R.id.settingsFragment);
        assertTrue(again.checked(R.string.display_color_mode_warm));
        assertFalse(again.checked(R.string.display_color_mode_standard));
        assertFalse(again.checked(R.string.display_color_mode_cool));
    }

    /** With ro.config.setting_color_temp the settings table keeps its own codes: cool is "1". */
    @Test
    public void colourTemperatureGoesToTheSettingsTableWhenTheRomSaysSo() {
        SystemProperties.set("ro.config.setting_color_temp", "true");
        PrefScreens screen = PrefScreens.open(DisplayActivity.class, R.id.settingsFragment);

        screen.click(R.string.display_color_mode_cool);

        // The same row can map to different codes on the two paths: on the board, warm reads back
        // as 1.
        assertEquals("1", Settings.System.getString(host.app.getContentResolver(), "setting_color_temp"));
        screen.close();
        PrefScreens again = PrefScreens.open(DisplayActivity.class, R.id.settingsFragment);
        assertTrue(again.checked(R.string.display_color_mode_cool));
        assertFalse(again.checked(R.string.display_color_mode_warm));
    }

    @Test
    public void gammaOpensItsDialogAndResetRebootsTheDevice() {
        PrefScreens screen = PrefScreens.open(DisplayActivity.class, R.id.settingsFragment);

        screen.click(R.string.gamma_adjust);
        // The gamma row changes no value on this screen; it starts GammaDialogActivity, which
        // Robolectric records as the next started activity.
        assertEquals(GammaDialogActivity.class.getName(),
                shadowOf(screen.activity()).getNextStartedActivity().getComponent().getClassName());

        screen.click(R.string.rest_display_color_mode);
        // The reset row is expected to make exactly one reboot request, which shows up in
        // host.magicShell.reboots.
        assertEquals(1, host.magicShell.reboots.size());
    }
}
