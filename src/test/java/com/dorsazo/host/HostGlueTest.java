/*
 * Checks that once HostGlue is installed, the app's clients for MagicShell, the screen module and
 * NetCore get their answers from the local host. setUp installs the host before App.appOnCreate
 * runs, because the device's other apps exist before the app starts. tearDown releases the
 * MagicShell client before closing the host. idle() lets posted connection work run before the
 * assertions.
 */
package com.dorsazo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import ashy.earl.common.app.App;
import ashy.earl.magicshell.clientapi.MagicShellClient;
import ashy.earl.magicshell.clientapi.SettingsModule;

import com.dorsazo.data.EnvInfo;
import com.dorsazo.data.ScreenInfo;
import com.dorsazo.net.NetCore;
import com.dorsazo.screen.ScreenClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * With the host glue installed, the app's own clients reach the stand-ins as they would reach the
 * other apps on the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HostGlueTest {
    private HostGlue mHost;

    @Before
    public void setUp() {
        // the device's other apps first, then what the app's Application does first
        mHost = HostGlue.install();
        App.appOnCreate(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        MagicShellClient.get().release();
        mHost.close();
    }

    @Test
    public void magicShellConnectsAndKeepsSettings() {
        MagicShellClient.get().installMagicShell(RuntimeEnvironment.getApplication());
        idle();
        assertEquals(3, MagicShellClient.get().getState());
        // Writes screen_off_timeout and reads it back under the same first argument, 1, so the
        // value must survive the round trip through the host.
        SettingsModule.get().put(1, "screen_off_timeout", "600000");
        assertEquals("600000", SettingsModule.get().get(1, "screen_off_timeout"));
    }

    @Test
    public void serverClientsSeeTheDeviceAndTheLocalCloud() throws Exception {
        ScreenClient screens = ScreenClient.get();
        idle();
        ScreenInfo info = screens.getScreenInfo();
        assertNotNull(info);
        assertEquals(HostGlue.SCREEN_ID, info.id);
        // The screen info's did must match the one the host's server reports, so both clients see
        // the same device.
        assertEquals(mHost.server.did(), info.did);

        EnvInfo env = NetCore.get().fetchEnvInfo(5000);
        // The first env's first base URL must be the host cloud's, which is how the app's pages
        // find the local cloud.
        assertEquals(mHost.cloud.baseUrl(), env.envList.get(0).baseUrls.get(0));
    }

    private static void idle() {
        // Advances the paused main looper's clock by 500 ms and runs every task that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
