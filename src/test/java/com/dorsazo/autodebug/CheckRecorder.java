/*
 * Records each FunctionCheckListener callback as one string in events, in arrival order, so a test
 * can compare what a task reported. onProcess and onNetChange record nothing. steps() strips each
 * event's text and has() matches by prefix.
 */
package com.dorsazo.autodebug;

import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.impl.FunctionCheckListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helper: a FunctionCheckListener that records "start f", "finished f: tips", "notPass f: text". */
public class CheckRecorder implements FunctionCheckListener {
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so steps() and has() can read while callbacks
     * still append.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();

    public void onStart(String module, String function) { events.add("start " + function); }
    public void onException(String function, String tips, Object detail) { events.add("exception " + function); }
    public void onFinished(ResultBean r) { events.add("finished " + r.getFunction() + ": " + r.getResultTips()); }
    public void onWorkFlowFinished(String id) { events.add("flowFinished"); }
    public void onNotPass(ErrorInfo e) { events.add("notPass " + e.getFunction() + ": " + e.getDescription()); }
    public void onProcess(Object object) { }
    public void onNetChange() { }

    /** The events without their texts ("finished f: tips" as "finished f"), in order. */
    public List<String> steps() {
        List<String> steps = new ArrayList<>();
        // Limit 2 splits at the first colon only: "finished device_mem: normal" becomes "finished
        // device_mem", and an event with no colon stays whole.
        for (String e : events) steps.add(e.split(":", 2)[0]);
        return steps;
    }

    public boolean has(String prefix) {
        for (String e : events) if (e.startsWith(prefix)) return true;
        return false;
    }
}
