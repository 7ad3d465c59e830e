/*
 * Turns check messages into screen updates for ServerCheckFragment. Each message first goes
 * through the base Handler dispatch. Then, if the fragment is still reachable through the weak
 * reference, it is switched on msg.what: 1 starts a named step, 3 marks a named step finished, 2
 * shows an error, and 13 asks CheckEntry to start the server test. On screen the steps run as
 * connection check, then resource fetch, then the overall result line.
 */
package com.dorsazo.autodebug.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.FixAppBean;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.util.BaseUtils;

import java.lang.ref.WeakReference;

class ServerCheckHandler extends Handler {

    private Context mContext;
    private WeakReference<ServerCheckFragment> weakReference;

    public ServerCheckHandler(ServerCheckFragment fragment) {
        // The context is captured once here and is used only after the fragment check below
        // passes.
        mContext = fragment.getActivity();
        // Weak, so pending messages do not keep the fragment reachable.
        weakReference = new WeakReference<>(fragment);
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Base dispatch runs first; the switch below runs in addition to it, not instead of it.
        super.dispatchMessage(msg);
        final ServerCheckFragment fragment = weakReference.get();
        if (fragment == null) {
            return;
        }
        int what = msg.what;
        Log.d("lk", "[ServerCheckFragment] [dispatchMessage] what:" + what);
        switch (what) {
            case 1:
                // For this case msg.obj must be a non-null String.
                String support = (String)msg.obj;
                // Keeps the text after the first slash, trimmed: "net/ file_download" gives
                // "file_download". With no slash, indexOf returns -1, so the whole string is used.
                String item = support.substring(support.indexOf("/")+1).trim();
                Log.d("lk", "[ServerCheckFragment] [dispatchMessage] MSG_CHECK_START:" + item);
                switch (item) {
                    case "cloud_services_connect": //检测云服务器连接
                        fragment.startCheck();
                        break;
                    case "file_download": //检测云服务资源拉取
                        //系统设备连接-正常，资源正常获取
                        BaseUtils.setCheckFinishInfo(mContext.getResources().getString(R.string.cloud_server_connect_normal), fragment.prompt_imageview1,fragment.netStableSub1);
                        BaseUtils.startAnimation(mContext, mContext.getResources().getString(R.string.detect_cloud_server_resource_access), fragment.prompt_imageview2,fragment.netStableSub2);
                        break;
                }

                break;


            case 3://更新网络状态接口
                ResultBean resultBean;
                String function;
                // Only a ResultBean is handled. Null fails instanceof, so null and any other type
                // end dispatch here.
                if(msg.obj instanceof ResultBean){
                    resultBean = (ResultBean) msg.obj;
                    if (resultBean == null) {
                        return;
                    }
                    function = resultBean.getFunction();
                }else{
                    return;
                }

                Log.d("lk", "[ServerCheckFragment] [dispatchMessage] MSG_CHECK_FINISHED:" + function);
                // Only "file_download" has an action; other finished functions leave the screen
                // unchanged.
                switch (function) {
                    case "file_download":  //资源拉取检测完成
                        BaseUtils.setCheckFinishInfo(mContext.getResources().getString(R.string.access_cloud_server_resources_normal), fragment.prompt_imageview2,fragment.netStableSub2);
                        // Stop first, then set connect. Order matters, because animDisplay's stop
                        // path sets its own dots image, which the next line overwrites.
                        fragment.animDisplay(fragment.server_devices_outside_anim,false);
                        fragment.server_devices_outside_anim.setBackgroundResource(R.drawable.connect);
                        fragment.netStableSub5.setText(mContext.getResources().getString(R.string.the_network_is_fine));
                        //服务检测完成更新页面
                        break;
                }

                break;

            case 2://更新网络状态接口--检测出错
                // The cast throws ClassCastException if obj is another type; null is ignored
                // below.
                ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                if (errorInfo == null) {
                    return;
                }
                // Clears step two and the result line, marks step one as failed with the error's
                // description, and swaps the outer image for no_connect, so the screen shows a
                // single failure.
                fragment.initPromptText(fragment.netStableSub2, fragment.netStableSub5);
                BaseUtils.setCheckNoPassInfo(errorInfo.getDescription(), fragment.prompt_imageview1, fragment.netStableSub1);
                fragment.hideImageView(fragment.prompt_imageview2);
                fragment.stopAnim(fragment.server_devices_outside_anim);
                break;

            case 5:
                // 安装部署信息
                if(msg.obj instanceof FixAppBean){
                    FixAppBean fixAppBean = (FixAppBean) msg.obj ;
                    String action = fixAppBean.action;

                    if ("download".equals(action) || "tips".equals(action)) {

                    } else if ("start_install".equals(action)) {

                    }
                }
                break;

            case 6:
                ErrorInfo errorInfo1 ;
                if(msg.obj instanceof ErrorInfo){
                    errorInfo1 = (ErrorInfo) msg.obj ;
                }else{
                    return;
                }

                break;

            case 4:
                String msg_ = (String)msg.obj;
                break;

            // Posted by initMoudel and by startServerCheck, each after a 1000 ms delay.
            case 13:
                // mCheckEntry was set in initMoudel before this message was first posted.
                fragment.mCheckEntry.startServerBasicTest();
                break;
            default:
                break;
        }
    }
}
