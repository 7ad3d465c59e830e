/*
 * Checks that multicast messages can be both sent and received on the network. doWork registers
 * this task as the message listener on the MultcastServerSocket and MultcastSocketClient
 * singletons and checks the IP held in CheckEntry's NetResult. It then starts a Timer that sends a
 * test message every 2 s. The first reply received posts the success result; if none arrives after
 * five sends, the sixth tick posts the failure result instead. The synchronized finish() sets its
 * flag once, so only the first of reply, timeout or cancel stops the timer, and cancel posts no
 * result at all. Send and receive errors from the socket callbacks post onNotPass but do not end
 * the check.
 */
package com.dorsazo.autodebug.task.basistask;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.NetResult;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.bean.javaenum.Function;
import com.dorsazo.autodebug.bean.javaenum.Module;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.common.MultcastServerSocket;
import com.dorsazo.autodebug.common.MultcastSocketClient;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.impl.MultcastMsgListener;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.util.NetUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MultcastCheckTask extends BasicTask implements MultcastMsgListener {

    private String module = Module.APPLOGIC.toString();
    private String function = Function.MULTCAST_CHECK.toString();
    /**
     * Kept as a field because the socket and timer callbacks arrive after doWork returns.
     */
    private FunctionCheckListener functionCheckListener = null;
    /**
     * Blocks a second success result. It is incremented only when a listener exists.
     */
    private int receiveMultcastRespondCount = 0;
    /**
     * Number of timer ticks so far; sendMultcastMsg also reads it to number the progress tip.
     */
    private int count = 0;
    private boolean finished = false;
    /**
     * Runs timerTask once doWork schedules it. stopTimer cancels it and sets the field to null.
     */
    Timer timer = new Timer();
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            ++count;
            // Ticks 1 to 5 send at 0, 2, 4, 6 and 8 s. Tick 6, at 10 s, ends the check as a
            // failure through cancelTimer.
            if (count <= 5) {
                MultcastSocketClient.getInstance().send("AutoDebug_Multicast_Test");
            } else {
                cancelTimer();
            }

        }
    };

    @Override
    public int getPriority() {
        return super.priority;
    }

    @Override
    public void doWork() {
        functionCheckListener = CheckEntry.getInstance().getFunctionCheckListener();
        if (functionCheckListener != null) {
            functionCheckListener.onStart(module, function);
        }
        MultcastServerSocket multcastServerSocket = MultcastServerSocket.getInstance();
        // A null server socket is taken to mean the network is not connected. The method posts a
        // not-pass, stops the timer before it was ever scheduled, and returns without reporting
        // the work flow.
        if (multcastServerSocket == null) {
            //监听组播报文接口为null，故网络未连接
            if (functionCheckListener != null) {
                ErrorInfo errorInfo = initErrorInfo(MApplication.mResources.getString(R.string.network_not_connected), "NC005", "http://dcms.example/book/175@NC005.html", "logic", module, function);
                errorInfo.setModule(module);
                errorInfo.setFunction(function);
                functionCheckListener.onNotPass(errorInfo);
            }

            stopTimer();
            return;
        }
        // Both listeners are set before the first send so that replies and send callbacks reach
        // this task.
        multcastServerSocket.setMultcastMsgListener(this);//接口回调
        //组播报文发送端
        MultcastSocketClient multcastSocketClient = MultcastSocketClient.getInstance();
        multcastSocketClient.setMultcastMsgListener(this);
        NetResult result = CheckEntry.getInstance().getNetResult();
        // When no IP has been recorded yet and the network is connected, network parameters are
        // fetched before the IP check.
        if (result.getIp() == null && NetUtils.isNetworkConnected()) {
            NetUtils.getNetParam();
        }
        // An illegal IP ends the check with a not-pass; the timer is never scheduled and the work
        // flow is not reported.
        if (!NetUtils.judgeAllIpLegal(result.getIp())) {
            if (functionCheckListener != null) {
                ErrorInfo errorInfo = initErrorInfo(MApplication.mResources.getString(R.string.incorrect_ip), "NC005", "http://dcms.example/book/175@NC005.html", "logic", module, function);
                errorInfo.setModule(module);
                errorInfo.setFunction(function);
                functionCheckListener.onNotPass(errorInfo);
            }
            stopTimer();
            return;
        }
        // The first send happens at once (delay 0), then every 2000 ms until finish stops the
        // timer.
        timer.schedule(timerTask, 0, 2000);

    }

    @Override
    public void cancel() {
        // Claims the finished flag and stops the timer without posting anything, so a later reply
        // or timeout posts no result.
        isRunning = false;
        finish();
    }

    @Override
    public void receivedMultcastMsg() {
        // Replies after the first success are ignored.
        if (receiveMultcastRespondCount >= 1) {
            return;
        }
        // The reply only stops the timer: the success result below is the check's one result.
        if (!finish()) {
            return;
        }
        if (functionCheckListener != null) {
            functionCheckListener.onProcess(MApplication.mResources.getString(R.string.multicast_message_received));
            ResultBean resultBean = new ResultBean();
            resultBean.setModule(module);
            resultBean.setFunction(function);
            resultBean.setResultTips(MApplication.mResources.getString(R.string.multicast_detection_normal));
            resultBean.setProcessTips(MApplication.mResources.getString(R.string.multicast_message_send_receive_normal) + "\n" + MApplication.mResources.getString(R.string.detection_completed));
            functionCheckListener.onFinished(resultBean);
            receiveMultcastRespondCount++;
        }
        // The work flow is reported whether or not a listener exists.
        reportWorkFlow(module, function);
    }

    @Override
    public void receivedMultcastMsgException() {
        if (functionCheckListener != null) {
            ErrorInfo errorInfo = initErrorInfo(MApplication.mResources.getString(R.string.exception_receive_multicast_message), "", "", "logic", module, function);
            errorInfo.setModule(module);
            errorInfo.setFunction(function);
            functionCheckListener.onNotPass(errorInfo);
        }
    }

    @Override
    public void sendMultcastMsg() {
        String tips;
        if (functionCheckListener != null) {
            // The tip is built from the current count, with the wording chosen by the locale
            // country; outside "CN", count 3 gives "3time" followed by the resource text.
            if (MApplication.mResources.getConfiguration().locale.getCountry().equals("CN")) {
                tips = "第" + count + "次" + MApplication.mResources.getString(R.string.xxxth_multicast_message_sending);
            } else {
                tips = count + "time" + MApplication.mResources.getString(R.string.xxxth_multicast_message_sending);
            }
            functionCheckListener.onProcess(tips);
        }
    }

    @Override
    public void sendMultcastMsgException() {
        if (functionCheckListener != null) {
            ErrorInfo errorInfo = initErrorInfo(MApplication.mResources.getString(R.string.exception_multicast_message), "", "", "logic", module, function);
            errorInfo.setModule(module);
            errorInfo.setFunction(function);
            functionCheckListener.onNotPass(errorInfo);
        }
    }

    /**
     * The timer is set to null after cancelling, so a second call skips that part.
     */
    private synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Returns true only to its first caller; later calls return false and leave the timer alone.
     */
    private synchronized boolean finish() {
        if (finished) {
            return false;
        }
        finished = true;
        stopTimer();
        return true;
    }

    /**
     * Ends the check when no reply came: stops the timer, then posts the failed result and
     * reports the work flow.
     */
    public void cancelTimer() {
        if (!finish()) {
            return;
        }
        if (functionCheckListener != null) {
            ResultBean resultBean = new ResultBean();
            resultBean.setModule(module);
            resultBean.setFunction(function);
            resultBean.setResultTips(MApplication.mResources.getString(R.string.exception_multicast_message));
            resultBean.setProcessTips(MApplication.mResources.getString(R.string.exception_multicast_message));
            functionCheckListener.onFinished(resultBean);
        }
        reportWorkFlow(module, function);
    }

}
