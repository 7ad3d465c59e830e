/*
 * Checks a recognition engine through a broadcast exchange. doWork first reads the face package
 * version: a missing version gives a finished result and a work-flow report, and a false
 * isNeedUpdate result against 1.27.0 gives a not-pass and stops. It then registers
 * RecognitionEngineCheckReceive for the reply action, sends the check action and starts a 3-second
 * timer. Either a reply carrying a result or the timer unregisters the receiver and hands on to
 * the work flow; a reply disposes the timer so the timeout path does not report as well. The
 * static listener and flag are shared between doWork, the timer callback and the receiver.
 */
package com.dorsazo.autodebug.task.basistask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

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

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class RecognitionEngineTask extends BasicTask {
    /**
     * The module and function strings tag every ResultBean and ErrorInfo this task sends, and are
     * the keys passed to onStart, reportWorkFlow and onPass.
     */
    private static String module = Module.APPLOGIC.toString();
    private static String function = Function.RECOGNITION_ENGINE_CHECK.toString();
    /**
     * Static, so the receiver and the timer callback read the listener taken by the latest doWork;
     * it may be null, and each use is guarded.
     */
    private static FunctionCheckListener functionCheckListener = null;
    /**
     * Gates the missing-package report and the timeout report; a reply whose result extra is null
     * sets it to false.
     */
    private static boolean isReceivedCheckMsg = false;
    private RecognitionEngineCheckReceive recognitionEngineCheckReceive;
    /**
     * The outgoing check action; the reply action below is the one the receiver filters on, so
     * both must match what the responding side listens for and sends.
     */
    private String checkRecognitionEngineAction = "recognition.engine.check.action";
    private String checkRecommendEngineReplyAction = "recognition.engine.check.reply.action";
    /**
     * Handle to the 3-second timeout, which the receiver disposes when a reply with a result
     * arrives.
     */
    private Disposable disposable = null;

    @Override
    public void doWork() {
        // Fetched again on every run because the field is static and may still hold an earlier
        // listener.
        functionCheckListener = CheckEntry.getInstance().getFunctionCheckListener();
        String faceServiceVersion = PmManager.getInstance().getVersionName(
                Package.FacePackage.toString());

        //检测人脸APK包信息
        if (faceServiceVersion == null) {
            if (!isReceivedCheckMsg && functionCheckListener != null) {
                ResultBean resultBean = new ResultBean();
                resultBean.setModule(module);
                resultBean.setFunction(function);
                resultBean.setResultTips(MApplication.mContext.getString(R.string.face_un_install));
                functionCheckListener.onFinished(resultBean);
            }
            reportWorkFlow(module, function);
        } else if (!PmManager.getInstance().isNeedUpdate(faceServiceVersion, "1.27.0")) {
            if (functionCheckListener != null) {
                ErrorInfo logErrorInfo = initErrorInfo(MApplication.mResources.getString(R.string.face_version_islow),
                        "", "", "logic", module, function);
                logErrorInfo.setModule(module);
                logErrorInfo.setFunction(function);
                functionCheckListener.onNotPass(logErrorInfo);
            }
            // Returning here skips onStart, the broadcast exchange and the work-flow report, so
            // the work flow gets only the not-pass.
            return;
        }

        if (functionCheckListener != null) {
            functionCheckListener.onStart(module, function);
        }

        // The receiver is registered before the broadcast goes out, so a reply sent back at once
        // is not missed.
        registerReceiver();
        sendBroadcast(checkRecognitionEngineAction);
        // Observable.timer runs on RxJava's computation scheduler by default, so this callback
        // runs off the main thread, while the receiver's onReceive runs on the main thread.
        disposable = Observable.timer(3, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                if (!isReceivedCheckMsg && functionCheckListener != null) {
                    ResultBean bean = new ResultBean();
                    bean.setModule(module);
                    bean.setFunction(function);
                    bean.setProcessTips(MApplication.mResources.getString(R.string.recognition_engine_check));
                    bean.setResultTips(MApplication.mResources.getString(R.string.recognition_engine_check));
                     functionCheckListener.onFinished(bean);
                }
                // Unregistering is null-guarded, so this is harmless when cancel has already
                // removed the receiver.
                unRegisterReceiver();
                reportWorkFlow(module, function);
            }
        });
    }

    private void sendBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        MApplication.mContext.sendBroadcast(intent);
    }

    private void registerReceiver() {
        this.recognitionEngineCheckReceive = new RecognitionEngineCheckReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(checkRecommendEngineReplyAction);

        // Registered on the application context, so it stays live until unRegisterReceiver runs
        // rather than with any single screen.
        MApplication.mContext.registerReceiver(recognitionEngineCheckReceive, intentFilter);
    }

    private void unRegisterReceiver() {
        // The null check and the reset make a second call a no-op; Android throws
        // IllegalArgumentException when asked to unregister a receiver that is not registered.
        if (this.recognitionEngineCheckReceive != null) {
            MApplication.mContext.unregisterReceiver(this.recognitionEngineCheckReceive);
            this.recognitionEngineCheckReceive = null;
        }
    }

    @Override
    public void cancel() {
        // Only the receiver is removed; the timer is left running, and when it fires it still
        // reports its finished result and the work flow.
        unRegisterReceiver();
    }

    @Override
    public int getPriority() {
        return 0;
    }

    class RecognitionEngineCheckReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Looked up before the action test, so getCurrentWorkFlow must return a flow whenever
            // any broadcast reaches this receiver.
            final WorkFlowListener workFlowListener = CheckEntry.getInstance().getCurrentWorkFlow().workFlowListener;

            if (checkRecommendEngineReplyAction.equals(action)) {
                String checkReceivers = intent.getStringExtra("recognition_check_result");

                // A reply without the result extra is ignored: the receiver stays registered and
                // the timer keeps running toward its timeout.
                if (checkReceivers == null) {
                    isReceivedCheckMsg = false;
                    return;
                } else {
                    // Disposing the timer here stops the timeout callback, so the result is
                    // reported once.
                    if (disposable != null && !disposable.isDisposed()) {
                        disposable.dispose();
                    }
                }

                // Without a listener the reply text is dropped, but the receiver is still removed
                // and the work flow still passes.
                if (functionCheckListener == null) {
                    unRegisterReceiver();
                    workFlowListener.onPass(module, function);
                    return;
                }

                // The reply text is passed on as process output under a fixed label.
                functionCheckListener.onProcess("识别引擎检测结果:" + "\n" + checkReceivers);

                ResultBean bean = new ResultBean();
                bean.setModule(module);
                bean.setFunction(function);
                bean.setResultTips("识别引擎检测：" + MApplication.mResources.getString(R.string.detection_completed));
                functionCheckListener.onFinished(bean);
                unRegisterReceiver();

                workFlowListener.onPass(module, function);
            }
        }
    }
}
