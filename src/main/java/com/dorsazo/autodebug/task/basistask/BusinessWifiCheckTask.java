/*
 * Tests whether the current network sits behind a captive portal by probing a fixed URL that
 * should answer 204. It then reports to the FunctionCheckListener from CheckEntry: onStart first,
 * then onNotPass when a portal is detected, or onFinished plus a workflow pass when not. cancel()
 * only clears isRunning. That suppresses the success callbacks and the workflow report, but it
 * does not stop the probe or the not-pass report.
 */
package com.dorsazo.autodebug.task.basistask;

import android.content.res.Resources;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.bean.javaenum.Function;
import com.dorsazo.autodebug.bean.javaenum.Module;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.util.Lg;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

//检查当前wifi是否为门户认证wifi
public class BusinessWifiCheckTask extends BasicTask {
    private String mModule = Module.NET.toString();
    private String mFunction = Function.BUSINESSWIFI.toString();

    @Override
    public int getPriority() {
        return priority;
    }


    @Override
    public void doWork() {

        Lg.d(mFunction);
        FunctionCheckListener functionCheckListener = CheckEntry.getInstance().getFunctionCheckListener();
        if (functionCheckListener != null) {
            functionCheckListener.onStart(mModule, mFunction);
        }
        Resources resources = MApplication.mContext.getResources();
        boolean declareMatchPortal = isWifiSetPortal();
        // A portal produces only onNotPass, so only the other branch advances the workflow.
        if (declareMatchPortal) {
            //门户wifi
            if (functionCheckListener != null) {
                ErrorInfo errorInfo = initErrorInfo(resources.getString(R.string.do_not_connect_devices_to_public_wifi), "net", mModule, mFunction);
                errorInfo.setModule(mModule);
                errorInfo.setFunction(mFunction);
                functionCheckListener.onNotPass(errorInfo);
            }
        } else {
            // When cancelled, both the success callback and the workflow report are skipped,
            // though the probe has already run.
            if (functionCheckListener != null && isRunning) {
                ResultBean resultBean = new ResultBean();
                resultBean.setModule(mModule);
                resultBean.setFunction(mFunction);
                resultBean.setResultTips(resources.getString(R.string.public_wifi_normal));
                resultBean.setProcessTips("");
                functionCheckListener.onFinished(resultBean);
            }
            if (isRunning) {
                //上报给工作流
                reportWorkFlow(mModule, mFunction);
            }
        }
    }

    private boolean isWifiSetPortal() {
        boolean isPortal = false;
        HttpURLConnection connection = null;
        try {
            // Redirects are not followed, so a portal's 3xx reply is seen as is. Any status but
            // 204, such as a redirect or a 200 login page, means portal. Connect and read each
            // time out after 5000 ms.
            URL url = new URL("http://connect.rom.miui.com/generate_204");
            connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setUseCaches(false);
            // HttpURLConnection throws here for a 4xx or 5xx status, so such replies, like
            // timeouts and other IOExceptions, count as no portal.
            connection.getInputStream();
            int responseCode = connection.getResponseCode();
            if (responseCode != 204) {
                isPortal = true;
            } else {
                isPortal = false;
            }
        } catch (IOException e) {
            isPortal = false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return isPortal;
    }

    @Override
    public void cancel() {
        isRunning = false;
    }
}
