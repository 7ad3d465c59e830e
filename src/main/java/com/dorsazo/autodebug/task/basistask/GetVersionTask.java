/*
 * Checks whether the installed system apps are up to date. doWork makes sure the screen info holds
 * a device id, asks the server for the version list through CheckSysapkUptversionAPI, and
 * judgeIsNeedUpdate parses the JSON and compares each entry through PmManager. An empty device id,
 * a failed request, a parse error or an app that needs an update each end in onNotPass without
 * advancing the work flow. A list with no outdated app reports onFinished and calls
 * reportWorkFlow, and so does a run with no listener, which skips the check.
 */
package com.dorsazo.autodebug.task.basistask;

import android.text.TextUtils;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.bean.javabean.SysApkUptVersionBean;
import com.dorsazo.autodebug.bean.javaenum.Function;
import com.dorsazo.autodebug.bean.javaenum.Module;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.common.PmManager;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.net.CheckSysapkUptversionAPI;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.util.CommonUtils;
import com.dorsazo.autodebug.util.JsonParseUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetVersionTask extends BasicTask {

    private String module;
    private String function;
    private FunctionCheckListener functionCheckListener;
    private PmManager pmManager;

    /**
     * Module and function are fixed here; the listener and PmManager stay null until doWork
     * fetches them.
     */
    public GetVersionTask() {
        this.module = Module.SYSTEM.toString();
        this.function = Function.GET_VERSION.toString();
        functionCheckListener = null;
        pmManager = null;
    }

    @Override
    public int getPriority() {
        // Returns the inherited priority field rather than a fixed 0.
        return priority;
    }

    @Override
    public void doWork() {
        functionCheckListener = CheckEntry.getInstance().getFunctionCheckListener();
        pmManager = PmManager.getInstance();
        // Without a listener the check is skipped and the work flow goes on, so the helpers below
        // run only with a non-null listener.
        if (functionCheckListener != null) {
            functionCheckListener.onStart(module, function);
        } else {
            reportWorkFlow(module, function);
            return;
        }

        // An empty device id triggers a single reparse of the screen info from
        // MApplication.screenManager, which replaces the shared MApplication.screenInfo object.
        if (TextUtils.isEmpty(MApplication.screenInfo.getDeviceId())) {
            MApplication.screenInfo = CommonUtils.getScreenInfoAndParse(MApplication.screenManager);
        }
        // Called even when the device id is still empty; in that case the helper sends onNotPass
        // itself and returns null.
        String resultJson = getCheckSysapkUptversion(MApplication.screenInfo.getScreenId(),
                MApplication.screenInfo.getDeviceId());
        // Returning here keeps that null result away from judgeIsNeedUpdate, whose empty-result
        // branch would send a second onNotPass.
        if (TextUtils.isEmpty(MApplication.screenInfo.getDeviceId())) {
            return;
        }
        judgeIsNeedUpdate(resultJson);
    }

    private String getCheckSysapkUptversion(int screenId, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            String errorPrompt = MApplication.mResources.getString(R.string.app_internal_error);
            String errorCode = "DC009";
            String link = "http://";
            String type = "software";
            ErrorInfo errorInfo = initErrorInfo(errorPrompt,
                    errorCode, link, type, module, function);
            errorInfo.setModule(module);
            errorInfo.setFunction(function);
            functionCheckListener.onNotPass(errorInfo);
            return null;
        }
        CheckSysapkUptversionAPI checkSysapkUptversionApi = new CheckSysapkUptversionAPI(screenId, deviceId);
        String resultJson = null;
        try {
            // Any Throwable from the request is printed and becomes a null result, which
            // judgeIsNeedUpdate reports as an internal error.
            resultJson = checkSysapkUptversionApi.request(MApplication.netCore);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return resultJson;
    }

    private void judgeIsNeedUpdate(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                // Invalid JSON or a parser exception lands in the catch below and is reported as
                // the same internal error.
                ArrayList<SysApkUptVersionBean> listBeen = JsonParseUtils.parseCheckSysapkUptversionResult(new JSONObject(result));
                // The first package that needs an update sends onNotPass and the whole list
                // through onProcess, and the check stops there. When none needs one (an empty list
                // included), the versions are reported as normal and the work flow goes on, once.
                for (SysApkUptVersionBean bean : listBeen) {
                    String appName = bean.getPkg();
                    String appVersion = bean.getVersion();
                    String cVersion = bean.getC_version();
                    if (pmManager.isNeedUpdate(appVersion, cVersion)) {
                        // The listener is never null here, because doWork returns before this
                        // point without one; so a flagged entry always ends the loop.
                        if (functionCheckListener != null) {
                            String errorPrompt = MApplication.mResources.getString(R.string.release_app_version_isnot_latest_version);
                            String errorCode = "DC009";
                            String link = "http://";
                            String type = "software";
                            ErrorInfo errorInfo = initErrorInfo(errorPrompt,
                                    errorCode, link, type, module, function);
                            errorInfo.setModule(module);
                            errorInfo.setFunction(function);
                            functionCheckListener.onNotPass(errorInfo);
                            functionCheckListener.onProcess(listBeen);
                            return;
                        }
                    }
                }
                if (functionCheckListener != null) {
                    ResultBean resultBean = new ResultBean();
                    resultBean.setModule(module);
                    resultBean.setFunction(function);
                    resultBean.setResultTips(MApplication.mResources.getString(R.string.release_app_version_detection_normal));
                    functionCheckListener.onFinished(resultBean);
                }
                // The failure branches never get here, so the work flow advances only after a
                // pass.
                reportWorkFlow(module, function);
            } else {
                // A null or empty reply, such as the one a failed request leaves, is reported as
                // an internal app error.
                String errorPrompt = MApplication.mResources.getString(R.string.app_internal_error);
                String errorCode = "DC009";
                String link = "http://";
                String type = "software";
                ErrorInfo errorInfo = initErrorInfo(errorPrompt,
                        errorCode, link, type, module, function);
                errorInfo.setModule(module);
                errorInfo.setFunction(function);
                functionCheckListener.onNotPass(errorInfo);
            }
        } catch (Throwable t) {
            // Sends the same error code and type as the empty-reply branch.
            t.printStackTrace();
            ErrorInfo errorInfo = initErrorInfo(MApplication.mResources.getString(R.string.app_internal_error),
                    "DC009", "http://", "software", module, function);
            errorInfo.setModule(module);
            errorInfo.setFunction(function);
            functionCheckListener.onNotPass(errorInfo);
        }
    }

    @Override
    public void cancel() {
        isRunning = false;
    }
}
