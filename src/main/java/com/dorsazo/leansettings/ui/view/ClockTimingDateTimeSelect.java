/*
 * Lets the user pick a time in a SelectTimeDialog and posts the chosen time to a
 * ClockTimingHandler as a message. The time is sent as an "HH:mm" string in the message Bundle
 * under "time", tagged with the caller's what code.
 */
package com.dorsazo.leansettings.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dorsazo.leansettings.ui.activity.OnoffDialogActivity;
import com.dorsazo.leansettings.ui.dialog.SelectTimeDialog;

public class ClockTimingDateTimeSelect {
    private Context mContext;
    private OnoffDialogActivity.ClockTimingHandler mClockTimingHandler;
    private int mHour;
    private int mMinute;

    public ClockTimingDateTimeSelect(Context context, int hour, int minute) {
        mContext = context;
        // Each instance builds its own ClockTimingHandler, and every picked time is posted to that
        // handler.
        mClockTimingHandler = new OnoffDialogActivity.ClockTimingHandler();
        mHour = hour;
        mMinute = minute;
    }

    /**
     * The what value is copied into each message, so the handler can tell requests apart.
     */
    public void showSelectTimeDialog(final int what) {
        new SelectTimeDialog(mContext, new SelectTimeDialog.OnUpdateTimeListener() {
            @Override
            public void onUpdateTime(int hour, int minute, int timeType) {
                // Zero-pads both fields; for example, hour 7 and minute 5 give "07:05".
                String time = String.format("%02d:%02d", hour, minute);
                if(!TextUtils.isEmpty(time)) {
                    Message message = new Message();
                    message.what = what;
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("time", time);
                    message.setData(bundle1);
                    mClockTimingHandler.sendMessage(message);
                }
            }
        }).show(mHour, mMinute);
    }
}
