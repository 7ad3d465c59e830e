/*
 * Checks reachability of the lookup nodes tagged GC, US and CS, in that order, and reports through
 * the FunctionCheckListener from CheckEntry. GC and US nodes get an HTTP GET on each node's
 * base_url through one shared OkHttpClient. Per-node outcomes are collected in mBooleans and the
 * latest failure reason is kept in errorMessage. CS nodes get a TCP connect through a
 * TelnetClient. The first missing node list or failed HTTP check sends onNotPass with code NC013
 * and ends doWork; each passing stage sends its own onFinished, so a full pass gives three
 * onFinished calls and then reportWorkFlow.
 */
package com.dorsazo.autodebug.task.basistask;

import android.text.TextUtils;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.LookUpNodeBean;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.bean.javaenum.Function;
import com.dorsazo.autodebug.bean.javaenum.Module;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.common.LookupManager;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.util.Lg;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.net.telnet.TelnetClient;

public class NetServerPortTask extends BasicTask {

    private static final String GC = "GC";
    private static final String US = "US";
    private static final String CS = "CS";
    /**
     * Static, so every instance shares one client; requests use execute, so each probe blocks the
     * calling thread until a response or an exception arrives.
     */
    private static final OkHttpClient sHttpClient = new OkHttpClient();

    /**
     * Outcomes of the probes for the tag being checked; created lazily and cleared at the start of
     * each isGCAndUSNodeAccess call.
     */
    private ArrayList<Boolean> mBooleans;
    /**
     * Reason for the latest failed GC or US probe, used as the error description when that stage
     * fails; it is never reset, so a message from an earlier node stays after later nodes pass.
     */
    private String errorMessage;
    private LookupManager mLookupManager = LookupManager.getInstance();

    @Override
    public void doWork() {
        FunctionCheckListener listener = CheckEntry.getInstance().getFunctionCheckListener();
        String module = Module.NET.toString();
        String function = Function.SERVER_PORT.toString();
        Lg.d(function);
        // With no listener the whole check is skipped, including reportWorkFlow.
        if (listener != null) {
            listener.onStart(module, function);
            ResultBean result = new ResultBean();
            result.setFunction(function);
            result.setModule(module);
            // check gc node
            ArrayList<LookUpNodeBean> gc = mLookupManager.getLookupNodesByTagName(GC);
            if (gc == null || gc.isEmpty()) {
                ErrorInfo error = initErrorInfo(MApplication.mContext.getString(R.string.failed_obtain_gc_node_info), "NC013",
                        "http://docs.example/book/183@NC013.html", "net", module, function);
                error.setModule(module);
                error.setFunction(function);
                listener.onNotPass(error);
                return;
            }
            // Each stage runs only after the previous one passed, because every failure branch
            // above and below returns before the next tag is looked up.
            if (isGCAndUSNodeAccess(GC, gc)) {
                result.setResultTips(MApplication.mResources.getString(R.string.gc_node_detection_succeeded));
                listener.onFinished(result);
            } else {
                ErrorInfo error = initErrorInfo(errorMessage, "NC013",
                        "http://docs.example/book/183@NC013.html", "net", module, function);
                error.setFunction(function);
                error.setModule(module);
                listener.onNotPass(error);
                return;
            }
            // check us node
            ArrayList<LookUpNodeBean> us = mLookupManager.getLookupNodesByTagName(US);
            if (us == null || us.isEmpty()) {
                ErrorInfo error = initErrorInfo(MApplication.mContext.getString(R.string.failed_obtain_us_node_info), "NC013",
                        "http://docs.example/book/183@NC013.html", "net", module, function);
                error.setModule(module);
                error.setFunction(function);
                listener.onNotPass(error);
                return;
            }
            if (isGCAndUSNodeAccess(US, us)) {
                result.setResultTips(MApplication.mResources.getString(R.string.us_node_detection_succeeded));
                listener.onFinished(result);
            } else {
                ErrorInfo error = initErrorInfo(errorMessage, "NC013",
                        "http://docs.example/book/183@NC013.html", "net", module, function);
                error.setFunction(function);
                error.setModule(module);
                listener.onNotPass(error);
                return;
            }

            // check cs node

            ArrayList<LookUpNodeBean> cs = mLookupManager.getLookupNodesByTagName(CS);
            if (cs == null || cs.isEmpty()){
                ErrorInfo error = initErrorInfo(MApplication.mContext.getString(R.string.failed_obtain_cs_node_info), "NC013",
                        "http://docs.example/book/183@NC013.html", "net", module, function);
                error.setModule(module);
                error.setFunction(function);
                listener.onNotPass(error);
                return;
            }

            // The CS failure uses a fixed message instead of errorMessage, since the telnet probe
            // records no reason.
            if (isCSNodeAccess(cs)) {
                result.setResultTips(MApplication.mResources.getString(R.string.cs_node_detection_succeeded));
                listener.onFinished(result);
            } else {
                ErrorInfo error = initErrorInfo(MApplication.mContext.getString(R.string.cs_node_inaccessible), "NC013",
                        "http://docs.example/book/183@NC013.html", "net", module, function);
                error.setFunction(function);
                error.setModule(module);
                listener.onNotPass(error);
            }
            // Reached once GC and US have passed, whether CS passed or not, because the CS failure
            // branch does not return.
            reportWorkFlow(module,function);
        }
    }

    /**
     * Checks every node with a base url; the result of the last checked node is returned.
     */
    private boolean isGCAndUSNodeAccess(String gcOrUs, ArrayList<LookUpNodeBean> nodes) {
        // Nodes with an empty base_url are skipped, so a list with no usable URL returns false.
        // Each checked node overwrites result; its check reads the outcomes recorded so far, so
        // an earlier failure still fails GC, and an earlier pass passes US unless the last
        // request throws.
        boolean result = false;
        if (mBooleans == null) {
            mBooleans = new ArrayList<>();
        }
        // Cleared so that outcomes recorded for GC do not count toward the US check.
        mBooleans.clear();
        // The loop never breaks, so n nodes with a base_url mean n blocking requests even after a
        // failure.
        for (LookUpNodeBean node : nodes) {
            if (!TextUtils.isEmpty(node.base_url)) {
                result = checkHttpURLAndResponseCode(gcOrUs, node.base_url);
            }
        }
        return result;
    }

    /**
     * Check whether the URL can be accessed and the HTTP status code returned to the server is 200
     */
    private boolean checkHttpURLAndResponseCode(String gcOrUs, String url) {
        // Every node's outcome is recorded in mBooleans for the current tag: GC returns true while
        // no node has failed, US once any node has answered 200. A false return leaves the reason
        // in errorMessage.
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(url) && (url.startsWith("https://") || url.startsWith("http://"))) {
                OkHttpClient client = sHttpClient;
                Lg.d("[NetServerPortTask] checkHttpURLAndResponseCode nodeName:"+gcOrUs+"  url:"+url);
                Request request = new Request.Builder().url(url).build();
                Response response = client.newCall(request).execute();

                if (response.code() == 200) {
                    mBooleans.add(true);
                } else {
                    mBooleans.add(false);
                    errorMessage = gcOrUs.equals(GC) ? MApplication.mContext.getString(R.string.gc_node_response_code) + response.code()
                            : MApplication.mContext.getString(R.string.us_node_response_code) + response.code();
                }
                // The body is never read; closing the response releases its connection.
                response.close();
                //一个线路中，只有GC所有节点都能连通才算通过
                if (gcOrUs.equals(GC) && mBooleans.size()==1 && !mBooleans.contains(false)){
                    return true;
                }
                //同线路 US只要有一个节点能连通，就算通过
                if (gcOrUs.equals(US) && mBooleans.size()==1 && mBooleans.contains(true)){
                    return true;
                }
                if (gcOrUs.equals(GC) && mBooleans.size()>=2 && !mBooleans.contains(false)){
                    return true;
                }
                if (gcOrUs.equals(US) && mBooleans.size()>=2 && mBooleans.contains(true)){
                    return true;
                }
            } else {
                mBooleans.add(false);
                errorMessage = gcOrUs.equals(GC) ?
                        MApplication.mContext.getString(R.string.gc_node_url_error) :
                        MApplication.mContext.getString(R.string.us_node_url_error);
            }
        } catch (Exception e) {
            // Any exception from building or running the request counts as a failed node and puts
            // the exception message in errorMessage.
            errorMessage = gcOrUs.equals(GC) ? MApplication.mContext.getString(R.string.gc_request_error) + e.getMessage()
                    : MApplication.mContext.getString(R.string.us_request_error) + e.getMessage();
            e.printStackTrace();
            mBooleans.add(false);
            result = false;
        }
        return result;
    }

    /**
     * Connects to each CS node's c_domain and c_port in turn over one reused TelnetClient, with a
     * 5 second connect timeout. Any exception ends the loop and yields false, so every node with a
     * domain must accept the connection. A true result needs at least one such node; if every
     * c_domain is empty the result is false.
     */
    private boolean isCSNodeAccess(ArrayList<LookUpNodeBean> nodes) {
        boolean result = false;
        TelnetClient telnetClient = new TelnetClient();
        try {

            for (LookUpNodeBean node : nodes) {
                Lg.d("[NetServerPortTask] [isCSNodeAccess] lookupNode:" + node.c_domain + " c_port:" + node.c_port );
                if (node.c_domain.isEmpty()) {
                    continue;
                }
                telnetClient.setConnectTimeout(5 * 1000);
                // The previous node's connection is closed before the same client connects again.
                if (telnetClient.isConnected()) {
                    telnetClient.disconnect();
                }
                telnetClient.connect(node.c_domain, node.c_port);
                telnetClient.setDefaultTimeout(5 * 1000);
                telnetClient.setSoTimeout(5 * 1000);
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            // The last connection is closed here; an exception from disconnect is only printed and
            // does not change the result.
            try {
                Lg.d("[NetServerPortTask] [isCSNodeAccess] lookupNode disconnect");
                telnetClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void cancel() {
        // doWork never reads isRunning, so a check already under way runs to its end.
        isRunning = false;
    }

    @Override
    public int getPriority() {
        return priority;
    }
}
