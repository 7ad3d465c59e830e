/*
 * Applies stable-test messages to NetStableFragment's two subtitle lines, holding the fragment
 * weakly and ignoring messages once it has been collected.
 */
package com.dorsazo.autodebug.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.ResultBean;

import java.lang.ref.WeakReference;

class SHandler extends Handler {

    private Context mContext;
    private WeakReference<NetStableFragment> weakReference;

    public SHandler(NetStableFragment fragment) {
        mContext = fragment.getActivity();
        weakReference = new WeakReference<NetStableFragment>(fragment);
    }

    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        NetStableFragment netStableFragment = weakReference.get();
        if (netStableFragment == null) {
            return;
        }
        String biString;
        switch (msg.what) {
            // Only what 273 is handled. A ResultBean puts its progress tips on the first line, an
            // ErrorInfo puts its description on the second, and an ErrorInfo with arg1 10 also
            // stops the router animation. Both are separate instanceof tests, so a null obj
            // changes nothing.
            case 273: // stable test progress
                if (msg.obj instanceof ResultBean) {
                    ResultBean resultBean = (ResultBean) msg.obj;

                    biString = resultBean.getProcessTips();
                    netStableFragment.netStableSub1.setText(biString);
                }
                if (msg.obj instanceof ErrorInfo) {
                    ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                    if (msg.arg1 == 10) {
                        netStableFragment.animDisplay(false);
                    }
                    netStableFragment.netStableSub2.setText(errorInfo.getDescription());
                }
                break;
        }
    }
}
