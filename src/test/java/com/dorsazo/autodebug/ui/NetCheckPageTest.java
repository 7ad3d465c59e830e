/*
 * Opens the hub's network page on a device started through CheckDevice, with CENV set to "pub",
 * and waits with CheckDevice.waitFor until the page shows an expected text or link image. It then
 * reads what the check stored in CheckEntry's NetResult. Wi-Fi, the host's wired network and no
 * network at all each give a different run. tearDown destroys the activity before closing the
 * host.
 */
package com.dorsazo.autodebug.ui;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.dorsazo.autodebug.CheckDevice;
import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.NetResult;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.host.HostGlue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The network check page (net tile): connectivity, parameters, router ping (the gateway is this
 * machine), captive portal and internet. There is no internet here, so the run ends on the
 * internet step's error; the local steps before it pass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetCheckPageTest {
    private HostGlue host;
    private ActivityController<LocalCheckActivity> controller;

    @Before
    public void setUp() throws Exception {
        host = CheckDevice.start();
        MApplication.CENV = "pub";
    }

    @After
    public void tearDown() throws Exception {
        // The controller stays null if a test fails before open, so there is nothing to tear down.
        if (controller != null) controller.pause().stop().destroy();
        host.close();
    }

    private LocalCheckActivity open() {
        controller = Robolectric.buildActivity(LocalCheckActivity.class).setup();
        LocalCheckActivity activity = controller.get();
        // The click is not followed by an idle; the tests wait on the page's texts instead.
        activity.findViewById(R.id.net).performClick();
        return activity;
    }

    private static String text(LocalCheckActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void wifiRunPassesTheLocalStepsAndStopsAtTheInternet() throws Exception {
        // Wi-Fi is set before the page opens, so the run uses it.
        CheckDevice.wifi();
        LocalCheckActivity activity = open();
        String noInternet = activity.getString(R.string.external_inaccessible);

        CheckDevice.waitFor("internet error", () -> noInternet.equals(text(activity, R.id.text1)),
                () -> text(activity, R.id.text1));
        // The fifth step's text stays empty, so the run did not go past the internet step.
        assertEquals("", text(activity, R.id.text5));
        // the device-router link passed (router ping), the router-internet link failed
        assertEquals(R.drawable.connect, CheckDevice.background(activity.findViewById(R.id.devices_outside_anim)));
        assertEquals(R.drawable.no_connect, CheckDevice.background(activity.findViewById(R.id.routing_outside_anim)));

        NetResult result = CheckEntry.getInstance().getNetResult();
        // The AP name keeps its quotes, the form in which Android returns a Wi-Fi SSID.
        assertEquals("\"local\"", result.getApName());
        assertEquals("127.0.0.1", result.getNetGate());
    }

    @Test
    public void ethernetParametersComeFromMagicShell() throws Exception {
        // the host's wired network is the active one
        LocalCheckActivity activity = open();

        // Waits on the device-router link image, because these parameters are read before that
        // step passes.
        CheckDevice.waitFor("LAN ok", () -> CheckDevice.background(
                activity.findViewById(R.id.devices_outside_anim)) == R.drawable.connect);
        NetResult result = CheckEntry.getInstance().getNetResult();
        // MagicShell's Ethernet configuration is DHCP
        assertEquals("动态Ip", result.getApName());
        assertEquals("127.0.0.1", result.getIp());
        assertEquals("255.0.0.0", result.getMask());
        assertEquals("127.0.0.1", result.getNetGate());
    }

    @Test
    public void withoutNetworkTheFirstStepShowsWhy() throws Exception {
        // The host's device starts on its wired network; take it away and turn Wi-Fi off
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and Wi-Fi off, the first step reports that Wi-Fi is disabled.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        LocalCheckActivity activity = open();
        String wifiOff = activity.getString(R.string.wifi_disabled);

        CheckDevice.waitFor("no network", () -> wifiOff.equals(text(activity, R.id.text1)),
                () -> text(activity, R.id.text1));
        // The second step's text stays empty.
        assertEquals("", text(activity, R.id.text2));
    }
}
