package com.dorsazo.autodebug;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.ui.PhysicalRotateCheckActivity;
import com.dorsazo.host.HostGlue;
import com.dorsazo.screen.ScreenClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * The auto workflow: every check of the network, server, speed, system, rotation and app-logic
 * parts in one run. The internet (www.baidu.com, and the speed test's file) is a local HTTPS proxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS on both ends
public class AutoWorkflowTest {
    private HostGlue host;
    private NtpResponder ntp;
    private MockWebServer internet;
    private final CheckRecorder recorder = new CheckRecorder();

    @Before
    public void setUp() throws Exception {
        host = CheckDevice.start();
        CheckDevice.wifi();
        new MApplication(host.app);
        CheckDevice.idle();
        ntp = new NtpResponder(0);
        internet = CheckDevice.internet(request -> new MockResponse()
                .setBody(new Buffer().write(new byte[64 * 1024])), "www.baidu.com", "www.example");
        CheckEntry.getInstance().setFunctionCheckListener(recorder);
    }

    @After
    public void tearDown() throws Exception {
        CheckEntry.getInstance().release();
        ntp.close();
        CheckDevice.closeInternet(internet);
        host.close();
    }

    @Test
    public void autoFlowRunsEveryCheckToItsEnd() throws Exception {
        // the cloud's release is the installed version
        host.cloud.publishSysApk(new JSONObject().put("pkg", "com.dorsazo.player").put("version", "3.100.0")
                .put("c_version", "3.100.0").put("url", host.cloud.baseUrl() + "/apk/player.apk")
                .put("md5", "0123456789abcdef0123456789abcdef").put("length", 1024));
        CheckDevice.waitFor("screen", () -> ScreenClient.get().getScreenStr() != null);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        CheckDevice.idle();
        CheckEntry.getInstance().startAutoTest();
        CheckDevice.waitFor("auto flow finished", 4, () -> {
            // the system starts the activity PhysicalRotateTask asks for
            Intent started = shadowOf(host.app).getNextStartedActivity();
            if (started != null && PhysicalRotateCheckActivity.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildActivity(PhysicalRotateCheckActivity.class, started).setup();
            }
            return recorder.events.contains("flowFinished");
        }, () -> recorder.events);
        for (String f : new String[]{"external_network: " + host.app.getString(R.string.external_network_detection_normal),
                "lookup", "server_port", "net_speed", "device_ntp", "get_version", "physical_rotate",
                "multcast_check", "recognition_engine_check"}) {
            assertTrue(recorder.events.toString(), recorder.has("finished " + f));
        }
    }
}
