/*
 * Applies speed-test messages to SpeedCheckFragment on the main thread, reaching the fragment
 * through a weak reference. Message 10 starts the test on CheckEntry, and message 5 stores the new
 * average and moves the gauge. Message 3 with function "net_speed" resets the gauge, writes the
 * average with a rating and shows the packet-loss row. Message 13 shows the packet-loss result
 * sent by lossPackageRateTest.
 */
package com.dorsazo.autodebug.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.NetSpeed;
import com.dorsazo.autodebug.bean.javabean.ResultBean;

import java.lang.ref.WeakReference;

class SpeedCheckHandler extends Handler {

    private Context mContext;
    private WeakReference<SpeedCheckFragment> weakReference;

    public SpeedCheckHandler(SpeedCheckFragment fragment) {
        // The context is taken from the fragment's activity at construction and supplies all
        // string resources used below.
        mContext = fragment.getActivity();
        weakReference = new WeakReference<>(fragment);

    }

    @Override
    public void dispatchMessage(Message msg) {
        // Base dispatch runs before the switch, which handles the codes as well.
        super.dispatchMessage(msg);
        // Cleared once the fragment is collected; messages arriving after that are ignored.
        SpeedCheckFragment fragment = weakReference.get();
        if (fragment == null) {
            return;
        }
        int what = msg.what;
        switch (what){
            case 1:
                String support = (String)msg.obj;
                String item = support.substring(support.indexOf("/")+1).trim();
                switch (item) {
                    case "net_speed": //检测网速
                        break;
                }
                break;

                case 3: //更新网络信息接口
                    ResultBean resultBean;
                     String function;

                    // Null fails instanceof, so null and any object that is not a ResultBean end
                    // dispatch.
                    if(msg.obj instanceof ResultBean){
                        resultBean = (ResultBean) msg.obj;
                        if (resultBean == null) {
                            return;
                        }
                         function = resultBean.getFunction();
                    }else{
                        return;
                    }
                    switch (function) {
                        case "net_speed":
                            // The needle returns to zero once the test has finished, while
                            // avageSpeed keeps the value for the label.
                            fragment.dashboardView4.setRealTimeValue(0.0F,true);

                            // Ratings go by the average: up to 0.049 gives speed_jicha, up to
                            // 0.146 speed_jiaocha, up to 0.293 speed_zhengchang, and anything
                            // above gives speed_lianghao. All bounds are inclusive; for example,
                            // 0.2 fails the first two tests and gets speed_zhengchang.
                            if(fragment.avageSpeed <=0.049){
                            // net_avage_speed is formatted with the float average first and the
                            // rating string second.
                            fragment.avageSpeedTextView.setText(String.format(mContext.getResources().getString(R.string.net_avage_speed), fragment.avageSpeed ,mContext.getResources().getString(R.string.speed_jicha)));


                            }else if (fragment.avageSpeed <=0.146){
                                fragment.avageSpeedTextView.setText(String.format(mContext.getResources().getString(R.string.net_avage_speed), fragment.avageSpeed ,mContext.getResources().getString(R.string.speed_jiaocha)));

                            }else if (fragment.avageSpeed <=0.293){
                                fragment.avageSpeedTextView.setText(String.format(mContext.getResources().getString(R.string.net_avage_speed), fragment.avageSpeed ,mContext.getResources().getString(R.string.speed_zhengchang)));
                            }else {
                                fragment.avageSpeedTextView.setText(String.format(mContext.getResources().getString(R.string.net_avage_speed), fragment.avageSpeed ,mContext.getResources().getString(R.string.speed_lianghao)));
                            }

                            //显示丢包率检测
                            fragment.package_loss_rate_liner.setVisibility(View.VISIBLE);
                            break;
                    }
                    break;

            case 2:  //检测出错
                ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                break;

            case 6:
                ErrorInfo errorInfo1 ;
                if(msg.obj instanceof ErrorInfo){
                    errorInfo1 = (ErrorInfo) msg.obj ;
                    errorInfo1.getDescription();
                }else{
                    return;
                }

                break;


            case 10:
                // Sent by initMoudel and startSpeedCheck after 2000 ms; mCheckEntry was set in
                // initMoudel.
                fragment.mCheckEntry.startNetSpeedTest();
                break;

            case 5:

                // Other object types, including null, are ignored.
                if(msg.obj instanceof NetSpeed){
                    NetSpeed netSpeed = (NetSpeed) msg.obj ;
                    // Stored so that message 3 can rate it later; the gauge uses the same value
                    // now.
                    fragment.avageSpeed = netSpeed.getAvageSpeed();
                    fragment.dashboardView4.setRealTimeValue(fragment.avageSpeed,true,100L);

                }


                break;
            case 13:

                // "packet_loss" holds the rate from lossPackageRateTest, e.g. "12%".
                Bundle dataBufer = msg.getData();
                // The loading image started in onClick is stopped and hidden before the rate text
                // is filled in.
                fragment.package_loss_rate_ImageView.clearAnimation();//停止动画
                fragment.package_loss_rate_ImageView.setVisibility(View.GONE);
                fragment.package_loss_rate_text.setText(String.format(mContext.getResources().getString(R.string.loss_package_rate),dataBufer.getString("packet_loss")));

                break;
        }
    }
}
