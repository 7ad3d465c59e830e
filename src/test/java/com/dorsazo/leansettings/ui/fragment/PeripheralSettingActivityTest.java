/*
 * Checks the peripheral settings screen under Robolectric: each switch click must reach the state
 * the device keeps, and a freshly opened screen must show that state again. The checked state
 * lives in the Ethernet manager, the board's USB state and persist.sys system properties. Before
 * each test, setUp sets the board model and starts a device host through PrefScreens, and tearDown
 * stops that host afterwards. Screens are opened by activity class and fragment id, and their
 * switches are found and clicked by title string.
 */
package com.dorsazo.leansettings.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;

import ashy.earl.magicshell.clientapi.EthernetManagerModule;

import com.dorsazo.host.HostGlue;
import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.display.PrefScreens;
import com.dorsazo.leansettings.ui.activity.PeripheralSettingActivity;
import com.dorsazo.showtopdevelopsdk.DorsazoSystemControlManager;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PeripheralSettingActivityTest {
    private HostGlue host;

    @Before
    public void setUp() {
        // Set first, so the model is already in place when the host starts and when the screens
        // later open.
        ShadowBuild.setModel("Dorsazo_T963");
        host = PrefScreens.startDevice();
    }

    @After
    public void tearDown() throws IOException {
        // Stops the host started in setUp, through the handle kept from startDevice.
        PrefScreens.stopDevice(host);
    }

    @Test
    public void switchesChangedAreHeldByTheDeviceAndShownAgain() {
        // USB 1 starts with its disable state set false, and the single click on set_usb1 below
        // must leave the board reporting 1.
        DorsazoSystemControlManager.getInstance().setUsbDisableState(1, false);
        PrefScreens screen = PrefScreens.open(PeripheralSettingActivity.class, R.id.peripheralSettingFragment);
        // Ethernet starts checked, so one click turns it off.
        assertTrue(screen.checked(R.string.ethernet));

        // Each switch is clicked once. The asserts that follow read each value from the device or
        // the system properties, not from the views.
        screen.click(R.string.ethernet);
        screen.click(R.string.set_usb1);
        screen.click(R.string.read_u_disk);
        screen.click(R.string.anti_burn_screen);
        screen.click(R.string.horn);

        assertFalse(EthernetManagerModule.get().getEthernetEnabledState());
        assertEquals(1, DorsazoSystemControlManager.getInstance().getUsbDisableState(1));
        assertEquals("true", SystemProperties.get("persist.sys.usb_control"));
        assertEquals("false", SystemProperties.get("persist.sys.anti_burn_screen"));
        assertEquals("true", SystemProperties.get("persist.sys.horn_state"));
        // Closing and reopening shows that the second screen builds its switches from the stored
        // state, not from the first screen's views.
        screen.close();
        PrefScreens again = PrefScreens.open(PeripheralSettingActivity.class, R.id.peripheralSettingFragment);
        assertFalse(again.checked(R.string.ethernet));
        assertTrue(again.checked(R.string.set_usb1));
        assertTrue(again.checked(R.string.read_u_disk));
        assertFalse(again.checked(R.string.anti_burn_screen));
        assertTrue(again.checked(R.string.horn));
    }

    /** Turning USB 1 off on the board turns U-disk reading off too. */
    @Test
    public void usb1OffAlsoStopsUDiskReading() {
        // The board and the property both start in the state the click will undo, so one click
        // must turn USB 1 off.
        DorsazoSystemControlManager.getInstance().setUsbDisableState(1, true);
        SystemProperties.set("persist.sys.usb_control", "true");
        PrefScreens screen = PrefScreens.open(PeripheralSettingActivity.class, R.id.peripheralSettingFragment);

        screen.click(R.string.set_usb1);

        assertEquals(0, DorsazoSystemControlManager.getInstance().getUsbDisableState(1));
        // The U-disk switch follows on the same open screen, without a reopen.
        assertFalse(screen.checked(R.string.read_u_disk));
        assertEquals("false", SystemProperties.get("persist.sys.usb_control"));
    }

    /** The screen asks the board for the USB state; the board's reply sets the USB 1 switch. */
    @Test
    public void usbStateComesFromTheBoardsReply() {
        // Opening the screen sends the USB status query, so it must be the last broadcast the host
        // app sent.
        PrefScreens screen = PrefScreens.open(PeripheralSettingActivity.class, R.id.peripheralSettingFragment);
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        assertEquals("com.intent.action.USB_STATUS", sent.get(sent.size() - 1).getAction());

        // The reply carries the state as the string "true" in the usbState extra. Idling the main
        // looper delivers it before the switch is read.
        host.app.sendBroadcast(new Intent("com.action.reply.USB_STATUS").putExtra("usbState", "true"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.checked(R.string.set_usb1));
    }
}
