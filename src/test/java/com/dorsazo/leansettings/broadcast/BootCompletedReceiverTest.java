/*
 * Starts a simulated device via PrefScreens and stores a boot-start app and an input source in
 * Settings.System. It then sends BOOT_COMPLETED and checks that no activity starts at once, but
 * after 15 seconds of looper time both the chosen app and a TV source activity for HDMI 2 start.
 */
package com.dorsazo.leansettings.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.dorsazo.host.HostGlue;
import com.dorsazo.leansettings.display.PrefScreens;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BootCompletedReceiverTest {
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
    public void fifteenSecondsAfterBootTheChosenAppAndInputAreStarted() {
        ShadowBuild.setModel("Dorsazo_T963");
        PrefScreens.installLauncherApp("com.example.player", "Player");
        Settings.System.putString(host.app.getContentResolver(), "setting_boot_start_app", "com.example.player");
        // The value "hdmi2" is expected to come out as the HDMI_INDEX extra 2.
        Settings.System.putString(host.app.getContentResolver(), "setting_input_source", "hdmi2");

        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // idle() runs only tasks already due, so the null result shows the launches are delayed;
        // idleFor then advances the clock by 15 s to run them.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host.app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        Map<String, Intent> started = new HashMap<>();
        // Drains every recorded start, keyed by package; two starts from one package would
        // collapse into one entry, so the count of 2 means two distinct packages.
        for (Intent i; (i = shadowOf(host.app).getNextStartedActivity()) != null; ) {
            started.put(i.getComponent().getPackageName(), i);
        }
        assertEquals(2, started.size());
        assertTrue(started.containsKey("com.example.player"));
        Intent source = started.get("com.dorsazo.showtoptools");
        assertEquals("com.dorsazo.showtoptools.source.TvSourceActivity", source.getComponent().getClassName());
        // Defaults to 0, so a missing extra fails the check.
        assertEquals(2, source.getIntExtra("HDMI_INDEX", 0));
    }
}
