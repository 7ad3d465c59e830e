/*
 * Checks file downloads: it takes the URL list from LookupManager's extra-URL node, sends a GET
 * for each URL that has a path, and sorts the failed URLs into three text buffers by cause. After
 * the loop exactly one result is reported. Timeouts are tested before unknown hosts, and unknown
 * hosts before other failures, so only the first non-empty buffer decides the tip sent through
 * onNotPass. A failed check returns without advancing the work flow; a missing listener, a missing
 * URL node or a clean pass each call reportWorkFlow.
 */
package com.dorsazo.autodebug.task.basistask;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.LookUpNodeBean;
import com.dorsazo.autodebug.bean.javabean.MResponse;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.bean.javaenum.Function;
import com.dorsazo.autodebug.bean.javaenum.Module;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.common.HttpClient;
import com.dorsazo.autodebug.common.LookupManager;
import com.dorsazo.autodebug.common.NetCoreException;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.util.Lg;

import java.util.ArrayList;

/**
 * File download detection tasks
 */

public class FileDownLoadCheckTask extends BasicTask {

    private FunctionCheckListener functionCheckListener;
    private ArrayList<String> urlLists;
    /**
     * Each buffer holds the failed URLs of one kind, one per line; only whether it is empty
     * decides the result, and its text is not passed to the listener.
     */
    private StringBuilder timeOutUrl = new StringBuilder();
    private StringBuilder unknownHostUrl = new StringBuilder();
    private StringBuilder failedUrl = new StringBuilder();
    private String module;
    private String function;
    private LookUpNodeBean lookupNode;

    @Override
    public void doWork() {
        functionCheckListener = CheckEntry.getInstance().getFunctionCheckListener();
        module = Module.NET.toString();
        function = Function.FILE_DOWNLOAD.toString();
        Lg.d(function);

        // Without a listener nothing can be reported, so the check is skipped and the work flow
        // moves on at once.
        if (functionCheckListener != null) {
            functionCheckListener.onStart(module, function);
        } else {
            reportWorkFlow(module, function);
            return;
        }

        lookupNode = LookupManager.getInstance().getExtraUrls();
        // With no URL node the check ends through onFinished, with a tip that the check config
        // could not be obtained, rather than through onNotPass.
        if (lookupNode == null) {
            ResultBean resultBean = new ResultBean();
            resultBean.setModule(module);
            resultBean.setFunction(function);
            resultBean.setResultTips(MApplication.mResources.getString(R.string.failed_obtain_domin_check_config));
            functionCheckListener.onFinished(resultBean);
            reportWorkFlow(module, function);
            return;
        }
        urlLists = lookupNode.urlLists;
        for (int i = 0; i < urlLists.size(); i++) {
            if (isDownLoad(urlLists.get(i))) {
                getFile(urlLists.get(i));
            }
        }

        // Tested first, so a run with both timeouts and other failures reports the timeout tip;
        // all three branches share the error code, link and type and differ only in the tip.
        if (timeOutUrl != null && timeOutUrl.length() > 0) {
            String h1 = MApplication.mResources.getString(R.string.file_download_outtime_please_check_net);
            String errorCode = "NC012";
            String link = "http://docs.example/book/182@NC012.html";
            String type = "net";
            ErrorInfo errorInfo = initErrorInfo(h1,
                    errorCode, link, type, module, function);
            errorInfo.setModule(module);
            errorInfo.setFunction(function);
            if (functionCheckListener != null) {
                functionCheckListener.onNotPass(errorInfo);
            }
            return;
        }

        if (unknownHostUrl != null && unknownHostUrl.length() > 0) {
            String h2 = MApplication.mResources.getString(R.string.analysis_domin_exception_please_check_net);
            String errorCode = "NC012";
            String link = "http://docs.example/book/182@NC012.html";
            String type = "net";
            ErrorInfo errorInfo = initErrorInfo(h2,
                    errorCode, link, type, module, function);
            errorInfo.setModule(module);
            errorInfo.setFunction(function);
            if (functionCheckListener != null) {
                functionCheckListener.onNotPass(errorInfo);
            }
            return;
        }

        if (failedUrl != null && failedUrl.length() > 0) {
            String h3 = MApplication.mResources.getString(R.string.failed_download_file_please_check_net);
            String errorCode = "NC012";
            String link = "http://docs.example/book/182@NC012.html";
            String type = "net";
            ErrorInfo errorInfo = initErrorInfo(h3,
                    errorCode, link, type, module, function);
            errorInfo.setModule(module);
            errorInfo.setFunction(function);
            if (functionCheckListener != null) {
                functionCheckListener.onNotPass(errorInfo);
            }
            return;
        }

        if (functionCheckListener != null) {
            ResultBean resultBean = new ResultBean();
            resultBean.setModule(module);
            resultBean.setFunction(function);
            resultBean.setResultTips(MApplication.mResources.getString(R.string.file_download_check_completed));
            functionCheckListener.onFinished(resultBean);
        }
        // Reached only on a clean pass, because each error branch above returns before it.
        reportWorkFlow(module, function);
    }

    @Override
    public void cancel() {

    }

    @Override
    public int getPriority() {
        return 0;
    }

    /**
     * Whether the url has a path after the host
     */
    private boolean isDownLoad(String url) {
        if (url == null) return false;
        String clear = url;
        if (url.contains("//")) {
            clear = url.substring(url.indexOf("//") + "//".length(), url.length());
        }
        if (clear.contains("/")) {
            return true;
        }
        return false;
    }

    /**
     * Requests the url and records it by the kind of failure
     */
    private MResponse getFile(String baseUrl) {
        Lg.d("[FileDownLoadCheckTask] getFile baseUrl:" + baseUrl);
        MResponse res = null;
        try {
            res = HttpClient.getInstance().doGet(baseUrl, null, null);
        } catch (NetCoreException.NetCoreParaException e) {

        } catch (NetCoreException.NetCoreConnectException e) {
            String msg = e.getMessage();
            // Only exception type 0 is sorted by its message; other types leave res null and count
            // as plain failures.
            if (e.getExceptionType() == 0) {
                if (msg.contains("java.net.SocketTimeoutException")) {
                    timeOutUrl.append(baseUrl + "\n");
                }
                // An unknown host returns at once, so it lands only in unknownHostUrl.
                if (msg.contains("java.net.UnknownHostException")) {
                    unknownHostUrl.append(baseUrl + "\n");
                    return res;
                }
            }
        }
        // Any other way of ending with no response, a parameter exception included, lands here in
        // failedUrl.
        if (res == null) {
            failedUrl.append(baseUrl + "\n");
            return res;
        }
        return res;
    }
}
