/*
 * Checks whether the device can reach the cloud service. doWork fetches environment info with a
 * 5000 ms timeout and takes the first base URL of the first environment, then notifies the
 * listener that the check has started. A missing URL is reported as not passed. Otherwise the URL
 * is stored in MApplication.BASEURL, its host is pinged, and pingResultCheck turns the ping output
 * into either a ResultBean passed to onFinished or an ErrorInfo passed to onNotPass. Every
 * listener call is skipped when no FunctionCheckListener is registered.
 */
package com.dorsazo.autodebug.task.basistask;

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
import com.dorsazo.autodebug.util.ShellUtils;
import com.dorsazo.net.NetCore;
import com.dorsazo.net.NetCoreException;

import java.net.URI;

public class CloudServiceConnectTask extends BasicTask {
    String module = Module.NET.toString();
    String function = Function.CLOUD_SERVICES_CONNECT.toString();
    private ShellUtils.CommandResult commandResult;

    public CloudServiceConnectTask() {

    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void doWork() {
        Lg.d(function);
        FunctionCheckListener functionCheckListener = CheckEntry.getInstance().getFunctionCheckListener();
        NetCore netCore = NetCore.get();
        String baseUrl = null;
        try {
            // An empty environment list or an empty base URL list throws
            // IndexOutOfBoundsException, which is caught here, so baseUrl stays null and the
            // missing-URL branch below handles it.
            baseUrl = netCore.fetchEnvInfo(5000L).envList.get(0).baseUrls.get(0);
        } catch (NetCoreException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        if (functionCheckListener != null) {
            functionCheckListener.onStart(module, function);
        }
        // Both null and "" count as missing, and the check stops before anything is pinged.
        if (baseUrl == null || baseUrl.length() < 1) {
            if (functionCheckListener != null) {
                // The string-argument initErrorInfo builds this error; the module and function are
                // then set on it again explicitly.
                ErrorInfo errorInfo = initErrorInfo(MApplication.mResources.getString(R.string.server_base_URL_missing), "net", module, function);
                errorInfo.setModule(module);
                errorInfo.setFunction(function);
                functionCheckListener.onNotPass(errorInfo);
            }
            return;
        }
        MApplication.BASEURL = baseUrl;
        URI uri = URI.create(baseUrl);
        // ping yourURL
        commandResult = ShellUtils.execCommand("ping -c 10 -W 10 " + uri.getHost(), false);
        pingResultCheck(functionCheckListener, commandResult);
    }

    /**
     * Picks the error code and help link by connection type, and ethernet is checked before Wi-Fi.
     * If neither applies, the error carries only its type, description, module and function.
     */
    private ErrorInfo initErrorInfo() {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setType("net");
        NetResult netResult = CheckEntry.getInstance().getNetResult();
        errorInfo.setDescription(MApplication.mResources.getString(R.string.server_inaccessible));
        if (netResult.isEthernet()) {
            errorInfo.setErrorCode("NC004");
            errorInfo.setLink("http://help.example/book/178@NC008.html");
        } else if (netResult.isWifiEnable()) {
            errorInfo.setErrorCode("NC003");
            errorInfo.setLink("http://help.example/book/173@NC003.html");
        }
        errorInfo.setFunction(function);
        errorInfo.setModule(module);
        return errorInfo;
    }


    @Override
    public void cancel() {
        // Clearing the flag does not stop a ping that is already running; it only keeps
        // reportWorkFlow from being called once a successful result arrives.
        isRunning = false;
    }

    /**
     * 解析ping的结果，发送时间，收到数据等信息
     */
    private String pingParse(String successMsg) {
        // Returns the first line that mentions "transmitted", typically the summary line with sent
        // and received counts and the loss percentage. If there is no such line it returns null,
        // which then appears in the result tip as the text "null".
        String[] successMsgLine = successMsg.split("\n");
        for (int i = 0; i < successMsgLine.length; i++) {
            String lineStr = successMsgLine[i];
            if (lineStr != null && lineStr.contains("transmitted")) {
                return successMsgLine[i];
            }
        }
        return null;
    }

    private void pingResultCheck(FunctionCheckListener functionCheckListener, ShellUtils.CommandResult commandResult) {
        String successMsg = commandResult.successMsg;
        if (commandResult != null) {
            // An unreachable-host message counts as a failure even when statistics were printed.
            // Output without a "ping statistics" section also counts as a failure.
            if (!successMsg.contains("Destination Host Unreachable")) {
                if (successMsg.contains("ping statistics")) {
                    // success
                    if (functionCheckListener != null) {
                        ResultBean resultBean = new ResultBean();
                        resultBean.setModule(module);
                        resultBean.setFunction(function);
                        resultBean.setResultTips(MApplication.mResources.getString(R.string.server_connection_detection_normal) +
                                "\n" + pingParse(successMsg));
                        resultBean.setProcessTips(successMsg);
                        functionCheckListener.onFinished(resultBean);
                    }
                    // The workflow is reported only while the task has not been cancelled,
                    // although the listener has already received the result.
                    if (isRunning)
                        reportWorkFlow(Module.NET.toString(), Function.CLOUD_SERVICES_CONNECT.toString());
                } else {
                    ErrorInfo errorInfo = initErrorInfo();
                    if (functionCheckListener != null) {
                        functionCheckListener.onNotPass(errorInfo);
                    }
                }
            } else {
                ErrorInfo errorInfo = initErrorInfo();
                if (functionCheckListener != null) {
                    functionCheckListener.onNotPass(errorInfo);
                }
            }
        } else {
            if (commandResult.errorMsg != null) {
                ErrorInfo errorInfo = initErrorInfo();
                if (functionCheckListener != null) {
                    functionCheckListener.onNotPass(errorInfo);
                }
            }
        }
    }
}
