/*
 * Shows a dialog with two read-only time fields, one for switching on and one for switching off,
 * each filled from a time picker instead of the keyboard. Clicking or focusing a field opens a
 * ClockTimingDateTimeSelect picker with index 1 for the on field or 2 for the off field. The
 * static ClockTimingHandler writes picked text into the fields through the static editTextsTime
 * list. That list is rebuilt on every resume and cleared on destroy. Within onResume the order
 * matters: the picker is built, then the fields are looked up and wired, and only then are they
 * put in the list.
 */
package com.dorsazo.leansettings.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.ui.view.ClockTimingDateTimeSelect;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

public class OnoffDialogActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener{
	/**
	 * Compiled from strTime in init and used by both text watchers.
	 */
	private Pattern timePattern;
	/**
	 * Accepts 24-hour HH:MM with a two-digit hour from 00 to 23 and minutes from 00 to 59, so
	 * "07:30" matches while "7:30" and "24:00" do not.
	 */
	private String strTime = "(0[0-9]{1}|1[0-9]{1}|2[0-3]):([0-5][0-9]{1})";
	private int mHour;
	private int mMinute;
	private TextView mTextView_title;
	private Button mButton_exit;
	private LinearLayout mLinearLayout_week;
	private LinearLayout dialog_size;
	private EditText mEditText_on_macmainal;
	private EditText mEditText_off_macmainal;
	private ClockTimingDateTimeSelect mClockTimingDateTimeSelect;
	/**
	 * Static so the static ClockTimingHandler can reach the fields without an activity reference;
	 * each onResume replaces it, so it holds the fields of the most recently resumed instance.
	 */
	static ArrayList<EditText> editTextsTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.week_parameter_dialog);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Calendar calendar = Calendar.getInstance();
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);
		// Rebuilt on each resume so the picker starts at the current clock time; resuming at 14:05
		// passes 14 and 5.
		mClockTimingDateTimeSelect = new ClockTimingDateTimeSelect(OnoffDialogActivity.this,mHour,mMinute);
		// Looks up the fields, which are still null on the first resume until this runs, so it
		// must come before addEditTextsTime.
		showHideLayout();
		addEditTextsTime();
	}

	@Override
	protected void onDestroy() {
		// Clears the shared list only while it still holds this instance's on field, so a list
		// that a newer instance has put in place is left alone.
		if (editTextsTime != null && editTextsTime.contains(mEditText_on_macmainal)) {
			editTextsTime = null;
		}
		super.onDestroy();
	}
	private void init() {
		mTextView_title = (TextView) findViewById(R.id.dialog_title);
		mButton_exit = (Button) findViewById(R.id.exit);
		mLinearLayout_week = (LinearLayout) findViewById(R.id.week_layout);
		dialog_size = (LinearLayout) findViewById(R.id.dialog_size);
		mButton_exit.setOnClickListener(this);
		timePattern = Pattern.compile(strTime);
		dialog_size.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener removes itself on its first call and returns true, so it runs once
				// and never cancels the frame.
				dialog_size.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
	}
	
	private void weekTimeLayout() {
		mEditText_on_macmainal = (EditText) findViewById(R.id.on_macmianal);
		mEditText_off_macmainal = (EditText) findViewById(R.id.off_macmainal);
		// TYPE_NULL keeps the soft keyboard closed; text arrives only through the handler.
		mEditText_on_macmainal.setInputType(InputType.TYPE_NULL);
		mEditText_off_macmainal.setInputType(InputType.TYPE_NULL);
		mEditText_on_macmainal.setNextFocusRightId(R.id.off_macmainal);
		mEditText_off_macmainal.setNextFocusLeftId(R.id.on_macmianal);
		// Focus is taken before weekTimeEvent registers the focus listener, so this first focus
		// does not open a picker.
		mEditText_on_macmainal.requestFocus();
		mButton_exit.setFocusable(true);
		mEditText_on_macmainal.setOnClickListener(this);
		mEditText_off_macmainal.setOnClickListener(this);
	}
	
	private void weekTimeEvent() {
		mLinearLayout_week.setVisibility(View.VISIBLE);
		mTextView_title.setText(getString(R.string.work_day));
		// With these listeners, moving onto a field with the D-pad opens its picker just as a
		// click does.
		mEditText_on_macmainal.setOnFocusChangeListener(this);
		mEditText_off_macmainal.setOnFocusChangeListener(this);
		mEditText_on_macmainal.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){
				// Only a full five-character value is parsed; "08:45" matches the pattern and
				// splits into {8, 45}.
				if (s.length() == 5) {
                    String timeOnStr = mEditText_on_macmainal.getText().toString();
                    if(TextUtils.equals(timeOnStr, "")){
                    	return;
                    }
                    if (timePattern.matcher(timeOnStr).matches()) {
                        int []time = stringToArray(timeOnStr, ":", 2);
                        if(time == null){
                        	return;
                        }
                    }
                }else if (s.length() == 0){
                	mEditText_on_macmainal.getText().toString();
                }
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
				
			}
			@Override
			public void afterTextChanged(Editable s){}});
		mEditText_off_macmainal.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 5) {
                    String timeOffStr = mEditText_off_macmainal.getText().toString();
                    if(TextUtils.equals(timeOffStr, "")){
                    	return;
                    }
                    if (timePattern.matcher(timeOffStr).matches()) {
                        stringToArray(timeOffStr, ":", 2);
                    }
                }else if (s.length() == 0){
                	mEditText_off_macmainal.getText().toString();
                }
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
				
			}
			@Override
			public void afterTextChanged(Editable s){}});
	}
	private void showHideLayout() {
		weekTimeLayout();
		weekTimeEvent();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.exit:
			finish();
			break;
		case R.id.on_macmianal:
			// The on field passes 1 and the off field passes 2; in ClockTimingHandler a message
			// whose what is 1 or 2 lands on list position 0 or 1, where addEditTextsTime puts
			// these same fields.
			mClockTimingDateTimeSelect.showSelectTimeDialog(1);
			break;
		case R.id.off_macmainal:
			mClockTimingDateTimeSelect.showSelectTimeDialog(2);
			break;
		}
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch(v.getId()){
		case R.id.on_macmianal:
			// Losing focus does nothing; only gaining it opens the picker.
			if(hasFocus){
				mClockTimingDateTimeSelect.showSelectTimeDialog(1);
			}
			break;
		case R.id.off_macmainal:
			if(hasFocus){
				mClockTimingDateTimeSelect.showSelectTimeDialog(2);
			}
			break;
		}
	}
	public void addEditTextsTime(){
		// A new list each time, with the on field at position 0 and the off field at position 1.
		editTextsTime = new ArrayList<EditText>();
		editTextsTime.add(mEditText_on_macmainal);
		editTextsTime.add(mEditText_off_macmainal);
	}
	/**
	 * Splits str on ch, which split treats as a regex, and parses each part only when there are
	 * exactly length parts; "12:30" gives {12, 30} while "12" gives {0, 0}, and null input returns
	 * null.
	 */
	private int[] stringToArray(String str, String ch, int length) {
		if(str == null){
			return null;
		}
		int[] array = new int[length];
		String[] temp;
		if (str != null) {
			temp = str.split(ch);
			if(temp.length == length){
				for (int i = 0; i < length; i++) {
					array[i] = Integer.parseInt(temp[i]);
				}
			}
		}
		return array;
	}
	
	public static class ClockTimingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what counts from 1, so what 1 addresses list position 0.
            int index = msg.what - 1;
            Bundle bundle = msg.getData();
            // Returns when onDestroy has cleared the list or no instance has resumed yet.
            if (bundle == null || editTextsTime == null) return;
            String time = bundle.getString("time");
            String date = bundle.getString("date");
            // The index chooses the bundle key: "time" for 0 to 7 and 12 to 21, "date" for 8 to 11
            // and 22 upward; the two-entry list here only has positions 0 and 1, which both take
            // "time".
            if (index <= 7 && time != null) {
            	editTextsTime.get(index).setText(time);
            } else if ((index >= 8 && index <= 11) && date != null) {
            	editTextsTime.get(index).setText(date);
            } else if ((index >= 12 && index <= 21) && time != null) {
            	editTextsTime.get(index).setText(time);
            } else if (index >= 22 && date != null) {
            	editTextsTime.get(index).setText(date);
            }
        }
	}
}
