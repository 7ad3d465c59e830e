/*
 * Runs a call-service check only when the system property ro.dorsazo.cenv is "hdl" and the player
 * passes a version test against 3.193.0. doWork resets the shared flags, broadcasts two request
 * actions and starts a 5000 ms timer. The static nested receiver turns reply broadcasts into
 * progress and completion reports. The static fields isReceivedCheckMsg and isTimedOut link the
 * timer thread and the receiver, and both sides lock on the class to read or set them; whichever
 * side takes the lock first decides the outcome.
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

public class HdlCallServcieTask  extends BasicTask{

    private static String module = Module.APPLOGIC.toString();
    private static String function = Function.HDL_CALLSERVICE_CHECK.toString();
    /**
     * Static so the nested receiver, which holds no reference to the task instance, reports
     * through the listener fetched by the latest doWork call.
     */
    private static FunctionCheckListener functionCheckListener = null;

    private static String checkBodyAction = "callservice.function.check.body";
    private static String checkConfigAction = "callservice.function.check.config";
    /**
     * Cleared when a check starts and set by the receiver on the first reply. Once it is true,
     * the timeout path below only stops the timer.
     */
    private static boolean isReceivedCheckMsg = false;
    /**
     * Set by the timer under the class lock. Once it is true, the receiver drops both reply
     * actions, so a late reply cannot report a second result.
     */
    private static boolean isTimedOut = false;
    Timer timer = new Timer();
    /**
     * Runs once on the timer thread. It reads and records the timeout decision in one locked
     * block, so a racing reply either lands first and prevents the failure report, or is rejected
     * afterwards.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            boolean timedOut;
            synchronized (HdlCallServcieTask.class) {
                timedOut = !isReceivedCheckMsg;
                isTimedOut = timedOut;
            }
            if (timedOut) {
                if (functionCheckListener != null) {
                    ResultBean resultBean = new ResultBean();
                    resultBean.setModule(module);
                    resultBean.setFunction(function);
                    resultBean.setResultTips(MApplication.mResources.getString(R.string.detection_completed));
                    resultBean.setProcessTips(MApplication.mResources.getString(R.string.failed_received_callservice_info));
                    functionCheckListener.onFinished(resultBean);
                }
            }
            // Called on both branches. It stops the timer and advances the workflow only when no
            // reply was seen.
            cancelTimer();
        }
    };

    @Override
    public void doWork() {

        // Falls back to "pub" when the property is unset, which takes the skip branch below.
        String mcenvString = SystemPropertiesModule.get("ro.dorsazo.cenv",  "pub");
        functionCheckListener = CheckEntry.getInstance().getFunctionCheckListener();

        if (!TextUtils.equals( mcenvString,"hdl")){
            reportWorkFlow(module,function);
            return;
        }

            String playerVersion0 = PmManager.getInstance().getVersionName(Package.PlayerPackage.toString());
            String dstVersion0 = "3.193.0";

            // If isNeedUpdate returns false for the installed player version against 3.193.0, the
            // check ends as not-pass and returns without advancing the workflow or starting the
            // timer.
            boolean isLower = PmManager.getInstance().isNeedUpdate(playerVersion0,dstVersion0);
            if (!isLower) {
                if (functionCheckListener != null) {
                    ErrorInfo errorInfo = initErrorInfo(MApplication.mResources.getString(R.string.player_version_islow),"",""
                            , "logic",
                            module, function);
                    errorInfo.setModule(module);
                    errorInfo.setFunction(function);
                    functionCheckListener.onNotPass(errorInfo);
                }
                return;
            }
        if (functionCheckListener != null) {
            functionCheckListener.onStart(module, function);
        }

        // Cleared before the broadcasts go out, so this reset cannot overwrite a reply to them.
        synchronized (HdlCallServcieTask.class) {
            isReceivedCheckMsg = false;
            isTimedOut = false;
        }
        sendBroadcast(checkBodyAction);
        sendBroadcast(checkConfigAction);



        // Waits 5000 ms for a reply. If none arrives, the timer reports failure and advances the
        // workflow. A reply does not cancel the timer; the scheduled run then only stops the timer.
        timer.schedule(timerTask, 5000);
    }

    /**
     * Cancels and drops the timer, then advances the workflow only in the no-reply case. When a
     * reply arrived, the receiver's end action reports the pass instead.
     */
    public void cancelTimer()
    {
        if(timer!=null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (!isReceivedCheckMsg){
            reportWorkFlow(module, function);
        }

    }

    private void sendBroadcast(String action)
    {
        Intent intent = new Intent();
        intent.setAction(action);
        MApplication.mContext.sendBroadcast(intent);
    }

    @Override
    public void cancel() {

    }



    @Override
    public int getPriority() {
        return 0;
    }

    /**
     * Handles two actions: "callservice.function.check.reply" carries text in the
     * "callservicecheck" extra, and "callservice_check_end" closes the check. Unless the timer has
     * already timed out, both first mark a reply as received under the class lock.
     */
    public static class HdlCallServiceCheckReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("callservice.function.check.reply".equals(action)) {
                synchronized (HdlCallServcieTask.class) {
                    if (isTimedOut) return;
                    isReceivedCheckMsg = true;
                }
                String callservicecheck = intent.getStringExtra("callservicecheck");
                if (callservicecheck == null)
                    return;
                // Text containing "CallServiceInfo" is shown under the call configuration
                // parameters heading and any other text under the call check result heading. A
                // reply without the extra still counts as received.
                if (!callservicecheck.contains("CallServiceInfo")) {
                    if (functionCheckListener != null) {
                        functionCheckListener.onProcess("呼叫检测结果:\n" + callservicecheck);
                    }

                } else {
                    if (functionCheckListener != null) {
                        functionCheckListener.onProcess("呼叫配置参数:\n" + callservicecheck);
                    }
                }
            }

            if ("callservice_check_end".equals(action)) {
                synchronized (HdlCallServcieTask.class) {
                    if (isTimedOut) return;
                    isReceivedCheckMsg = true;
                }
                if (functionCheckListener != null) {
                    ResultBean resultBean = new ResultBean();
                    resultBean.setModule(module);
                    resultBean.setFunction(function);
                    resultBean.setResultTips("呼叫功能：" + MApplication.mResources.getString(R.string.detection_completed));
                    functionCheckListener.onFinished(resultBean);
                }

                // Reports a pass to the current workflow's listener. reportWorkFlow is not called
                // here, and cancelTimer skips it because the received flag is already set.
                WorkFlowListener workFlowListener = CheckEntry.getInstance().getCurrentWorkFlow().workFlowListener;
                if (workFlowListener != null) {
                    workFlowListener.onPass(module, function);
                }
            }
        }
    }
}
