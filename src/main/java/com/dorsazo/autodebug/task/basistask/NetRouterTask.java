/*
 * Pings the gateway four times and turns the output into a pass or a not-pass. The gateway comes
 * from NetResult or, when that is null, is derived from the IP through NetUtils.getNetGateAddress.
 * A 10-second RxJava timer and the ping race on an AtomicBoolean, so only one of them goes on to
 * post a result. The ping output is then judged on packet loss first (over 6% on Wi-Fi, or any
 * loss otherwise, fails), and then on whether it contains both "icmp_seq" and "ping statistics".
 */
package com.dorsazo.autodebug.task.basistask;

import android.text.TextUtils;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.NetResult;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.bean.javaenum.Function;
import com.dorsazo.autodebug.bean.javaenum.Module;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.util.Lg;
import com.dorsazo.autodebug.util.NetUtils;
import com.dorsazo.autodebug.util.ShellUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetRouterTask extends BasicTask {

    private String module = Module.NET.toString();
    private String function = Function.ROUTER.toString();
    /**
     * Shared between the ping path and the watchdog; the watchdog posts a failure only while this
     * is still null.
     */
    private ShellUtils.CommandResult commandResult;
    private FunctionCheckListener functionCheckListener;
    /**
     * Stays 0 when the output has no "packet loss" text, so the loss checks below pass.
     */
    private int packageLoss = 0;

    @Override
    public int getPriority() {
        return super.priority;
    }

    @Override
    public void doWork() {
        Lg.d(function);
        testRouter();
    }

    @Override
    public void cancel() {
        isRunning = false;
    }

    private void testRouter() {
        functionCheckListener = CheckEntry.getInstance().getFunctionCheckListener();
        if (functionCheckListener != null) {
            functionCheckListener.onStart(Module.NET.toString(), Function.ROUTER.toString());
        }
        NetResult result = CheckEntry.getInstance().getNetResult();
        String ipAddr = result.getIp();
        if (!isRunning) {
            return;
        }
        String netGate = result.getNetGate();
        // A missing gateway is derived from the IP address.
        if (netGate == null) {
            netGate = NetUtils.getNetGateAddress(ipAddr);
        }
        Lg.d("[NetRouterTask] [testRouter] netGate:" + netGate);
        // Watchdog: if the ping has not returned 10 s after start, the router is reported as not
        // passing. The ping keeps running, but its later result is then dropped below.
        final AtomicBoolean resultReported = new AtomicBoolean(false);
        Observable.timer(10, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                if (commandResult == null && resultReported.compareAndSet(false, true)) {
                    notPass();
                }
            }
        });

        // The ping runs synchronously on this thread, while the watchdog fires on RxJava's timer
        // scheduler.
        commandResult = ShellUtils.execCommand("ping -c 4 -W 5 " + netGate, false);
        if (!isRunning) {
            return;
        }
        // If the watchdog has already posted its failure, this ping result is dropped.
        if (!resultReported.compareAndSet(false, true)) {
            return;
        }
        String resultMsg = commandResult.successMsg;
        Lg.d("[NetRouterTask] [testRouter] resultMsg:" + resultMsg);
        if (resultMsg != null) {
            if (resultMsg.contains("packet loss")) {
                // Takes the word ending just before the space that precedes "packet loss". For
                // "4 received, 25% packet loss" this gives "25%", parsed as 25. A fractional
                // percentage keeps only its whole part.
                String loss = resultMsg.substring(resultMsg.lastIndexOf(' ', resultMsg.indexOf("packet loss") - 2) + 1, resultMsg.indexOf("packet loss") - 1);
                if (!TextUtils.isEmpty(loss)) {
                    loss = loss.replace("%", "");
                    loss = loss.replace(" ", "");
                    packageLoss = (int) Float.parseFloat(loss);
                    Lg.d("[NetRouterTask] [testRouter] packet loss:" + packageLoss);
                }

            }
            // Wi-Fi tolerates up to 6% loss: 25% fails, while 5% goes on to the output checks.
            // When no listener exists, the code falls through rather than returning.
            if (NetUtils.isWifi(MApplication.mContext) && packageLoss > 6) {
                ErrorInfo info = initErrorInfo(String.format(MApplication.mResources.getString(R.string.router_loss_package), packageLoss + "%"));
                if (functionCheckListener != null) {
                    functionCheckListener.onNotPass(info);
                    return;
                }

            }
            // On a non-Wi-Fi connection, any loss above 0% fails.
            if (!NetUtils.isWifi(MApplication.mContext) && packageLoss > 0) {
                ErrorInfo info = initErrorInfo(String.format(MApplication.mResources.getString(R.string.router_loss_package), packageLoss + "%"));
                if (functionCheckListener != null) {
                    functionCheckListener.onNotPass(info);
                    return;
                }
            }

            // A pass needs both markers in the output; output without them is reported as router
            // inaccessible.
            if (resultMsg != null && resultMsg.contains("icmp_seq") && resultMsg.contains("ping statistics")) {
                String tips = getTips(resultMsg);//解析网络丢包率与时延关键字

                if (functionCheckListener != null) {
                    ResultBean bean = new ResultBean();
                    bean.setModule(module);
                    bean.setFunction(function);
                    bean.setResultTips(MApplication.mResources.getString(R.string.lan_detection));
                    bean.setProcessTips(tips);
                    functionCheckListener.onFinished(bean);
                }
                reportWorkFlow(Module.NET.toString(), Function.ROUTER.toString());
            } else {
                notPass();
            }

        } else {
            // With no successMsg, a failure is posted only when errorMsg is set; otherwise the
            // check ends with no callback.
            if (commandResult.errorMsg != null) {
                notPass();
            }
        }

    }

    /**
     * Local overload building a "net"-type error with an empty code and link, stamped with this
     * task's module and function.
     */
    private ErrorInfo initErrorInfo(String description) {
        ErrorInfo info = new ErrorInfo();
        info.setType("net");
        info.setDescription(description);
        info.setErrorCode("");
        info.setLink("");
        info.setFunction(function);
        info.setModule(module);
        return info;
    }

    private void notPass() {
        ErrorInfo info = initErrorInfo(MApplication.mResources.getString(R.string.router_inaccessible));
        if (functionCheckListener != null) {
            functionCheckListener.onNotPass(info);
        }
    }

    /**
     * Wraps NetUtils.parsePing, which extracts the loss and delay details from the ping output for
     * the process tip.
     */
    private String getTips(String result) {
        StringBuffer stringBuffer = new StringBuffer();
        String tips = NetUtils.parsePing(result);
        stringBuffer.append(tips);
        return stringBuffer.toString();
    }
}
