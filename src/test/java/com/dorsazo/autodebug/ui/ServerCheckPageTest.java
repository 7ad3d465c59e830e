/*
 * Opens the server-check page of LocalCheckActivity under Robolectric, runs it against the local
 * host that CheckDevice.start sets up, and waits on the page's text views for the outcome. setUp
 * starts the host and Wi-Fi. open() clicks the server button and polls until text5 exists, and
 * text() reads a view's text. tearDown takes the activity down before closing the host. One test
 * expects every step to pass; the other shuts the cloud down first and expects the lookup to be
 * the step that fails.
 */
package com.dorsazo.autodebug.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import com.dorsazo.autodebug.CheckDevice;
import com.dorsazo.autodebug.R;
import com.dorsazo.host.HostGlue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The server page: base URL from NetCore's env (the cloud stand-in), ping of its host, lookup,
 * base URL, node ports (HTTP to the GC and US nodes, telnet to the CS node) and the resource
 * download.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerCheckPageTest {
    /**
     * Owns the cloud whose base URL the page must adopt; it is closed last in tearDown.
     */
    private HostGlue host;
    /**
     * Stays null until open() runs, which is why tearDown checks it before winding the activity
     * down.
     */
    private ActivityController<LocalCheckActivity> controller;

    @Before
    public void setUp() throws Exception {
        host = CheckDevice.start();
        CheckDevice.wifi();
    }

    @After
    public void tearDown() throws Exception {
        // Runs the activity's pause, stop and destroy in lifecycle order before host.close().
        if (controller != null) controller.pause().stop().destroy();
        host.close();
    }

    private LocalCheckActivity open() throws InterruptedException {
        controller = Robolectric.buildActivity(LocalCheckActivity.class).setup();
        LocalCheckActivity activity = controller.get();
        activity.findViewById(R.id.server).performClick();
        // the first press opens the page and starts the check
        CheckDevice.waitFor("server page", () -> activity.findViewById(R.id.text5) != null);
        return activity;
    }

    private static String text(LocalCheckActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void allStepsPassAndThePageSaysTheNetworkIsFine() throws Exception {
        LocalCheckActivity activity = open();
        String fine = activity.getString(R.string.the_network_is_fine);

        // The wait is on text5, the page's verdict; text1 and text2 are asserted only after it,
        // once the earlier steps have reported.
        CheckDevice.waitFor("network is fine", () -> fine.equals(text(activity, R.id.text5)),
                () -> text(activity, R.id.text1));
        assertEquals(activity.getString(R.string.cloud_server_connect_normal), text(activity, R.id.text1));
        assertEquals(activity.getString(R.string.access_cloud_server_resources_normal), text(activity, R.id.text2));
        // The page must have taken its base URL from the cloud's env, so MApplication.BASEURL ends
        // up equal to the cloud's own base URL.
        assertEquals(host.cloud.baseUrl(), MApplication.BASEURL);
        // The connect drawable on the outside animation view marks a reachable server; the failing
        // test expects no_connect instead.
        assertEquals(R.drawable.connect, CheckDevice.background(activity.findViewById(R.id.server_devices_outside_anim)));
    }

    @Test
    public void cloudThatIsDownMakesTheLookupTheFailingStep() throws Exception {
        // The cloud is shut down before open(), so the env lookup fails from its first attempt.
        host.cloud.shutdown();
        LocalCheckActivity activity = open();
        String noLookup = activity.getString(R.string.failed_to_obtain_lookup);

        CheckDevice.waitFor("lookup error", () -> noLookup.equals(text(activity, R.id.text1)),
                () -> text(activity, R.id.text1));
        // text5 stays empty because the check stops at the lookup and never writes a verdict.
        assertEquals("", text(activity, R.id.text5));
        assertEquals(R.drawable.no_connect, CheckDevice.background(activity.findViewById(R.id.server_devices_outside_anim)));
    }
}
