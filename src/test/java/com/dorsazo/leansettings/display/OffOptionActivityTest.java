/*
 * Checks that choosing standby on the power-off option screen stores "str" under
 * setting_standby_mode, and that a reopened screen checks standby and nothing else. The device is
 * started and stopped around the test through PrefScreens.
 */
package com.dorsazo.leansettings.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.dorsazo.host.HostGlue;
import com.dorsazo.leansettings.R;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OffOptionActivityTest {
    private HostGlue host;

    @Before
    public void setUp() {
        host = PrefScreens.startDevice();
    }

    @After
    public void tearDown() throws IOException {
        PrefScreens.stopDevice(host);
    }

    @Test
    public void chosenStandbyModeIsStoredAndShownAgain() {
        PrefScreens screen = PrefScreens.open(OffOptionActivity.class, R.id.settingsFragment);
        // With nothing stored yet, shutdown is the expected default row.
        assertTrue(screen.checked(R.string.shutdown));

        screen.click(R.string.standby);

        Application app = RuntimeEnvironment.getApplication();
        assertEquals("str", Settings.System.getString(app.getContentResolver(), "setting_standby_mode"));
        // The screen is closed and reopened, so the checked rows must come from the stored value.
        screen.close();
        PrefScreens again = PrefScreens.open(OffOptionActivity.class, R.id.settingsFragment);
        assertTrue(again.checked(R.string.standby));
        assertFalse(again.checked(R.string.shutdown));
        assertFalse(again.checked(R.string.resting_screen));
    }
}
