package com.dorsazo.autodebug.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.dorsazo.autodebug.CheckDevice;
import com.dorsazo.autodebug.R;
import com.dorsazo.host.DorsazoServerStandIn;
import com.dorsazo.host.HostGlue;
import com.dorsazo.host.SignageCloud;
import com.dorsazo.server.base.DorsazoServerClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The server page: base URL from NetCore's env, ping of its host, lookup, base URL, node ports
 * (HTTP to the GC and US nodes, telnet to the CS node) and the resource download.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerCheckPageTest {
    private HostGlue host;
    private ActivityController<LocalCheckActivity> controller;
    private final MockWebServer site = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        host = CheckDevice.start();
        CheckDevice.wifi();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        site.shutdown();
        host.close();
    }

    /**
     * A fuller cloud than the hosts' stand-in: its base URL answers, and its lookup names GC, US
     * and CS nodes (all this server) and the resource URLs. The server app's env points at it.
     */
    private void fullCloud() throws Exception {
        site.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String base = site.url("/").toString().replaceAll("/$", "");
                try {
                    if (request.getPath().equals("/get_system_live_nodes")) {
                        JSONObject node = new JSONObject().put("node_id", "n1").put("ip_addr", "127.0.0.1")
                                .put("base_url", base);
                        JSONObject cs = new JSONObject().put("node_id", "c1").put("c_domain", "127.0.0.1")
                                .put("c_host", "127.0.0.1").put("c_port", site.getPort());
                        JSONObject extra = new JSONObject().put("STATICS_URL", base + "/static/logo.png")
                                .put("VIDEO_STATICS_URL", base + "/video/intro.mp4");
                        JSONObject data = new JSONObject().put("GC", new JSONArray().put(node))
                                .put("US", new JSONArray().put(node)).put("CS", new JSONArray().put(cs))
                                .put("extra_urls", new JSONArray().put(extra));
                        return new MockResponse().setBody(new JSONObject().put("rst", "ok").put("data", data).toString());
                    }
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
                return new MockResponse().setBody("ok");
            }
        });
        site.start(InetAddress.getByName("127.0.0.1"), 0);
        SignageCloud cloud = new SignageCloud() {
            @Override
            public String baseUrl() {
                return site.url("/").toString().replaceAll("/$", "");
            }
        };
        DorsazoServerStandIn server = new DorsazoServerStandIn(cloud, HostGlue.ENV_NAME, HostGlue.USER_ID);
        ComponentName component = new ComponentName(DorsazoServerStandIn.PKG, DorsazoServerStandIn.SERVICE);
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(component), component, server);
        DorsazoServerClient.get().release();
        DorsazoServerClient.get().connectService(host.app);
        CheckDevice.idle();
    }

    private LocalCheckActivity open() {
        controller = Robolectric.buildActivity(LocalCheckActivity.class).setup();
        LocalCheckActivity activity = controller.get();
        activity.findViewById(R.id.server).performClick();
        CheckDevice.idle();
        // the first click only opens the page; the check starts from the page
        activity.findViewById(R.id.server).performClick();
        return activity;
    }

    private static String text(LocalCheckActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void allStepsPassAndThePageSaysTheNetworkIsFine() throws Exception {
        fullCloud();
        LocalCheckActivity activity = open();
        String fine = activity.getString(R.string.the_network_is_fine);

        CheckDevice.waitFor("network is fine", 60000, () -> fine.equals(text(activity, R.id.text5)));
        assertEquals(activity.getString(R.string.cloud_server_connect_normal), text(activity, R.id.text1));
        assertEquals(activity.getString(R.string.access_cloud_server_resources_normal), text(activity, R.id.text2));
        assertEquals(site.url("/").toString().replaceAll("/$", ""), MApplication.BASEURL);
        assertEquals(R.drawable.connect, CheckDevice.background(activity.findViewById(R.id.server_devices_outside_anim)));
    }

    @Test
    public void baseUrlThatDoesNotAnswerIsTheFailingStep() throws Exception {
        // the hosts' cloud answers the lookup but not its bare base URL
        LocalCheckActivity activity = open();
        String unreachable = activity.getString(R.string.server_inaccessible);

        CheckDevice.waitFor("server error", 60000, () -> unreachable.equals(text(activity, R.id.text1)));
        assertEquals("", text(activity, R.id.text5));
        assertEquals(R.drawable.no_connect, CheckDevice.background(activity.findViewById(R.id.server_devices_outside_anim)));
    }
}
