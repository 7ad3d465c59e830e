/*
 * Opens DeviceInfoActivity with the app connected through Device.start. It checks the fields the
 * activity fills from the app's screen info and from the server held by HostGlue. The first test
 * reads the default unbound screen. The second binds the screen at the cloud with a shop id, waits
 * for the app to see the binding, and then opens the activity and its shop QR dialog. Each test
 * stores its controller so tearDown can pause, stop and destroy the activity before the device is
 * stopped.
 */
package com.dorsazo.leansettings.ui.dialog.netdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import com.dorsazo.host.DorsazoServerStandIn;
import com.dorsazo.host.HostGlue;
import com.dorsazo.leansettings.App;
import com.dorsazo.leansettings.DeviceInfoActivity;
import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.ui.dialog.ShopIdQRDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The device info screen, with the screen the server stand-in holds for this device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoScreenTest {
    private HostGlue host;
    private ActivityController<DeviceInfoActivity> controller;

    @Before
    public void setUp() {
        host = Device.start();
    }

    @After
    public void tearDown() throws Exception {
        // The activity is taken down first, then the device it was connected to.
        controller.pause().stop().destroy();
        Device.stop(host);
    }

    @Test
    public void showsTheScreenOfTheServerAndItsEnv() {
        controller = Robolectric.buildActivity(DeviceInfoActivity.class).setup();
        DeviceInfoActivity activity = controller.get();
        assertEquals(String.valueOf(HostGlue.SCREEN_ID), text(activity, R.id.screen_id));
        assertEquals("Screen " + HostGlue.SCREEN_ID, text(activity, R.id.screen_name));
        assertEquals(activity.getString(R.string.horizontal_screen), text(activity, R.id.screen_direction));
        assertEquals(activity.getString(R.string.unbinded), text(activity, R.id.bind_status));
        // The env name and the MAC address are filled after setup, so the test waits for them.
        Device.await(() -> HostGlue.ENV_NAME.equals(text(activity, R.id.current_env)));
        String mac = host.server.mac().replace(":", "").toUpperCase();
        // Colons and letter case are dropped from both sides before the MAC comparison.
        Device.await(() -> text(activity, R.id.wifi_mac_address).replace(":", "").equalsIgnoreCase(mac));
        assertEquals(String.valueOf(DorsazoServerStandIn.VERSION), text(activity, R.id.server_version));
        assertEquals("1.0", text(activity, R.id.system_settings));
    }

    @Test
    public void menuShowsTheShopQrOfABoundScreen() throws Exception {
        // The screen is bound to the server's user with shop id 4711.
        host.cloud.registerScreen(host.cloud.screen(HostGlue.SCREEN_ID).put("bind", true)
                .put("bind_user_id", host.server.userId()).put("shop_id", 4711));
        // The app's screen info must show the binding before the activity is built, because the
        // fields are checked right after setup.
        Device.await(() -> App.getScreenInfo().bind);
        controller = Robolectric.buildActivity(DeviceInfoActivity.class).setup();
        DeviceInfoActivity activity = controller.get();
        assertEquals(activity.getString(R.string.binded), text(activity, R.id.bind_status));
        assertEquals("4711", text(activity, R.id.shop_id));

        // The menu key opens the shop QR dialog, whose code view carries the shop id as its
        // content description.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShopIdQRDialog);
        assertEquals("4711", ShadowDialog.getLatestDialog().findViewById(R.id.show_id_Qr)
                .getContentDescription().toString());
    }

    private static String text(DeviceInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
