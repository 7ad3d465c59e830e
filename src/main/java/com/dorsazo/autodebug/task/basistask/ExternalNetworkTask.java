/*
 * Checks whether the outside network can be reached: it resolves a fixed public host name, then
 * fetches a URL over HTTP while a 10-second RxJava timer races the fetch. The fetch and the timer
 * share canAccess and the resultReported flag, so only one of the two reports: a success through
 * onFinished, or a failure through onNotPass. A failed name lookup sends onNotPass at once but
 * does not stop the run. The work flow is advanced only after a reported success, and only while
 * isRunning holds; cancel clears that flag.
 */
package com.dorsazo.autodebug.task.basistask;

import android.text.TextUtils;
import android.util.Log;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.CmdResultBean;
import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.NetResult;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.bean.javaenum.Function;
import com.dorsazo.autodebug.bean.javaenum.Module;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.util.CommandUtils;
import com.dorsazo.autodebug.util.HttpUtil;
import com.dorsazo.autodebug.util.Lg;
import com.dorsazo.autodebug.util.ShellUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Task of external network detection
 */
public class ExternalNetworkTask extends BasicTask {

    /**
     * Fetched again at the start of each doWork; every callback in doWork is skipped while it is
     * null.
     */
    private FunctionCheckListener functionCheckListener;
    private CommandUtils commandUtils;
    private String module = Module.NET.toString();
    private String function = Function.EXTERNAL_NETWORK.toString();
    private ShellUtils.CommandResult commandResult;
    private boolean isOk = false;
    /**
     * Written by doWork with the HTTP result and read by the timer callback, which
     * Observable.timer runs on the RxJava computation scheduler; it stays false until accessUrl
     * returns, so a fetch still running at the 10-second mark counts as a failure.
     */
    private boolean canAccess = false;
    private CmdResultBean baiduCmdResult;

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public void doWork() {
        Lg.d(function);
        functionCheckListener = CheckEntry.getInstance().getFunctionCheckListener();
        commandUtils = CommandUtils.getInstance();

        if (functionCheckListener != null) {
            functionCheckListener.onStart(module, function);
        }

        //To detect a baidu domain name
        String host = "www.baidu.com";
        // Yields the address as text, or null when the lookup throws UnknownHostException; the
        // emptiness check covers both null and empty results.
        String resultParsingDomin = analyseDomainForStr(host);
        if (TextUtils.isEmpty(resultParsingDomin)) {
            //If the domain name parsing fails, an error message will be displayed.
            ErrorInfo errorInfo = initErrorInfo();
            // Reports the failure but does not return, so the timer and the HTTP fetch below still
            // run and may also report.
            if (functionCheckListener != null) {
                functionCheckListener.onNotPass(errorInfo);
            }
        }
        // Report a failure if the url has not been reached within 10 seconds
        final AtomicBoolean resultReported = new AtomicBoolean(false);
        // Trace: the fetch fails at 2 s, and doWork returns at the canAccess check; at 10 s the
        // timer sees canAccess false, wins the flag and sends onNotPass. If the fetch instead
        // succeeds at 12 s, the timer already won the flag at 10 s, so the success is dropped.
        Observable.timer(10L, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // Tests canAccess first, so a fetch that has already succeeded leaves the flag for
                // the success path instead of taking it here.
                if (!canAccess && resultReported.compareAndSet(false, true)) {
                    ErrorInfo errorInfo = initErrorInfo();
                    if (functionCheckListener != null) {
                        functionCheckListener.onNotPass(errorInfo);
                    }
                }
            }
        });

        Log.d("lk", "[ExternalNetworkTask] ping step2   env:" + MApplication.CENV);
        String url = "https://www.baidu.com";
        // When the environment in MApplication.CENV equals this name, the fetch goes to
        // MApplication.BASEURL instead of the fixed public URL.
        if (TextUtils.equals("starbucks", MApplication.CENV)) {
            url = MApplication.BASEURL;
        }
        Log.d("lk", "[ExternalNetworkTask] Access doGet url:" + url);
        // doWork waits for this boolean before going on, while the timer keeps counting.
        canAccess = HttpUtil.accessUrl(url);
        Log.d("lk", "[ExternalNetworkTask] canAccess:" + canAccess);
        // A failed fetch reports nothing here; that failure reaches the listener only through the
        // timer.
        if (!canAccess) {
            return;
        }
        // Losing the flag means the timer has already sent onNotPass, so no success is reported on
        // top of it.
        if (!resultReported.compareAndSet(false, true)) {
            return;
        }
        if (functionCheckListener != null) {
            ResultBean resultBean = new ResultBean();
            resultBean.setModule(module);
            resultBean.setFunction(function);
            resultBean.setResultTips(MApplication.mResources.getString(R.string.external_network_detection_normal));
            functionCheckListener.onFinished(resultBean);
        }
        // After cancel the success is still sent to the listener, but the work flow is not
        // advanced.
        if (isRunning) {
            reportWorkFlow(Module.NET.toString(), Function.EXTERNAL_NETWORK.toString());
        }
    }

    /**
     * Resolves the domain to an IP address, null if the resolution fails
     */
    private String analyseDomainForStr(String domain) {
        if (domain == null) {
            return null;
        }
        InetAddress ia = null;
        try {
            // getByName does the lookup on the calling thread; only UnknownHostException is
            // caught, so other exceptions reach the caller.
            ia = InetAddress.getByName(domain);
            if (ia == null) {

                return null;
            }
            return ia.getHostAddress();
        } catch (UnknownHostException e) {
            //To resolve failed
            return null;
        }
    }

    /**
     * Judge the output of ping
     */
    private void pingResultCheck(FunctionCheckListener functionCheckListener, ShellUtils.CommandResult commandResult) {
        String resultMsg = commandResult.successMsg;
        Log.d("lk", "[ExternalNetworkTask] pingResultCheck resultMsg:" + resultMsg);
        if (commandResult != null) {
            // Passes only when the output holds both a reply line ("icmp_seq") and the summary
            // ("ping statistics") and does not show total loss; any other output, a null message
            // included, sends onNotPass.
            if (resultMsg != null &&resultMsg.contains("icmp_seq") && resultMsg.contains("ping statistics")
                    && !resultMsg.contains("100% packet loss")) {
                isOk = true;
            } else {
                ErrorInfo errorInfo = initErrorInfo();
                if (functionCheckListener != null) {
                    functionCheckListener.onNotPass(errorInfo);
                }
            }
        } else {
            String errorMsg = commandResult.errorMsg;
            Log.d("lk", "[ExternalNetworkTask] pingResultCheck exception:" + errorMsg);
            if (errorMsg != null) {
                ErrorInfo errorInfo = initErrorInfo();
                if (functionCheckListener != null) {
                    functionCheckListener.onNotPass(errorInfo);
                }
            }
        }
    }

    /**
     * Builds the error information for an inaccessible external network
     */
    private ErrorInfo initErrorInfo() {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setType("net");
        // The shared network result from CheckEntry selects the error fields by connection type.
        NetResult netResult = CheckEntry.getInstance().getNetResult();
        errorInfo.setDescription(MApplication.mResources.getString(R.string.external_inaccessible));
        // Ethernet is tested before Wi-Fi; both branches set the same code and link, and neither
        // is set when both flags are false.
        if (netResult.isEthernet()) {
            errorInfo.setErrorCode("");
            errorInfo.setLink("");
        } else if (netResult.isWifiEnable()) {
            errorInfo.setErrorCode("");
            errorInfo.setLink("");
        }
        errorInfo.setFunction(function);
        errorInfo.setModule(module);
        return errorInfo;
    }

    @Override
    public void cancel() {
        isRunning = false;
    }
}
