/*
 * Turns network check messages into UI changes on NetCheckFragment, and does nothing once the
 * weakly held fragment has been collected. Message what 1 moves the prompts and animations to a
 * newly started step, 3 marks the external network step as passed, and 2 shows the failure and
 * marks the link that failed as broken.
 */
package com.dorsazo.autodebug.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.FixAppBean;
import com.dorsazo.autodebug.bean.javabean.NetSpeed;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.util.BaseUtils;

import java.lang.ref.WeakReference;

class NetCheckHandler extends Handler {

    private Context mContext;
    private WeakReference<NetCheckFragment> weakReference;

    public NetCheckHandler(NetCheckFragment netCheckFragment) {
        mContext = netCheckFragment.getActivity();
        // Held weakly so queued messages don't keep a destroyed fragment alive.
        weakReference = new WeakReference<NetCheckFragment>(netCheckFragment);
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Because dispatchMessage is overridden instead of handleMessage, this switch runs for
        // every message after the default dispatch, including messages posted with a callback.
        super.dispatchMessage(msg);
        NetCheckFragment netCheckFragment = weakReference.get();
        if (netCheckFragment == null) {
            return;
        }

        switch (msg.what) {
            case 1: // check start
                // For what 1, msg.obj must be a non-null String; a null would throw at substring.
                String module = (String) msg.obj;
                // Keeps the trimmed text after the first slash, so "check/router " gives "router".
                // With no slash, indexOf returns -1 and the whole string is kept, trimmed.
                module = module.substring(module.indexOf("/") + 1).trim();
                Log.d("lk", "[NetCheckFragment] [dispatchMessage] MSG_CHECK_START:" + module);
                // Unknown module names are ignored. external_network also marks the LAN line as
                // passed and moves the animation from the device link to the router link.
                switch (module) {
                    case "net_open":
                        netCheckFragment.startCheck();
                        break;
                    case "router":
                        BaseUtils.startAnimation(mContext, mContext.getResources().getString(R.string.check_lan_network), netCheckFragment.prompt_imageview1, netCheckFragment.netStableSub1);
                        break;
                    case "external_network":
                        BaseUtils.setCheckFinishInfo(mContext.getResources().getString(R.string.lan_connect_normal), netCheckFragment.prompt_imageview1, netCheckFragment.netStableSub1);
                        BaseUtils.startAnimation(mContext, mContext.getResources().getString(R.string.detect_external_net_connection), netCheckFragment.prompt_imageview2, netCheckFragment.netStableSub2);
                        netCheckFragment.animSwitch(netCheckFragment.devices_outside_anim, netCheckFragment.routingOutsideAnim);
                        break;
                }
                break;
            case 4: // speed
                String speedStr = (String) msg.obj;
                break;
            case 3: // check finished
                ResultBean resultBean;
                if (msg.obj instanceof ResultBean) {
                    resultBean = (ResultBean) msg.obj;
                    if (resultBean == null) {
                        return;
                    }
                } else {
                    return;
                }
                String resultModule = resultBean.getFunction();
                Log.d("lk", "[NetCheckFragment] [dispatchMessage] MSG_CHECK_FINISHED:" + resultModule);

                // Only external_network has a finished branch: it marks the second line as passed,
                // fixes the router link on the connect image and shows the summary text. Other
                // finished modules leave the screen unchanged.
                switch (resultModule) {
                    case "external_network":
                        //修改界面，网络连接正常
                        BaseUtils.setCheckFinishInfo(mContext.getResources().getString(R.string.internet_connect_normal), netCheckFragment.prompt_imageview2, netCheckFragment.netStableSub2);
                        netCheckFragment.animDisplay(netCheckFragment.routingOutsideAnim, false);
                        netCheckFragment.routingOutsideAnim.setBackgroundResource(R.drawable.connect);
                        netCheckFragment.netStableSub5.setText(mContext.getResources().getString(R.string.the_network_is_fine));

                        break;
                }
                break;
            case 2: // check error
                ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                if (errorInfo == null) {
                    return;
                }
                // Every error, whatever step failed, clears the second and summary lines, puts the
                // error description on the first line and hides the second prompt icon.
                netCheckFragment.initPromptText(netCheckFragment.netStableSub2, netCheckFragment.netStableSub5);
                BaseUtils.setCheckNoPassInfo(errorInfo.getDescription(), netCheckFragment.prompt_imageview1, netCheckFragment.netStableSub1);
                netCheckFragment.hideImageView(netCheckFragment.prompt_imageview2);
                // Failures in router, businesswifi, net_param or net_open mark the device-side
                // link as broken; any other function marks the router-to-outside link instead.
                switch (errorInfo.getFunction()) {
                    case "router":
                    case "businesswifi":
                    case "net_param":
                    case "net_open":

                        netCheckFragment.stopAnim(netCheckFragment.devices_outside_anim);

                        break;
                    default:
                        netCheckFragment.stopAnim(netCheckFragment.routingOutsideAnim);
                        break;
                }
                break;
            case 5: // bi
                if (msg.obj instanceof NetSpeed) {
                    NetSpeed bi = (NetSpeed) msg.obj;
                }
                String biInit;
                if (msg.obj instanceof FixAppBean) {
                    FixAppBean fixAppBean = (FixAppBean) msg.obj;
                    if ("download".equals(fixAppBean.action)
                            || "tips".equals(fixAppBean.action)) {
                    } else if ("start_install".equals(fixAppBean.action)){
                    }
                }
                if (msg.obj instanceof String) {
                    biInit = (String) msg.obj;
                }

                break;
            case 6: // error code
                ErrorInfo errorInfoCode;
                if (msg.obj instanceof ErrorInfo) {
                    errorInfoCode = (ErrorInfo) msg.obj;
                }
                break;

        }
    }
}
