/*
 * Dialog that picks an hour from 0 to 23 and a minute from 0 to 59 on two NumberPickers. The
 * pickers are looked up only in onCreate, so show(hour, minute) must show the dialog before it
 * sets their values. Sure reports the picked time to the listener and then dismisses. Cancel
 * dismisses without reporting anything.
 */
package com.dorsazo.leansettings.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.dorsazo.leansettings.R;

/**
 * Hour and minute picker. Sure hands the picked time (24-hour clock) to the listener.
 */
public class SelectTimeDialog extends Dialog {

    /**
     * The third argument is the time type; this dialog always passes 0.
     */
    public interface OnUpdateTimeListener {
        void onUpdateTime(int hour, int minute, int timeType);
    }

    private final OnUpdateTimeListener mListener;
    private NumberPicker mHourPicker;
    private NumberPicker mMinutePicker;

    public SelectTimeDialog(Context context, OnUpdateTimeListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wheel_select_time);
        mHourPicker = (NumberPicker) findViewById(R.id.select_time_wheel_left);
        mMinutePicker = (NumberPicker) findViewById(R.id.select_time_wheel_right);
        mHourPicker.setMinValue(0);
        mHourPicker.setMaxValue(23);
        mMinutePicker.setMinValue(0);
        mMinutePicker.setMaxValue(59);
        Button sure = (Button) findViewById(R.id.select_time_sure_btn);
        Button cancel = (Button) findViewById(R.id.select_time_cancel_btn);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, Sure still dismisses but reports nothing.
                if (mListener != null) {
                    // Time type 0: the hour is of a 24-hour clock, the only kind this dialog picks.
                    mListener.onUpdateTime(mHourPicker.getValue(), mMinutePicker.getValue(), 0);
                }
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Shows the dialog with the pickers at hour and minute.
     */
    public SelectTimeDialog show(int hour, int minute) {
        // Dialog.show() runs onCreate on the first showing, and onCreate creates the pickers;
        // setting the values before this call would find the pickers still null.
        show();
        mHourPicker.setValue(hour);
        mMinutePicker.setValue(minute);
        return this;
    }
}
