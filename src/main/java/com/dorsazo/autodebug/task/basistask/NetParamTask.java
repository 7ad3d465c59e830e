/*
 * Refreshes network parameters with NetUtils.getNetParam and reads them from CheckEntry's
 * NetResult. If the IP fails NetUtils.judgeAllIpLegal, the task posts a not-pass and returns
 * without reporting the work flow. Otherwise it posts a result whose process tip lists the network
 * name, both DNS servers, the IP, the mask and the gateway, each after its localized label, and
 * then reports the work flow.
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
import com.dorsazo.autodebug.util.NetUtils;

public class NetParamTask extends BasicTask {

    private String module = Module.NET.toString();
    private String function = Function.NET_PARAM.toString();

    @Override
    public void doWork() {
        Lg.d(function);
        FunctionCheckListener functionCheckListener = CheckEntry.getInstance().getFunctionCheckListener();
        if (functionCheckListener != null) {
            functionCheckListener.onStart(module, function);
        }
        // Runs before CheckEntry's NetResult is read below.
        NetUtils.getNetParam();

        NetResult result = CheckEntry.getInstance().getNetResult();

        // An illegal IP stops the check here, so none of the parameters are reported.
        if (!NetUtils.judgeAllIpLegal(result.getIp())) {
            if (functionCheckListener != null) {
                ErrorInfo errorInfo = initErrorInfo(MApplication.mResources.getString(R.string.incorrect_ip), "NC005", "http://dcms.example/book/175@NC005.html", "net", module, function);
                errorInfo.setModule(module);
                errorInfo.setFunction(function);
                functionCheckListener.onNotPass(errorInfo);
            }
            return;
        }

        if (functionCheckListener != null) {
            ResultBean bean = new ResultBean();
            bean.setModule(module);
            bean.setFunction(function);
            // Each value follows its localized label through string concatenation, so a null field
            // appears as the text "null".
            String resultTips = MApplication.mResources.getString(R.string.net_type) + result.getApName()
                    + MApplication.mResources.getString(R.string.dns1) + result.getDs1()
                    + MApplication.mResources.getString(R.string.dns2) + result.getDs2()
                    + MApplication.mResources.getString(R.string.IPAddress) + result.getIp()
                    + MApplication.mResources.getString(R.string.mask) + result.getMask()
                    + MApplication.mResources.getString(R.string.gate) + result.getNetGate();
            bean.setResultTips(MApplication.mResources.getString(R.string.network_parameter_detection_complete));
            bean.setProcessTips("" + resultTips);
            functionCheckListener.onFinished(bean);
        }

        // Runs whether or not a listener exists.
        reportWorkFlow(module, function);
    }

    @Override
    public void cancel() {
        isRunning = false;
    }

    @Override
    public int getPriority() {
        return super.priority;
    }

}
