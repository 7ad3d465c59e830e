/*
 * Turns check-progress callbacks into Handler messages so the Handler's thread can react to them.
 * When a Handler was given, each callback obtains a Message from it, sets what to a fixed code and
 * obj to a payload, and sends it. The codes are 1 for start text, 2 for a failed check's
 * ErrorInfo, 3 for a finished ResultBean, 4 for the end-of-workflow text, 5 for progress and 6 for
 * an exception object, so the receiving Handler must switch on these numbers.
 */
package com.dorsazo.autodebug.common;

import android.os.Handler;
import android.os.Message;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.FixAppBean;
import com.dorsazo.autodebug.bean.javabean.NetResult;
import com.dorsazo.autodebug.bean.javabean.NetSpeed;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.ui.MApplication;

import java.util.ArrayList;

public class FunctionCheck implements FunctionCheckListener {

    /**
     * 员工登陆
     */
    public static final  String AUTO_LOGIN= "auto_logic";


    /**
     * 手动勾选
     */
    public static final  String MANUAL_LOGIC= "manual_logic";

    /**
     * 手动指令集
     */
    public static final  String MANUAL_INSTRUCT= "manual_instruct";

    /**
     * 自动设备信息
     */
    public static final  String AUTO_DEVICE= "auto_device";

    /**
     * 手动设备信息
     */
    public static final  String MANUAL_DEVICE= "manual_device";

    /**
     * 自动指令集
     */
    public static final  String AUTO_INSTRUCT= "auto_instruct";

    /**
     * 自动网络检测
     */
    public static final  String AUTO_NET= "auto_net";

    /**
     * 手动网络检测
     */
    public static final  String MANUAL_NET= "manual_net";


    /**
     * 自动软件检测
     */
    public static final  String AUTO_SOFTWARE= "auto_software";

    /**
     * 手动软件检测
     */
    public static final  String MANUAL_SOFTWARE= "manual_software";

    /**
     * May be null, in which case every callback does nothing.
     */
    private Handler mHandler;

    public FunctionCheck(Handler handler){
        mHandler = handler;
    }

    /**
     * 开始检测
     */
    @Override
    public void onStart(String type, String checkName) {
        if (mHandler != null){
            Message msg = mHandler.obtainMessage();
            // Joins the localized prefix with type and check name; for example, type "auto_net"
            // and name "ping" give prefix + "  :  auto_net / ping".
            msg.obj = MApplication.mContext.getString(R.string.start_chek)+"  :  "+type+" / "+checkName;
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 检测完成
     */
    @Override
    public void onFinished(ResultBean resultBean) {
        if (mHandler != null){
            Message msg = mHandler.obtainMessage();
            msg.obj = resultBean;
            msg.what = 3;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 检测不通过
     */
    @Override
    public void onNotPass(ErrorInfo errorInfo) {
        if (mHandler != null){
            Message msg = mHandler.obtainMessage();
            msg.obj = errorInfo;
            msg.what = 2;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 检测异常
     */
    @Override
    public void onException(String errorCode, String errorMsg,Object obj) {
        if (mHandler != null){
            // Only obj reaches the Handler; errorCode and errorMsg are not forwarded.
            Message msg = mHandler.obtainMessage();
            msg.obj = obj;
            msg.what = 6;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 检测完成
     */
    @Override
    public void onWorkFlowFinished(String flowName) {
        if (mHandler != null){
            Message msg = mHandler.obtainMessage();
            // flowName is not used; the text is always "AutoDebug " plus the localized completion
            // string.
            msg.obj = "AutoDebug "+ MApplication.mContext.getString(R.string.detection_completed);
            msg.what = 4;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onProcess(Object object) {
        if (object == null){
            return;
        }
        if (mHandler != null){
            Message msg = mHandler.obtainMessage();
            msg.what = 5;
            // The type tests run in order and are not exclusive, so the last matching one sets
            // obj; an object of none of these types still sends what 5 with a null obj.
            if (object instanceof NetSpeed){
                msg.obj = (NetSpeed) object;
            }
            if (object instanceof  ArrayList){
                msg.obj = (ArrayList) object;
            }
            if (object instanceof FixAppBean){
                msg.obj = (FixAppBean) object;
            }
            if (object instanceof NetResult){
                NetResult netResult = (NetResult) object;
                // The NetResult itself is not forwarded; the Handler receives only the localized
                // network_connected_Obtaining_IP string.
                msg.obj = MApplication.mContext.getString(R.string.network_connected_Obtaining_IP);
            }
            if (object instanceof String){
                msg.obj = (String) object;
            }
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Network changes produce no message.
     */
    @Override
    public void onNetChange() {

    }
}
