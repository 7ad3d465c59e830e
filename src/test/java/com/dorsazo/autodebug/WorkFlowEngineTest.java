/*
 * Checks two engine rules: a work flow with no configuration file fails while it is initialised,
 * and a running flow stops at its first not-pass. setUp fills the MApplication statics the tasks
 * read. The first test listens on the CurrentWorkFlow directly; the second listens through
 * CheckEntry and polls the shared events list until the flow stops.
 */
package com.dorsazo.autodebug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.impl.WorkFlowListener;
import com.dorsazo.autodebug.task.basistask.WorkFlowTask;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.workthread.CurrentWorkFlow;
import com.dorsazo.autodebug.workthread.WorkFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Rules of the self-check work-flow engine (CheckEntry, CurrentWorkFlow, WorkFlowTask). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorkFlowEngineTest {

    /**
     * A CopyOnWriteArrayList, because flow callbacks append to it while the test thread reads it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        MApplication.mContext = app;
        MApplication.mResources = app.getResources();
    }

    @After
    public void tearDown() {
        CheckEntry.getInstance().release();
    }

    @Test
    public void workflowWithoutNodesReportsConfigFileError() {
        CurrentWorkFlow flow = CheckEntry.getInstance().getCurrentWorkFlow();
        // Set directly on the CurrentWorkFlow field. Each callback records a short tag, and the
        // init callbacks also record their message.
        flow.workFlowListener = new WorkFlowListener() {
            public void onStart(String module, String function) { events.add("start"); }
            public void onException(String msg) { events.add("exception " + msg); }
            public void onNotPass(ErrorInfo errorInfo) { events.add("notPass"); }
            public void onPass(String module, String function) { events.add("pass"); }
            public void onFinished(String workFlowId) { events.add("finished"); }
            public void onInitStart(String msg) { events.add("initStart " + msg); }
            public void onInitException(String msg) { events.add("initException"); }
            public void onInitFinished(String msg) { events.add("initFinished"); }
        };
        // call_record is a work flow of the enum that ships no file.
        WorkFlowTask task = new WorkFlowTask(WorkFlow.CallRecord);
        // With the init action, doWork runs only the initialisation. It gives initStart carrying
        // the flow's name, then initException, then an exception that carries "config file error",
        // and no start or finished event.
        task.setAction("init");
        task.doWork();

        assertEquals(Arrays.asList("initStart call_record", "initException", "exception config file error"), events);
    }

    @Test
    public void passAdvancesAndNotPassStopsTheFlow() throws Exception {
        // Robolectric's device has a connected mobile network and neither Wi-Fi nor Ethernet:
        // net_open passes, net_param finds no valid IP and does not pass.
        CheckEntry.getInstance().setFunctionCheckListener(new FunctionCheckListener() {
            public void onStart(String module, String function) { events.add("start " + function); }
            public void onException(String function, String tips, Object detail) { events.add("exception"); }
            public void onFinished(ResultBean result) { events.add("finished " + result.getFunction()); }
            public void onWorkFlowFinished(String id) { events.add("flowFinished"); }
            public void onNotPass(ErrorInfo errorInfo) { events.add("notPass " + errorInfo.getFunction()); }
            public void onProcess(Object object) { }
            public void onNetChange() { }
        });
        // The flow runs asynchronously, so the test has to poll for its result.
        CheckEntry.getInstance().startNetBasicTest();

        // Polls every 20 ms for up to 10 s. The extra 300 ms lets any event that comes after the
        // stop reach the list, so the exact comparison below would catch it.
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains("notPass net_param") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(300);

        // No flowFinished and nothing after net_param's not-pass: the flow stops there.
        assertEquals(Arrays.asList("start net_open", "finished net_open", "start net_param", "notPass net_param"), events);
    }
}
