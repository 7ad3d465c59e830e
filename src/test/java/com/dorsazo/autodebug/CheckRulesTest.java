/*
 * Drives single device-check tasks directly, without a work flow, and compares what they report to
 * the recorder with the app's resource strings, so the expected texts follow the resources. setUp
 * fills the MApplication statics that the tasks read and registers the recorder with CheckEntry.
 * tearDown puts the free-memory limit back and releases CheckEntry for the next test. The NTP
 * cases run NtpTask against a local NtpResponder whose clock is skewed by a chosen amount.
 */
package com.dorsazo.autodebug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.common.LookupManager;
import com.dorsazo.autodebug.common.PmManager;
import com.dorsazo.autodebug.task.basistask.HdlCallNumberTask;
import com.dorsazo.autodebug.task.basistask.MemCheckTask;
import com.dorsazo.autodebug.task.basistask.NetServerPortTask;
import com.dorsazo.autodebug.task.basistask.NtpTask;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.GregorianCalendar;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Rules the device checks rest on: the free-memory limit, NTP's 30 s tolerance, the version order,
 * every GC node answering, the call-number check in the "hdl" environment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckRulesTest {
    private final CheckRecorder recorder = new CheckRecorder();
    /**
     * Saved because the memory test overwrites this static, and later tests in the same JVM would
     * otherwise keep its value.
     */
    private final double limit = MApplication.LIMIT_FREE_SPACE;

    @Before
    public void setUp() {
        // The statics are set before any task runs, because the tasks read their texts through
        // MApplication.mResources.
        Application app = RuntimeEnvironment.getApplication();
        MApplication.mContext = app;
        MApplication.mResources = app.getResources();
        CheckEntry.getInstance().setFunctionCheckListener(recorder);
    }

    @After
    public void tearDown() {
        MApplication.LIMIT_FREE_SPACE = limit;
        CheckEntry.getInstance().release();
    }

    @Test
    public void freeMemoryBelowTheLimitDoesNotPass() {
        // MemFree of this machine, read through the root shell as on the device
        MApplication.isMagicShellConnected = true;
        // The two verdicts differ in kind as well as text: a pass is reported through onFinished
        // and a failure through onNotPass.
        String ok = "finished device_mem: " + MApplication.mResources.getString(R.string.device_mem_detection_normal);
        String low = "notPass device_mem: " + MApplication.mResources.getString(R.string.system_available_mem_small);

        new MemCheckTask().checkFreeMem(recorder);
        // contains rather than equals, because the check may report more than this one event with
        // the real limit.
        assertTrue(recorder.events.toString(), recorder.events.contains(ok));

        // No free-memory reading can reach Double.MAX_VALUE, so the check must fail. Clearing
        // first leaves the not-pass event as the only one.
        MApplication.LIMIT_FREE_SPACE = Double.MAX_VALUE;
        recorder.events.clear();
        assertFalse(new MemCheckTask().checkFreeMem(recorder));
        assertEquals(java.util.Collections.singletonList(low), recorder.events);
    }

    @Test
    public void cameraErrorMinutesKeepTheAfternoon() {
        // GregorianCalendar months count from zero. Seconds are dropped and the 24-hour hour is
        // kept, so 15:30:40 comes back as 15:30:00, which is 40000 ms less.
        long afternoon = new GregorianCalendar(2026, 11, 17, 15, 30, 40).getTimeInMillis();
        assertEquals(afternoon - 40000, Utils.timeStamp2Date(afternoon, null));
        // "12:30" must parse as noon, 12:30, and not as 00:30.
        assertEquals(new GregorianCalendar(2026, 11, 17, 12, 30).getTimeInMillis(),
                Utils.date2TimeStamp("2026-12-17 12:30", null));
    }

    /**
     * Clears events, then runs NtpTask while the responder is open. try-with-resources closes the
     * responder, freeing port 123, before the second recorded event is returned.
     */
    private String ntpWithSkew(long skewMs) throws Exception {
        recorder.events.clear();
        try (NtpResponder ignored = new NtpResponder(skewMs)) {
            new NtpTask().doWork();
        }
        return recorder.events.get(1);
    }

    @Test
    public void clockWithin30SecondsOfNtpPasses() throws Exception {
        String ok = "finished device_ntp: " + MApplication.mResources.getString(R.string.system_time_check);
        // A skew of 25 s either way is inside the 30 s tolerance. A skew of 45 s either way is
        // outside it and gives a not-pass event that begins with the error text.
        assertEquals(ok, ntpWithSkew(25000));
        assertEquals(ok, ntpWithSkew(-25000));
        String off = ntpWithSkew(45000);
        assertTrue(off, off.startsWith("notPass null: " + MApplication.mResources.getString(R.string.system_time_check_error)));
        assertTrue(ntpWithSkew(-45000).startsWith("notPass"));
    }

    @Test
    public void releaseNewerThanInstalledNeedsUpdate() {
        PmManager pm = PmManager.getInstance();
        // Versions compare segment by segment as numbers. 200 beats 193, and 10 beats 9 even
        // though "10" sorts before "9" as text.
        assertTrue(pm.isNeedUpdate("3.200.0", "3.193.0"));
        assertTrue(pm.isNeedUpdate("1.10", "1.9.9"));
        // An extra nonzero segment makes a version newer, while an extra ".0" does not: "1.2.0"
        // equals "1.2" two lines below.
        assertTrue(pm.isNeedUpdate("1.2.1", "1.2"));
        assertTrue(pm.isNeedUpdate("2.0.0", "1.9"));
        assertFalse(pm.isNeedUpdate("1.2.0", "1.2"));
        assertFalse(pm.isNeedUpdate("1.2", "1.2"));
        assertFalse(pm.isNeedUpdate("1.2", "1.2.1"));
        assertFalse(pm.isNeedUpdate("1.9", "1.10"));
        assertFalse(pm.isNeedUpdate("2", "1.0"));
    }

    @Test
    public void oneGcNodeThatFailsFailsTheServerPorts() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Both GC entries point at the same server, so requests take the queued replies in
            // order: the first node gets the default 200 and the second gets 404.
            server.enqueue(new MockResponse());
            server.enqueue(new MockResponse().setResponseCode(404));
            server.start();
            String gc = "{\"base_url\":\"" + server.url("/") + "\"}";
            LookupManager.getInstance().setLookupStr("{\"data\":{\"GC\":[" + gc + "," + gc + "]}}");
            new NetServerPortTask().doWork();
        }
        // The failing node's response code is appended right after the text, with no separator.
        assertEquals("notPass server_port: " + MApplication.mResources.getString(R.string.gc_node_response_code) + 404,
                recorder.events.get(1));
    }

    @Test
    public void callNumberCheckRunsInTheHdlEnvironment() {
        // Sets the environment property that this check looks for before it runs. The expected
        // list holds just the not-pass event.
        ShadowSystemProperties.override("ro.dorsazo.cenv", "hdl");
        // no player is installed here, so the check stops at its version
        new HdlCallNumberTask().doWork();
        assertEquals(java.util.Collections.singletonList("notPass hdl_callnumber_check: "
                + MApplication.mResources.getString(R.string.player_version_islow)), recorder.events);
    }
}
