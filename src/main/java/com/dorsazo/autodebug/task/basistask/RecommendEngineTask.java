/*
 * Checks a recommend engine through a broadcast exchange, with the player package as a
 * prerequisite. doWork stops with a not-pass when isNeedUpdate returns false for the player
 * version against 3.193.0; otherwise it announces the start, registers
 * RecommendEngineCheckReceive, sends the check action and starts a 3-second timeout. A reply
 * carrying recommend_check_result disposes the timeout, reports the text and passes the work flow;
 * if the timer fires first, it reports a finished result and the work flow instead. Static fields
 * carry the listener, the flag and the timer handle between doWork and the two callbacks.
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

public class RecommendEngineTask extends BasicTask {
    private static String module = Module.APPLOGIC.toString();
    private static String function = Function.RECOMMEND_ENGINE_CHECK.toString();
    /**
     * Static, so the receiver and the timer callback read the listener taken by the latest doWork;
     * it may be null, and each use is guarded.
     */
    private static FunctionCheckListener functionCheckListener = null;
    /**
     * Gates the timeout report; a reply whose result extra is null sets it to false.
     */
    private static boolean isReceivedCheckMsg = false;
    /**
     * Static, so each doWork overwrites the handle from any earlier run, and the receiver disposes
     * whichever timer is current.
     */
    private static Disposable countDownDis = null;
    private RecommendEngineCheckReceive recommendEngineCheckReceive;
    /**
     * The outgoing check action; the reply action below is the one the receiver filters on, and
     * both must match the responding side.
     */
    private String checkRecommendEngineAction = "recommend.engine.check.action";
    private String checkRecommendEngineReplyAction = "recommend.engine.check.reply.action";

    @Override
    public void doWork() {
        functionCheckListener = CheckEntry.getInstance().getFunctionCheckListener();
        String playServiceVersion = PmManager.getInstance().getVersionName(
                Package.PlayerPackage.toString());

        //检测播放器
        if (!PmManager.getInstance().isNeedUpdate(playServiceVersion, "3.193.0")) {
            if (functionCheckListener != null) {
                ErrorInfo logErrorInfo = initErrorInfo(MApplication.mResources.getString(R.string.player_version_islow),
                        "", "", "logic", module, function);
                logErrorInfo.setModule(module);
                logErrorInfo.setFunction(function);
                functionCheckListener.onNotPass(logErrorInfo);
            }
            // Returning here skips onStart, registration and the work-flow report, so the work
            // flow gets only the not-pass.
            return;
        }

        if (functionCheckListener != null) {
            functionCheckListener.onStart(module, function);
        }
        // The receiver is registered before the broadcast goes out, so an immediate reply is not
        // missed.
        registerReceiver();
        sendBroadcast(checkRecommendEngineAction);
        // Observable.timer runs on RxJava's computation scheduler by default, so this callback
        // runs off the main thread, unlike the receiver.
        countDownDis = Observable.timer(3, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                if (!isReceivedCheckMsg && functionCheckListener != null) {
                    ResultBean bean = new ResultBean();
                    bean.setModule(module);
                    bean.setFunction(function);
                    bean.setResultTips(MApplication.mResources.getString(R.string.detection_completed));
                    bean.setProcessTips(MApplication.mResources.getString(R.string.recommend_engine_check));
                    functionCheckListener.onFinished(bean);
                }
                // Null-guarded, so this is harmless when cancel has already removed the receiver.
                unRegisterReceiver();
                reportWorkFlow(module, function);
            }
        });
    }

    private void registerReceiver() {
        this.recommendEngineCheckReceive = new RecommendEngineCheckReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(checkRecommendEngineReplyAction);

        MApplication.mContext.registerReceiver(recommendEngineCheckReceive, intentFilter);
    }

    private void unRegisterReceiver() {
        // The null check and the reset make a repeated call a no-op; Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        if (this.recommendEngineCheckReceive != null) {
            MApplication.mContext.unregisterReceiver(this.recommendEngineCheckReceive);
            this.recommendEngineCheckReceive = null;
        }
    }

    private void sendBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        MApplication.mContext.sendBroadcast(intent);
    }

    @Override
    public void cancel() {
        // Only the receiver is removed; the timer still fires and reports its finished result and
        // the work flow.
        unRegisterReceiver();
    }

    @Override
    public int getPriority() {
        return 0;
    }


    class RecommendEngineCheckReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Looked up before the action test, so getCurrentWorkFlow must return a flow whenever
            // a broadcast arrives here.
            final WorkFlowListener workFlowListener = CheckEntry.getInstance().getCurrentWorkFlow().workFlowListener;

            if (checkRecommendEngineReplyAction.equals(action)) {
                String checkReceivers = intent.getStringExtra("recommend_check_result");

                // A reply without the result extra is ignored; the receiver stays registered and
                // the timeout still runs.
                if (checkReceivers == null) {
                    isReceivedCheckMsg = false;
                    return;
                } else {
                    // Disposing the timer stops the timeout callback, so the result is reported
                    // once.
                    if (countDownDis != null && !countDownDis.isDisposed()) {
                        countDownDis.dispose();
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
                functionCheckListener.onProcess("推荐引擎检测结果:" + "\n" + checkReceivers);

                ResultBean bean = new ResultBean();
                bean.setModule(module);
                bean.setFunction(function);
                bean.setResultTips("推荐引擎检测：" + MApplication.mResources.getString(R.string.detection_completed));
                functionCheckListener.onFinished(bean);
                unRegisterReceiver();

                workFlowListener.onPass(module, function);
            }
        }
    }
}
