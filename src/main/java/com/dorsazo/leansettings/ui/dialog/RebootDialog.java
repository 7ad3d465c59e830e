/*
 * Asks for confirmation before rebooting the device through PowerManagerModule; cancel dismisses,
 * while confirm reboots without dismissing first.
 */
package com.dorsazo.leansettings.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ashy.earl.magicshell.clientapi.PowerManagerModule;

import com.dorsazo.leansettings.R;

public class RebootDialog extends AlertDialog implements View.OnClickListener{
	private Button reboot_cancel_bt;
	private Button reboot_sure_bt;
	private Context mContext;

	public RebootDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reboot_dialog);
		initWidget();
	}
	
	private void initWidget(){
		reboot_cancel_bt = (Button) findViewById(R.id.reboot_cancel_bt);
		reboot_sure_bt = (Button) findViewById(R.id.reboot_sure_bt);
		reboot_cancel_bt.setOnClickListener(this);
		reboot_sure_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.reboot_cancel_bt:
			dismiss();
			break;
		case R.id.reboot_sure_bt:
			// 重启设备
			PowerManagerModule.get().reboot(false, null, false);
			break;
		}
	}

}
