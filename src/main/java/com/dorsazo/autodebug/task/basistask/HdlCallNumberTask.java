/*
 * Checks the call number function of the player app by broadcast. doWork skips the check outside
 * the "hdl" environment, and fails when PmManager.isNeedUpdate returns false for the installed
 * player version against a fixed version string. Otherwise it sends two check broadcasts and
 * schedules a 5-second timer. The static receiver handles the reply: a reply naming "storeId" or
 * "enable" reports onFinished and passes the work flow, and any other reply goes out as progress
 * text. The timer and the receiver decide under a lock on the class which of them ends the check,
 * so a reply after the timeout is ignored.
 */
package com.dorsazo.autodebug.task.basistask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ashy.earl.magicshell.clientapi.SystemPropertiesModule;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.bean.javaenum.Function;
import com.dorsazo.autodebug.bean.javaenum.Module;
import com.dorsazo.autodebug.bean.javaenum.Package;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.common.PmManager;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.impl.WorkFlowListener;
import com.dorsazo.autodebug.ui.MApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Checks the call number function by broadcasting check requests and waiting for the reply
 */

public class HdlCallNumberTask extends BasicTask {
    /**
     * These fields are static because the static receiver has no task instance. isReceivedCheckMsg
     * and isTimedOut are reset at the start of each check.
     */
    private static String module = Module.APPLOGIC.toString();
    private static String function = Function.HDL_CALLNUMBER_CHECK.toString();
    private static FunctionCheckListener functionCheckListener = null;
    private static String checkBodyAction = "callnumber.function.check.body";
    private static String checkConfigAction = "callnumber.function.check.config";
    private static boolean isReceivedCheckMsg = false;
    private static boolean isTimedOut = false;

    /**
     * Each instance has one timer and one task; timerTask runs once, 5 seconds after doWork
     * schedules it.
     */
    Timer timer = new Timer();
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            boolean timedOut;
            // Reading the reply flag and setting isTimedOut in one synchronized block means a
            // reply either arrives before this point and wins, or finds isTimedOut set and is
            // dropped.
            synchronized (HdlCallNumberTask.class) {
                timedOut = !isReceivedCheckMsg;
                isTimedOut = timedOut;
            }
            // A timeout still reports through onFinished, with a completed result tip and a
            // process tip saying no call number info arrived, rather than through onNotPass.
            if (timedOut) {
                if (functionCheckListener != null) {
                    ResultBean resultBean = new ResultBean();
                    resultBean.setModule(module);
                    resultBean.setFunction(function);
                    resultBean.setResultTips(MApplication.mResources.getString(R.string.detection_completed));
                    resultBean.setProcessTips(MApplication.mResources.getString(R.string.failed_received_callnum_info));
                    functionCheckListener.onFinished(resultBean);
                }
            }
            // Stops the timer thread and, when no reply came, advances the work flow; after a
            // reply the receiver has already done that.
            cancelTimer();
        }
    };

    @Override
    public void doWork() {
        functionCheckListener = CheckEntry.getInstance().getFunctionCheckListener();
        // Outside the "hdl" environment (the property missing reads as "pub") the check is skipped.
        if (!TextUtils.equals(SystemPropertiesModule.get("ro.dorsazo.cenv", "pub"), "hdl")) {
            reportWorkFlow(module, function);
            return;
        }
        String playerPackage = Package.PlayerPackage.toString();
        String resultVersion = PmManager.getInstance().getVersionName(playerPackage);
        String lowVersion = "3.193.0";
        // When this returns false the check fails with no onStart sent and without advancing the
        // work flow.
        if (!PmManager.getInstance().isNeedUpdate(resultVersion, lowVersion)) {
            if (functionCheckListener != null) {
                ErrorInfo errorInfo = initErrorInfo(MApplication.mResources.getString(R.string.player_version_islow),
                        "", "", "logic", module, function);
                errorInfo.setModule(module);
                errorInfo.setFunction(function);
                functionCheckListener.onNotPass(errorInfo);
            }
            return;
        }

        if (functionCheckListener != null) {
            functionCheckListener.onStart(module, function);
        }
        // Both flags are reset under the class lock before any broadcast goes out, so a fast reply
        // to this round cannot be wiped out by the reset.
        synchronized (HdlCallNumberTask.class) {
            isReceivedCheckMsg = false;
            isTimedOut = false;
        }
        sendBroadcast(checkBodyAction);
        sendBroadcast(checkConfigAction);
        timer.schedule(timerTask, 5000);
    }

    @Override
    public void cancel() {

    }

    @Override
    public int getPriority() {
        return 0;
    }

    /**
     * Cancel the timer
     */
    public void cancelTimer() {
        // The null check lets a second call leave the timer alone; the work flow check below still
        // runs on every call.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        // A reply sets the flag and passes the work flow itself, so the flow is reported from here
        // only after a timeout.
        if (!isReceivedCheckMsg) {
            reportWorkFlow(module, function);
        }
    }

    private void sendBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        MApplication.mContext.sendBroadcast(intent);
    }

    /**
     * Receives the reply broadcast of the call number check
     */
    public static class HdlCallNumberCheckReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with any other action are ignored.
            if ("callnumber.function.check.reply".equals(intent.getAction())) {
                // The flag is set only for a complete reply received before the timeout.
                String callNumberResult = intent.getStringExtra("callnumbercheck");
                if (callNumberResult == null) return;
                // A reply with neither key is treated as partial: it is sent as progress text, and
                // the check keeps waiting for the timer or a later reply.
                if (callNumberResult.contains("storeId") || callNumberResult.contains("enable")) {
                    synchronized (HdlCallNumberTask.class) {
                        // Returning inside the lock drops a reply that arrives after the timer has
                        // already reported.
                        if (isTimedOut) return;
                        isReceivedCheckMsg = true;
                    }
                    if (functionCheckListener != null) {
                        ResultBean resultBean = new ResultBean();
                        resultBean.setModule(module);
                        resultBean.setFunction(function);
                        resultBean.setProcessTips("叫号配置参数:" + "\n" + callNumberResult);
                        resultBean.setResultTips("叫号功能：" + MApplication.mResources.getString(R.string.detection_completed));
                        functionCheckListener.onFinished(resultBean);
                    }
                    // Advances the work flow through the listener of CheckEntry's current flow; no
                    // onPass is sent when that listener is null.
                    WorkFlowListener workFlowListener = CheckEntry.getInstance().getCurrentWorkFlow().workFlowListener;
                    if (workFlowListener != null) {
                        workFlowListener.onPass(module, function);
                    }
                } else {
                    if (functionCheckListener != null) {
                        functionCheckListener.onProcess("叫号检测结果:" + "\n" + callNumberResult);
                    }
                }
            }
        }
    }

}
