/*
 * Lets the user choose the persist.sys.hide_navigation value and then reboots. On opening, the
 * checked radio button reflects the property, which defaults to "1" when unset: "0" checks
 * radioButton2 and any other value checks radioButton1. Only a change made by the user sets
 * sellectValue and shows the tip. Confirm writes the property if a choice was made and then
 * reboots; cancel just closes.
 */
package com.dorsazo.leansettings.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ashy.earl.magicshell.clientapi.PowerManagerModule;
import ashy.earl.magicshell.clientapi.SystemPropertiesModule;

import com.dorsazo.leansettings.R;

public class NavigationDialog extends AlertDialog implements View.OnClickListener{

	/**
	 * -1 means the user has not changed the selection since opening; otherwise 1 for radioButton1
	 * or 0 for radioButton2.
	 */
	private int sellectValue = -1;
	private TextView navigation_tip;

	public NavigationDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_dialog);
		initWidget();
	}

	private void initWidget() {
		Button navigation_cancel_bt = (Button) findViewById(R.id.navigation_cancel_bt);
		Button navigation_sure_bt = (Button) findViewById(R.id.navigation_sure_bt);
		navigation_tip = (TextView) findViewById(R.id.navigation_tip);

		RadioButton radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
		RadioButton radioButton2 = (RadioButton) findViewById(R.id.radioButton2);

		navigation_cancel_bt.setOnClickListener(this);
		navigation_sure_bt.setOnClickListener(this);

		RadioGroup radio_group = (RadioGroup) findViewById(R.id.radioGroup);
		String hide_contition = SystemPropertiesModule.get("persist.sys.hide_navigation", "1");

		// The initial check is set before the listener is registered below, so it neither sets
		// sellectValue nor shows the tip.
		if(TextUtils.equals(hide_contition,"0")){
			radioButton2.setChecked(true);
		}else{
			radioButton1.setChecked(true);
		}
		radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId){
					case R.id.radioButton1:navigation_tip.setVisibility(View.VISIBLE);
						sellectValue = 1;
						break;
					case R.id.radioButton2:navigation_tip.setVisibility(View.VISIBLE);
						sellectValue = 0;
						break;
				}
			}
		});

	}

	@Override
	public void onClick(View arg0){
		switch(arg0.getId()){
			case R.id.navigation_cancel_bt:
				dismiss();
				break;
			case R.id.navigation_sure_bt:
				// If the selection was never changed, the property is left as is, but the device
				// still reboots.
				if (sellectValue!=-1) {
					SystemPropertiesModule.get().set("persist.sys.hide_navigation", String.valueOf(sellectValue));
					android.util.Log.d("lk", "system_hide_navigation:" + sellectValue);
				}
				dismiss();
				PowerManagerModule.get().reboot(false,null,false);
				break;
		}
	}
	
}
