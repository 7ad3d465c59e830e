/*
 * Checks whether the device is connected to a network, using NetUtils.isNetworkConnected. When
 * connected, it posts a result whose tips name Ethernet or Wi-Fi according to CheckEntry's
 * NetResult, then reports the work flow. When not connected, it works out a not-pass reason by
 * narrowing down in order: Wi-Fi disabled, Wi-Fi not connected, no local IP, or a general
 * not-connected message.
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

public class NetConnectCheckTask extends BasicTask {

    private String module = Module.NET.toString();
    private String function = Function.NET_OPEN.toString();

    @Override
    public int getPriority() {
        return super.priority;
    }

    @Override
    public void doWork() {

        Lg.d(function);

        FunctionCheckListener functionCheckListener = CheckEntry.getInstance().getFunctionCheckListener();
        if (functionCheckListener != null) {
            functionCheckListener.onStart(module, function);
        }

        boolean isNetOn = NetUtils.isNetworkConnected();
        // A cancel during the connectivity query ends the check with no callback.
        if (!isRunning) {
            return;
        }
        if (isNetOn) {
            if (functionCheckListener != null) {
                ResultBean bean = new ResultBean();
                bean.setModule(module);
                bean.setFunction(function);
                bean.setResultTips(MApplication.mResources.getString(R.string.network_connection_detection_complete) + "\t\t" + getTipString());
                bean.setProcessTips(getTipString());
                functionCheckListener.onFinished(bean);
                // The work flow is reported only on a pass and only when a listener exists.
                reportWorkFlow(module, function);
            }
        } else {
            ErrorInfo errorInfo;
            String ipAddress = NetUtils.getLocalIpAddress();
            // The order decides the message. With Wi-Fi on and connected but an empty IP, the
            // result is "failed to obtain IP"; with Wi-Fi connected and an IP present, it falls
            // back to the general not-connected text.
            if (!NetUtils.isWifiEnabled()) {
                errorInfo = initErrorInfo(MApplication.mResources.getString(R.string.wifi_disabled), "net", module, function);
            } else if (!NetUtils.isWifiConnected()) {
                errorInfo = initErrorInfo(MApplication.mResources.getString(R.string.network_not_connected), "net", module, function);
            } else {
                if (TextUtils.isEmpty(ipAddress)) {
                    errorInfo = initErrorInfo(MApplication.mResources.getString(R.string.failed_to_obtain_ip), "net", module, function);
                } else {
                    errorInfo = initErrorInfo(MApplication.mResources.getString(R.string.network_not_connected), "net", module, function);
                }
            }
            // A failed check never reports the work flow.
            if (functionCheckListener == null) {
                return;
            }
            functionCheckListener.onNotPass(errorInfo);
        }
    }

    @Override
    public void cancel() {
        isRunning = false;
    }

    /**
     * Ethernet takes precedence over Wi-Fi. When neither flag is set, the string is empty, so the
     * pass tip ends with the two tab characters alone.
     */
    private String getTipString() {
        NetResult result = CheckEntry.getInstance().getNetResult();
        StringBuilder tipSb = new StringBuilder();
        if (result.isEthernet()) {
            tipSb.append(MApplication.mContext.getString(R.string.tips_ethernet));
        } else if (result.isWifiEnable()) {
            tipSb.append(MApplication.mContext.getString(R.string.tips_wifi));
        }
        return tipSb.toString();
    }
}
