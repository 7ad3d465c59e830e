/*
 * Runs whole CheckEntry work flows on a device started through CheckDevice, with Wi-Fi set and
 * MApplication built on the host's app. Each test waits with CheckDevice.waitFor until a marker
 * event or text appears; the last supplier gives what to show if the wait fails. The device flow
 * needs the test to start the rotation activity itself, and the app-logic flow first needs a
 * network-change broadcast. tearDown releases the engine, closes any NTP responder, and then
 * closes the host.
 */
package com.dorsazo.autodebug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.ui.NetStableFragment;
import com.dorsazo.autodebug.ui.PhysicalRotateCheckActivity;
import com.dorsazo.autodebug.ui.RemoteActivity;
import com.dorsazo.host.HostGlue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * The workflows CheckEntry offers beside the pages, run until they end or stop, with the rotation
 * check's activity and the multicast responder; the stability page; and the remote page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OtherWorkflowsTest {
    private HostGlue host;
    /**
     * Only the device-flow test opens a responder, which is why tearDown checks for null.
     */
    private NtpResponder ntp;
    private final CheckRecorder recorder = new CheckRecorder();

    @Before
    public void setUp() throws Exception {
        host = CheckDevice.start();
        CheckDevice.wifi();
        // MApplication is built on the host's app before the listener is registered, with
        // CheckDevice.idle called between the two.
        new MApplication(host.app);
        CheckDevice.idle();
        CheckEntry.getInstance().setFunctionCheckListener(recorder);
    }

    @After
    public void tearDown() throws Exception {
        CheckEntry.getInstance().release();
        if (ntp != null) ntp.close();
        host.close();
    }

    /** Multicast must stay on this machine: the route to the group goes over loopback. */
    private static void assertMulticastStaysOnThisMachine() throws Exception {
        // Runs "ip route get" for a multicast group, with stderr merged into the output. (?s) lets
        // ".*" cross line breaks, and \bdev lo\b requires the route to use the lo interface.
        Process ip = new ProcessBuilder("ip", "route", "get", "224.0.0.1").redirectErrorStream(true).start();
        String route = new String(ip.getInputStream().readAllBytes());
        ip.waitFor();
        assertTrue("multicast would leave this machine: " + route, route.matches("(?s).*\\bdev lo\\b.*"));
    }

    private String rotationVerdict(String model) throws Exception {
        // The model is set before the flow starts; the rotation verdict depends on it.
        ShadowBuild.setModel(model);
        recorder.events.clear();
        CheckEntry.getInstance().startDeviceBasicTest();
        // the system starts the activity PhysicalRotateTask asks for
        CheckDevice.waitFor("rotation check started",
                () -> shadowOf(host.app).peekNextStartedActivity() != null, () -> recorder.events);
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(PhysicalRotateCheckActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(PhysicalRotateCheckActivity.class, started).setup();
        CheckDevice.waitFor("device flow finished", () -> recorder.events.contains("flowFinished"),
                () -> recorder.events);
        // The storage, memory and NTP steps must all have finished before the flow's end counts.
        for (String f : new String[]{"storage", "device_mem", "device_ntp"}) {
            assertTrue(recorder.events.toString(), recorder.has("finished " + f));
        }
        // Returns the first rotation verdict. If there is none, it fails and shows every recorded
        // event.
        for (String e : recorder.events) if (e.startsWith("finished physical_rotate")) return e;
        throw new AssertionError(recorder.events.toString());
    }

    @Test
    public void deviceBasicFlowRunsToItsEndWithTheRotationVerdict() throws Exception {
        // Zero skew lets the NTP step pass. The one responder serves both runs of the flow below.
        ntp = new NtpResponder(0);
        // The first model string gives the supported-rotation text and the second gives the
        // unsupported one.
        assertEquals("finished physical_rotate: " + host.app.getString(R.string.support_system_rotate),
                rotationVerdict("dorsazo-tv"));
        assertEquals("finished physical_rotate: " + host.app.getString(R.string.unsupport_system_rotate),
                rotationVerdict("BAOFENG_TVAML_T962"));
    }

    @Test
    public void appLogicFlowAnswersTheMulticastProbeOnceAndStopsAtTheRecommendEngine() throws Exception {
        // Checked before the broadcast, so the probe never starts when the route would leave this
        // machine.
        assertMulticastStaysOnThisMachine();
        // a network change starts the multicast responder (receiver declared in the manifest)
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Lets the receiver's work on the main looper run before the flow starts.
        CheckDevice.idle();
        CheckEntry.getInstance().startAppLogicTest();
        // the player stand-in is older than the recommend engine needs
        CheckDevice.waitFor("app logic flow stopped", () -> recorder.has("notPass recommend_engine_check"),
                () -> recorder.events);
        // The exact list shows that each of the first three steps starts and finishes once. The
        // recommend-engine step records only its not-pass, with no start event, and nothing comes
        // after it.
        assertEquals(List.of("start multcast_check", "finished multcast_check", "start monitor_check",
                "finished monitor_check", "start hk_camera", "finished hk_camera", "notPass recommend_engine_check"),
                recorder.steps());
        assertTrue(recorder.events.toString(), recorder.events.contains("finished multcast_check: "
                + host.app.getString(R.string.multicast_detection_normal)));
    }

    @Test
    public void stabilityFlowSamplesForThreeMinutesAndGivesItsVerdict() throws Exception {
        // A bare FragmentActivity hosts the page, so only the fragment's own behaviour is tested.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the stability page starts the flow when it resumes; its verdict ends the countdown
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new NetStableFragment()).commitNow();
        TextView shown = activity.findViewById(R.id.text2);
        String stable = "0\n\n" + host.app.getString(R.string.stable);
        // Waits until the countdown reads 0 and the stable verdict follows after a blank line. The
        // 4 is passed to CheckDevice.waitFor as its wait limit.
        CheckDevice.waitFor("verdict", 4, () -> shown.getText().toString().endsWith(stable), shown::getText);
        assertTrue(recorder.events.toString(), recorder.events.contains("start net_stable"));
        assertEquals(R.drawable.dots_100021, CheckDevice.background(activity.findViewById(R.id.routing_outside_anim)));
    }

    @Test
    public void remotePageOpensWithItsTexts() {
        RemoteActivity activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
        // The info line is "DebugId : " followed by the host server's user id and a newline.
        assertEquals("DebugId : " + host.server.userId() + "\n", ((TextView) activity.findViewById(R.id.info)).getText().toString());
        assertTrue(MApplication.remoteHandler != null);
    }
}
