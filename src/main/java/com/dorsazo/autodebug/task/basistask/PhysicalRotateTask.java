/*
 * Checks whether the device supports screen rotation by registering a receiver for
 * orientationAction and then opening PhysicalRotateCheckActivity in a new task. The result arrives
 * asynchronously. When the broadcast comes, the screen_rotate extra selects the supported or
 * unsupported tips, the listener gets onFinished, reportWorkFlow runs and the receiver unregisters
 * itself. doWork returns right after starting the activity.
 */
package com.dorsazo.autodebug.task.basistask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.bean.javaenum.Function;
import com.dorsazo.autodebug.bean.javaenum.Module;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.ui.PhysicalRotateCheckActivity;

public class PhysicalRotateTask extends BasicTask {


    /**
     * 系统广播
     */
    private SystemCheckBroadcastReceiver systemCheckBroadcastReceiver;
    /**
     * Action the receiver is registered for; onReceive checks it again before reading the extra.
     */
    private final String orientationAction = "device.screen.ortientation.info";


    private FunctionCheckListener functionCheckListener;
    private String module;
    private String function;

    public PhysicalRotateTask(){
        functionCheckListener = null;
        module = null;
        function = null;
    }

    @Override
    public void doWork() {

        module = Module.SYSTEM.toString();
        function = Function.PHYSICAL_ROTATE.toString();

        functionCheckListener = CheckEntry.getInstance().getFunctionCheckListener();
        if (functionCheckListener != null) {
            functionCheckListener.onStart(module, function);
        }

        systemCheckBroadcastReceiver = new SystemCheckBroadcastReceiver();
        // Registering before the activity starts means a broadcast sent as soon as the activity
        // opens is not missed.
        registerReceiver();
        startSystemCheckActivity();
    }

    /**
     * 注册系统广播
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter(orientationAction);
        // Registered on the application context, so unRegisterReceiver must use the same context.
        MApplication.mContext.registerReceiver(systemCheckBroadcastReceiver, intentFilter);
    }

    /**
     * 注销系统广播
     */
    private void unRegisterReceiver() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // the field is cleared once it has been unregistered.
        if (systemCheckBroadcastReceiver != null) {
            MApplication.mContext.unregisterReceiver(systemCheckBroadcastReceiver);
            systemCheckBroadcastReceiver = null;
        }
    }

    private void startSystemCheckActivity() {
        Intent intent = new Intent();
        intent.setClass(MApplication.mContext, PhysicalRotateCheckActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MApplication.mContext.startActivity(intent);
    }

    class SystemCheckBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), orientationAction)) {
                // A missing extra reads as false and is reported as unsupported.
                boolean isScreenRotate = intent.getBooleanExtra("screen_rotate", false);
                // Without a listener, or after isRunning is cleared, no result is sent.
                if (functionCheckListener != null && isRunning) {

                    ResultBean result = new ResultBean();
                    result.setModule(module);
                    result.setFunction(function);

                    if (isScreenRotate) {
                        result.setResultTips(MApplication.mResources.getString(R.string.support_system_rotate));
                    } else {
                        result.setResultTips(MApplication.mResources.getString(R.string.unsupport_system_rotate));
                    }
                    functionCheckListener.onFinished(result);
                    reportWorkFlow(module,function);
                }
                // The receiver unregisters after the first matching broadcast even when no result
                // was sent, so later broadcasts are not handled.
                unRegisterReceiver();
            }
        }
    }


    @Override
    public void cancel() {
        // Cancel only unregisters and leaves isRunning unchanged; a second call does nothing
        // because the field is null after the first.
        unRegisterReceiver();
    }

    @Override
    public int getPriority() {
        // Priority is fixed at 0 instead of the inherited priority field.
        return 0;
    }
}
