/*
 * Calls NfcBroadCast.onReceive directly with an nfc-value extra and checks two effects. The first
 * is a trigger reported to host.cloud that carries the key and HostGlue.SCREEN_ID. The second is a
 * pair of broadcasts, one for keyboard input and one hardware-common event, each carrying the same
 * value. Device.start and Device.stop wrap the test, and Device.await waits because the effects do
 * not appear at once.
 */
package com.dorsazo.leansettings.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorsazo.host.HostGlue;
import com.dorsazo.leansettings.ui.dialog.netdev.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** An NFC key broadcast to the app reaches the cloud and is announced as keyboard input. */
@RunWith(RobolectricTestRunner.class)
public class NfcKeyTest {
    private HostGlue host;

    @Before
    public void setUp() {
        host = Device.start();
    }

    @After
    public void tearDown() throws Exception {
        Device.stop(host);
    }

    @Test
    public void nfcKeyIsSentToTheCloudAndBroadcast() throws Exception {
        new NfcBroadCast().onReceive(host.app, new Intent().putExtra("nfc-value", "04A1B2C3"));
        // The test waits until at least one trigger has been recorded before reading the first
        // one.
        Device.await(() -> !host.cloud.triggers.isEmpty());
        assertEquals("04A1B2C3", host.cloud.triggers.get(0).getString("trigger_nfc_key"));
        assertEquals(HostGlue.SCREEN_ID, host.cloud.triggers.get(0).getLong("screen_id"));
        // Only the hardware-common broadcast is awaited. The keyboard broadcast is then read from
        // the same list and is expected to be present by then.
        Device.await(() -> find(shadowOf(host.app).getBroadcastIntents(), "action.com.dorsazo.hardware.common") != null);
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        Intent keyboard = find(sent, "action.inputevent.askeyboard");
        assertEquals("04A1B2C3", keyboard.getStringExtra("content"));
        assertEquals("NFC", keyboard.getStringExtra("device_type"));
        assertEquals("04A1B2C3", find(sent, "action.com.dorsazo.hardware.common").getStringExtra("DEVICE_VALUE"));
    }

    private static Intent find(List<Intent> intents, String action) {
        for (Intent intent : intents) {
            // The first intent with a matching action is returned. When none matches the method
            // returns null, and the caller's getStringExtra then throws NullPointerException.
            if (action.equals(intent.getAction())) return intent;
        }
        return null;
    }
}
