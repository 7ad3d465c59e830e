/*
 * Asks for confirmation before a factory reset: confirm calls
 * RecoverySystemModule.rebootWipeUserData on a new thread, and cancel dismisses. The dialog is not
 * dismissed on confirm.
 */
package com.dorsazo.leansettings.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ashy.earl.magicshell.clientapi.RecoverySystemModule;

import com.dorsazo.leansettings.R;

public class RestoreFactoryDialog extends AlertDialog implements View.OnClickListener{
	private Button restore_cancel_bt;
	private Button restore_sure_bt;

	public RestoreFactoryDialog(Context context) {
		super(context);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restore_factory_dialog);
		initWidget();
	}
	
	private void initWidget(){
		restore_cancel_bt = (Button) findViewById(R.id.restore_cancel_bt);
		restore_sure_bt = (Button) findViewById(R.id.restore_sure_bt);
		restore_cancel_bt.setOnClickListener(this);
		restore_sure_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.restore_cancel_bt:
			dismiss();
			break;
		case R.id.restore_sure_bt:
			rebootWipeUserData();
			break;
		}
	}

	private void rebootWipeUserData(){
		// The call runs on its own thread, so the click handler returns at once instead of waiting
		// on it.
		new Thread(){
			@Override
			public void run() {
				RecoverySystemModule.get().rebootWipeUserData(false, "");
			}
		}.start();
	}
	
}
