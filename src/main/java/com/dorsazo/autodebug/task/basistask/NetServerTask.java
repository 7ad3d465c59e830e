/*
 * Checks that the server at MApplication.BASEURL answers, using the boolean from
 * HttpUtil.accessUrl, and reports to the FunctionCheckListener from CheckEntry with error code
 * NC004 on failure. The listener may be absent, and each listener call is guarded on its own.
 */
package com.dorsazo.autodebug.task.basistask;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.bean.javaenum.Function;
import com.dorsazo.autodebug.bean.javaenum.Module;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.util.HttpUtil;
import com.dorsazo.autodebug.util.Lg;

public class NetServerTask extends BasicTask {

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void doWork() {
        String module = Module.NET.toString();
        String function = Function.SERVER.toString();

        Lg.d(function);

        FunctionCheckListener listener = CheckEntry.getInstance().getFunctionCheckListener();
        if (listener != null) {
            listener.onStart(module, function);
        }
        String lookUpBaseUrl = MApplication.BASEURL;
        Lg.d("[NetServerTask] [doWork] lookUpBaseUrl"+lookUpBaseUrl);
        if (HttpUtil.accessUrl(lookUpBaseUrl)) {
            // A success is reported, and reportWorkFlow runs, only while isRunning is set, so a
            // cancelled check reports no success; a failure is sent regardless of isRunning.
            if (listener != null && isRunning) {
                ResultBean result = new ResultBean();
                result.setModule(module);
                result.setFunction(function);
                result.setResultTips(MApplication.mResources.getString(R.string.server_request_detection_normal));
                result.setProcessTips("");
                listener.onFinished(result);
            }
            if (isRunning) {//任务已取消时不再上报
                reportWorkFlow(module, function);
            }
        } else {
            if (listener != null) {
                ErrorInfo error = initErrorInfo(MApplication.mResources.getString(R.string.server_inaccessible), "NC004",
                        "http://docs.example/book/174@NC004.html","net",module,function);
                error.setModule(module);
                error.setFunction(function);
                listener.onNotPass(error);
            }
        }
    }

    @Override
    public void cancel() {
        // Clearing isRunning affects only the success path of doWork; a failure is still sent.
        isRunning = false;
    }
}
