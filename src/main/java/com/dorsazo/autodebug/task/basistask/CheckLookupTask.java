/*
 * Finds the lookup service for the device's environment and checks that it answers. doWork reads
 * environment info from NetCore, takes the first environment's English name and first base URL,
 * and publishes them in MApplication's static fields and LookupManager. checkBaseUrls then GETs
 * the base URL plus get_system_live_nodes, stores the reply text as the lookup string, and reports
 * onFinished and a workflow pass. An empty reply gets onNotPass instead. Timeouts are retried
 * until cancel() clears isRunning.
 */
package com.dorsazo.autodebug.task.basistask;

import android.text.TextUtils;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.MResponse;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.bean.javaenum.Function;
import com.dorsazo.autodebug.bean.javaenum.Module;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.common.HttpClient;
import com.dorsazo.autodebug.common.LookupManager;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.util.CommonUtils;
import com.dorsazo.autodebug.util.Lg;
import com.dorsazo.data.EnvInfo;
import com.dorsazo.net.NetCore;
import com.dorsazo.net.NetCoreException;

import java.util.List;

public class CheckLookupTask extends BasicTask {
    private String module;
    private String function;
    private FunctionCheckListener functionCheckListener;
    private String lookUpBaseUrl;
    /**
     * Matched as a substring of a connect exception's message to tell a socket timeout from other
     * connect failures.
     */
    private static final String GET_LOOKUP_TIMEOUT = "java.net.SocketTimeoutException";

    @Override
    public int getPriority() {
        // Returns 0 instead of the inherited priority of 5.
        return 0;
    }

    @Override
    public void doWork() {
        // Stays empty when the fetch fails or the list is empty, and is still written to CENV and
        // LookupManager.
        String envName = "";
        functionCheckListener = CheckEntry.getInstance().getFunctionCheckListener();
        module = Module.NET.toString();
        function = Function.CHECK_LOOKUP.toString();
        Lg.d(function);
        if (functionCheckListener != null) {
            functionCheckListener.onStart(module, function);
        }
        //获取lookup
        NetCore netCore = NetCore.get();
        try {
            List<EnvInfo.Env> envInfoInfos = netCore.fetchEnvInfo(5000).envList;
            if (!envInfoInfos.isEmpty()) {
                envName = envInfoInfos.get(0).nameEn;
            }
        } catch (NetCoreException e) {
            e.printStackTrace();
        }
        try {
            // A second fetch supplies the URL. If it fails or either list is empty, lookUpBaseUrl
            // keeps its previous value, which is null on a fresh task.
            lookUpBaseUrl = netCore.fetchEnvInfo(5000).envList.get(0).baseUrls.get(0);
        } catch (NetCoreException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // BASEURL is published before the check runs, even when the check then fails.
        MApplication.BASEURL = lookUpBaseUrl;
        //检查lookup
        checkBaseUrls(lookUpBaseUrl);
        MApplication.CENV = envName;

        // Screen info is parsed after the check returns, however the check ended.
        MApplication.screenInfo = CommonUtils.getScreenInfoAndParse(MApplication.screenManager);

        LookupManager.getInstance().setEnvEn(envName);
    }

    @Override
    public void cancel() {
        isRunning = false;
    }

    //检查baseUrl
    private void checkBaseUrls(String lookUpBaseUrl) {
        // Any exception thrown during the check is swallowed, so neither a listener callback nor a
        // workflow report follows.
        try {
            MResponse mResponse = getLookup(lookUpBaseUrl);
            String strLookup = getLookupStr(mResponse);
            // A null response, which comes from getLookup's failure paths, is treated like an
            // empty body: a not-pass with no workflow pass.
            if (TextUtils.isEmpty(strLookup)) {
                ErrorInfo errorInfo = initErrorInfo(MApplication.mResources.getString(R.string.failed_to_obtain_lookup),
                        "net", module, function);
                errorInfo.setModule(module);
                errorInfo.setFunction(function);
                if (functionCheckListener != null) {
                    functionCheckListener.onNotPass(errorInfo);
                }
            } else {
                LookupManager.getInstance().setLookupStr(strLookup);
                //检查完成
                if (functionCheckListener != null) {
                    ResultBean resultBean = new ResultBean();
                    resultBean.setModule(module);
                    resultBean.setFunction(function);
                    resultBean.setResultTips(MApplication.mResources.getString(R.string.lookup_address_check_complete));
                    functionCheckListener.onFinished(resultBean);
                }
                reportWorkFlow(module, function);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loops only to retry. Each pass clears retry, and only a type-0 connect exception whose
     * message contains the timeout class name can set it again.
     */
    private MResponse getLookup(String baseUrl) {
        MResponse response = null;
        boolean retry = true;
        while (retry) {
            retry = false;
            try {
                String url = baseUrl + "/get_system_live_nodes";
                // A parameter exception, or any connect exception that is not such a timeout, ends
                // the loop with response still null.
                response = HttpClient.getInstance().doGet(url, null, null);
            } catch (com.dorsazo.autodebug.common.NetCoreException.NetCoreParaException e) {
            } catch (com.dorsazo.autodebug.common.NetCoreException.NetCoreConnectException e) {
                String message = e.getMessage();
                // Each timeout is reported as a not-pass, so one run can emit several. After a
                // 2000 ms pause the loop retries only while isRunning is true, so repeated
                // timeouts continue until cancel() clears it.
                if (e.getExceptionType() == 0 && message != null && message.contains(GET_LOOKUP_TIMEOUT)) {
                    //lookup获取失败,点“检测”，反馈：lookup获取超时，请检查设备wifi连接
                    ErrorInfo errorInfo = initErrorInfo(MApplication.mResources.getString(R.string.obtaining_lookup_outtime),
                            "net", module, function);
                    errorInfo.setModule(module);
                    errorInfo.setFunction(function);
                    if (functionCheckListener != null) {
                        functionCheckListener.onNotPass(errorInfo);
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                        // Restores the interrupt flag and gives up with the response held so far,
                        // which is null here.
                        Thread.currentThread().interrupt();
                        return response;
                    }
                    //超时后重试
                    retry = isRunning;
                }
            }
        }
        return response;
    }

    private String getLookupStr(MResponse mResponse) {
        String lookup;
        // Maps a missing response to null so checkBaseUrls treats it like an empty reply.
        if (mResponse == null) {
            lookup = null;
        } else {
            lookup = mResponse.strResponse;
        }
        return lookup;
    }


}
