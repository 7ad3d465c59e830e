package com.dorsazo.autodebug;

import static org.junit.Assert.assertEquals;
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

import java.util.ArrayList;
import java.util.List;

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
 * The auto workflow: the checks of the network, server, speed, system, rotation and app-logic
 * parts in one run, up to the recommend engine's, which the player stand-in does not pass. The
 * internet (www.baidu.com, and the speed test's file) is a local HTTPS proxy.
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
    public void autoFlowRunsEachCheckOnceUntilOneDoesNotPass() throws Exception {
        // the cloud's releases are the installed versions
        for (String app : new String[]{"player", "server"}) {
            host.cloud.publishSysApk(new JSONObject().put("pkg", "com.dorsazo." + app).put("version", "3.100.0")
                    .put("c_version", "3.100.0").put("url", host.cloud.baseUrl() + "/apk/" + app + ".apk")
                    .put("md5", "0123456789abcdef0123456789abcdef").put("length", 1024));
        }
        CheckDevice.waitFor("screen", () -> ScreenClient.get().getScreenStr() != null);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        CheckDevice.idle();
        CheckEntry.getInstance().startAutoTest();
        CheckDevice.waitFor("auto flow stopped", 4, () -> {
            // the system starts the activity PhysicalRotateTask asks for
            Intent started = shadowOf(host.app).getNextStartedActivity();
            if (started != null && PhysicalRotateCheckActivity.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildActivity(PhysicalRotateCheckActivity.class, started).setup();
            }
            return recorder.has("notPass recommend_engine_check");
        }, () -> recorder.events);
        // each step reports once, in the flow's order, and the flow stops at the step that does not pass
        List<String> steps = new ArrayList<>();
        for (String f : ("net_open net_param router businesswifi external_network cloud_services_connect lookup server"
                + " server_port file_download net_speed shell_install storage device_mem device_ntp check_version"
                + " get_version physical_rotate multcast_check monitor_check hk_camera").split(" ")) {
            steps.add("start " + f);
            steps.add("finished " + f);
            if (f.equals("server_port")) {
                steps.addAll(List.of("finished " + f, "finished " + f)); // the GC, US and CS nodes each
            }
        }
        steps.add("notPass recommend_engine_check");
        assertEquals(steps, recorder.steps());
        for (String f : new String[]{"external_network: " + host.app.getString(R.string.external_network_detection_normal),
                "get_version: " + host.app.getString(R.string.release_app_version_detection_normal),
                "multcast_check: " + host.app.getString(R.string.multicast_detection_normal)}) {
            assertTrue(recorder.events.toString(), recorder.events.contains("finished " + f));
        }
    }
}
