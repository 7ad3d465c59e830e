/*
 * Compares the time returned by an SNTP query to an NTP server, with a 30 second timeout, against
 * the device clock and reports to the FunctionCheckListener from CheckEntry. A difference over
 * 30000 ms fails with a device error that shows the current system time. Any other outcome,
 * including an IOException from the query, is reported as passed and followed by reportWorkFlow.
 */
package com.dorsazo.autodebug.task.basistask;

import android.util.Log;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.bean.javaenum.Function;
import com.dorsazo.autodebug.bean.javaenum.Module;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.common.EarlSntpClient;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.util.DateUtil;

import java.io.IOException;

public class NtpTask extends BasicTask {
    @Override
    public void doWork() {
        String module = Module.SYSTEM.toString();
        String function = Function.DEVICE_NTP.toString();
        Log.d("AudoDebug", "[NtpTask] doWork module:" + module + "   function:" + function);
        FunctionCheckListener listener = CheckEntry.getInstance().getFunctionCheckListener();
        if (listener != null) {
            listener.onStart(module, function);
        }
        EarlSntpClient client = new EarlSntpClient();
        try {
            // 通过 NTP 服务器检查网络时间，超时时间为 30 秒。
            long deviation = Math.abs(client.syncTime("ntp.example", 30000).getTime() - System.currentTimeMillis());
            if (deviation > 30000L) {
                // system time deviates by more than 30 seconds, report it
                if (listener != null) {
                    ErrorInfo error = new ErrorInfo();
                    error.setType("device");
                    error.setDescription(MApplication.mResources.getString(R.string.system_time_check_error)
                            + "\n\n" + MApplication.mResources.getString(R.string.current_system_time) + ":" + DateUtil.getCurrentDetaileTime()
                            + MApplication.mContext.getString(R.string.time_time));
                    // This error carries no code or link, and reportWorkFlow is not called on this
                    // path.
                    error.setErrorCode(null);
                    error.setLink(null);
                    listener.onNotPass(error);
                }
            } else {
                // Only the pass path checks isRunning; the failure path and the IOException path
                // report even after cancel.
                if (listener != null && isRunning) {
                    ResultBean result = new ResultBean();
                    result.setModule(module);
                    result.setFunction(function);
                    result.setResultTips(MApplication.mResources.getString(R.string.system_time_check));
                    listener.onFinished(result);
                    reportWorkFlow(module,function);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A query that throws IOException leaves the drift unknown and is reported with the
            // same passing tips.
            if (listener != null ) {
                ResultBean result = new ResultBean();
                result.setModule(module);
                result.setFunction(function);
                result.setResultTips(MApplication.mResources.getString(R.string.system_time_check));
                listener.onFinished(result);
                reportWorkFlow(module,function);
            }
        }
    }

    @Override
    public void cancel() {
        isRunning = false;
    }

    @Override
    public int getPriority() {
        return priority;
    }
}
