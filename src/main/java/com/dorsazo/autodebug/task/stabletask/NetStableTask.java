/*
 * Checks network stability over a fixed window and reports progress to MApplication.stableHandler
 * as NET_STABLE messages. doWork notifies the function-check listener. It then either posts one
 * ErrorInfo saying why there is no connection, or posts the current network type and starts a
 * one-thread scheduler that ticks every 100 ms. Each tick counts down the remaining seconds and
 * counts drops that later recover. At zero it posts that count with a stable or unstable verdict.
 * The tick, getConnectFailedNumber and cancel all lock this task and share its counters, which the
 * static isStop flag resets.
 */
package com.dorsazo.autodebug.task.stabletask;

import android.os.Message;
import android.text.TextUtils;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.NetResult;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.bean.javaenum.Function;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.task.basistask.BasicTask;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.util.NetUtils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetStableTask extends BasicTask {
    /**
     * failedNumber counts outages that ended. isFailed and flag are set together and mean the
     * latest tick saw no connection. At the end, flag adds one for an outage that is still open.
     */
    private int failedNumber = 0;
    private boolean isFailed = false;
    private boolean flag = false;
    /**
     * time is the remaining seconds and count the ticks within the current second. At 10 ticks of
     * 100 ms per second, the window is 180 seconds.
     */
    private int time = 180;
    private int count = 0;
    /**
     * Static and volatile so another thread can set it. Each tick and cancel reset the counters
     * and stop the scheduler when it is true.
     */
    public static volatile boolean isStop = false;
    /**
     * The what value of every message posted here. arg1 = 10 is set only on the no-connection
     * error and on the final verdict.
     */
    public static final int NET_STABLE = 0x111;
    private String module, function;
    private NetResult netResult;

    private ScheduledThreadPoolExecutor mPoolExecutor;

    @Override
    public void doWork() {
        boolean isConnected = NetUtils.isNetworkConnected();
        module = com.dorsazo.autodebug.bean.javaenum.Module.STABLE.toString();
        function = Function.NET_STABLE.toString();
        FunctionCheckListener listener = CheckEntry.getInstance().getFunctionCheckListener();
        if (listener != null)
            listener.onStart(module, function);
        // Both branches do nothing when no function-check listener is registered, so no message is
        // posted and the periodic check never starts.
        if (!isConnected) {
            if (listener != null) {
                String ipAddress = NetUtils.getLocalIpAddress();
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setSupportEvn("all");
                errorInfo.setModule(module);
                errorInfo.setFunction(function);
                // The reasons are tried in order: Wi-Fi off, Wi-Fi not connected, no local IP, and
                // otherwise a generic not-connected text. Every branch replaces the ErrorInfo
                // built above with the result of initErrorInfo.
                if (!NetUtils.isWifiEnabled())
                    errorInfo = initErrorInfo(MApplication.mResources.getString(R.string.wifi_disabled),
                            "NC001", "http://help.example/book/171@NC001.html", "net", module, function);
                else if (!NetUtils.isWifiConnected())
                    errorInfo = initErrorInfo(MApplication.mResources.getString(R.string.network_not_connected),
                            "NC001", "http://help.example/book/171@NC001.html", "net", module, function);
                else if (TextUtils.isEmpty(ipAddress))
                    errorInfo = initErrorInfo(MApplication.mResources.getString(R.string.failed_to_obtain_ip),
                            "NC001", "http://help.example/book/171@NC001.html", "net", module, function);
                else errorInfo = initErrorInfo(
                            MApplication.mResources.getString(R.string.network_not_connected),
                            "NC001", "http://help.example/book/171@NC001.html", "net", module, function);

                Message msg = MApplication.stableHandler.obtainMessage();
                msg.what = NET_STABLE;
                msg.arg1 = 10;
                msg.obj = errorInfo;
                MApplication.stableHandler.sendMessage(msg);
            }
        } else {
            if (listener != null) {
                ResultBean result = new ResultBean();
                result.setModule(module);
                result.setFunction(function);
                // This first message has no arg1. The periodic check starts only after it is sent.
                result.setProcessTips(getCurrentNetType());

                Message msg = MApplication.stableHandler.obtainMessage();
                msg.what = NET_STABLE;
                msg.obj = result;
                MApplication.stableHandler.sendMessage(msg);

                startCheck();
            }
        }
    }

    private String getCurrentNetType() {
        StringBuilder builder = new StringBuilder();
        netResult = CheckEntry.getInstance().getNetResult();
        // This caches netResult in the field that getConnectFailedNumber later reads, so it must
        // run before startCheck. Ethernet and Wi-Fi labels can both appear, each padded to 10
        // characters, followed by a tab pair, the padded AP name and a newline.
        if (netResult.isEthernet()) {
            builder.append(stringFormat(MApplication.mContext.getString(R.string.ethernet)));
        }
        if (netResult.isWifiEnable()) {
            builder.append(stringFormat(MApplication.mContext.getString(R.string.WIFI)));
        }
        builder.append("\t\t")
                .append(stringFormat(netResult.getApName()))
                .append("\n");
        return builder.toString();
    }

    private String stringFormat(String string) {
        if (string == null)
            return "";
        // Pads with trailing spaces up to 10 characters and leaves longer strings unchanged. For
        // example, "WIFI" (4 characters) gets 6 spaces, and a 10-character string gets none.
        if (string.length() <= 10) {
            int i = 10 - string.length();
            for (int j = 0; j < i; j++) {
                string += " ";
            }
        }
        return string;
    }

    private synchronized void getConnectFailedNumber() {
        // A tick is down only when the AP name is null and no network is connected. A failure is
        // counted on the first good tick after one or more down ticks, so down, down, up adds 1,
        // however long the outage lasted.
        if (netResult.getApName() == null && !NetUtils.isNetworkConnected()) {
            flag = true;
            isFailed = true;
        } else {
            if (isFailed) {
                failedNumber++;
            }
            flag = false;
            isFailed = false;
        }
    }

    private void startCheck() {
        // A new single-thread executor is created on each call. Ticks start at once and repeat
        // every 100 ms.
        mPoolExecutor = new ScheduledThreadPoolExecutor(1);

        mPoolExecutor.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                // Locking on the task keeps ticks, cancel and getConnectFailedNumber from changing
                // the counters at the same time.
                synchronized (NetStableTask.this) {
                if (isStop) {
                    isFailed = false;
                    flag = false;
                    failedNumber = 0;
                    count = 0;
                    time = 180;
                    if (mPoolExecutor != null) {
                        mPoolExecutor.shutdownNow();
                        mPoolExecutor = null;
                    }
                }
                count++;
                // Every 10th tick, about once a second, time drops by one and a remaining-time
                // ErrorInfo is posted without arg1. For example, after 30 ticks time is 177.
                if (count >= 10) {
                    count = 0;
                    time--;
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setFunction(function);
                    errorInfo.setModule(module);
                    String desc = stringFormat(MApplication.mContext.getString(R.string.remain_time)) + time + "s";
                    errorInfo.setDescription(desc);
                    Message msg = MApplication.stableHandler.obtainMessage();
                    msg.what = NET_STABLE;
                    msg.obj = errorInfo;
                    MApplication.stableHandler.sendMessage(msg);
                }
                getConnectFailedNumber();
                // An outage still open at zero counts as one more failure. A count of 0 gives the
                // stable text and any other count the unstable text, before the executor is shut
                // down and cleared.
                if (time == 0) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setFunction(function);
                    errorInfo.setModule(module);
                    if (flag)
                        failedNumber++;
                    errorInfo.setDescription(failedNumber == 0 ?
                            stringFormat(MApplication.mContext.getString(R.string.disconnect_net_number)) + failedNumber + "\n\n" + MApplication.mContext.getString(R.string.stable) :
                            stringFormat(MApplication.mContext.getString(R.string.disconnect_net_number)) + failedNumber + "\n\n" + MApplication.mContext.getString(R.string.unstable));
                    Message msg = MApplication.stableHandler.obtainMessage();
                    msg.what = NET_STABLE;
                    msg.obj = errorInfo;
                    msg.arg1 = 10;
                    MApplication.stableHandler.sendMessage(msg);
                    if (mPoolExecutor != null) {
                        mPoolExecutor.shutdownNow();
                        mPoolExecutor = null;
                    }
                }
                }
            }
        }, 0, 100, TimeUnit.MILLISECONDS);
    }

    @Override
    public int getPriority() {
        // Fixed priority 0.
        return 0;
    }

    @Override
    public synchronized void cancel() {
        isRunning = false;
        if (isStop) {
            isFailed = false;
            flag = false;
            failedNumber = 0;
            count = 0;
            time = 180;
            if (mPoolExecutor != null) {
                mPoolExecutor.shutdownNow();
                mPoolExecutor = null;
            }
        }
    }
}
