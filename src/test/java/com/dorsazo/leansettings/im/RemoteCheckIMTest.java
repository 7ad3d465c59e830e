/*
 * Feeds IM messages through host.server as if they came from one sender, then checks each
 * command's effect and the replies sent back. The main looper is idled after every delivery. The
 * recovery wipe is awaited by polling with sleeps, because it is not guaranteed to appear within
 * that idle. The replies are checked together, in order, at the end.
 */
package com.dorsazo.leansettings.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.dorsazo.host.HostGlue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** Commands from the IM server, as the app (its App registers RemoteCheckIM) receives them. */
@RunWith(RobolectricTestRunner.class)
public class RemoteCheckIMTest {
    private static final String FROM = "admin@im.local";
    private HostGlue host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void settingsCommandsAreHandledAndAnsweredToTheSender() throws Exception {
        host = HostGlue.install();
        shadowOf(Looper.getMainLooper()).idle();

        deliver("settings:setting_input_source");
        // The input source command is expected to set hdmi1.
        assertEquals("hdmi1", Settings.System.getString(host.app.getContentResolver(), "setting_input_source"));
        deliver("settings:recovery");
        // This polls up to 100 times at 20 ms, about two seconds in all, and stops as soon as a
        // wipe is recorded.
        for (int i = 0; i < 100 && host.magicShell.wipes.isEmpty(); i++) Thread.sleep(20);
        // Exactly one wipe is expected to be recorded.
        assertEquals(Collections.singletonList(""), host.magicShell.wipes);
        deliver("settings:reboot");
        deliver("play:next");

        // The four commands yield three replies, each prefixed with the sender and listed in
        // arrival order. The text must match the app's replies exactly.
        assertEquals(Arrays.asList(FROM + ": Settings inut source sucess", FROM + ": Rebooting to recovery",
                FROM + ": nothing need handle"), host.server.imReplies);
    }

    private void deliver(String msg) {
        host.server.deliverImMessage(FROM, msg);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
