package com.dorsazo.autodebug.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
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
import org.robolectric.annotation.ConscryptMode;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * The speed page: the speed test downloads its test file (https://www.example/..., served here by
 * a local HTTPS proxy with a certificate made for the run and trusted by this JVM), moves the
 * gauge and rates the average; the packet-loss ping goes to the base URL's host (this machine).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS on both ends
public class SpeedCheckPageTest {
    private static final int FILE_SIZE = 4 * 1024 * 1024;

    private HostGlue host;
    private ActivityController<LocalCheckActivity> controller;
    private MockWebServer proxy;
    private volatile String served;

    @Before
    public void setUp() throws Exception {
        host = CheckDevice.start();
        CheckDevice.wifi();
        MApplication.CENV = "pub";
        MApplication.BASEURL = "http://127.0.0.1";

        proxy = CheckDevice.internet(request -> {
            served = request.getHeader("Host") + request.getPath();
            return new MockResponse().setBody(new Buffer().write(new byte[FILE_SIZE]));
        }, "www.example", "cdn.example");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        CheckDevice.closeInternet(proxy);
        host.close();
    }

    @Test
    public void speedTestRatesTheDownloadAndPingShowsPacketLoss() throws Exception {
        controller = Robolectric.buildActivity(LocalCheckActivity.class).setup();
        LocalCheckActivity activity = controller.get();
        activity.findViewById(R.id.speed).performClick();
        CheckDevice.idle();
        SpeedCheckFragment page = (SpeedCheckFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // the loss ping runs beside the speed test (45 probes, about 45 s)
        page.package_loss_rate_button.performClick();

        float[] peak = {0};
        CheckDevice.waitFor("rating", () -> {
            peak[0] = Math.max(peak[0], page.avageSpeed);
            return page.avageSpeedTextView.getText().length() > 0;
        });
        assertEquals("www.example/apk/MstarUpgrade.bin", served);
        assertTrue("gauge moved", peak[0] > 0);
        // 4 MiB over the 151 samples of 200 ms, in the page's unit: 4 * 5 / 151 = 0.13 (poor)
        assertEquals(String.format(activity.getString(R.string.net_avage_speed), 0.13f,
                activity.getString(R.string.speed_jiaocha)), page.avageSpeedTextView.getText().toString());

        TextView loss = activity.findViewById(R.id.package_loss_rate_text);
        CheckDevice.waitFor("packet loss", () -> loss.getText().length() > 0);
        assertEquals(String.format(activity.getString(R.string.loss_package_rate), " 0%"),
                loss.getText().toString());
    }
}
