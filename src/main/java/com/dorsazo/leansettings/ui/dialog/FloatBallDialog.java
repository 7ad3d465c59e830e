/*
 * Offers two buttons that switch an external floating-window feature on or off. Cancel stops a
 * service in another package through an explicit ComponentName and sets a persistent system
 * property to "false". Confirm launches an activity in that package through PackageUtils and sets
 * the same property to "true". Both buttons then dismiss the dialog.
 */
package com.dorsazo.leansettings.ui.dialog;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ashy.earl.magicshell.clientapi.SystemPropertiesModule;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.utils.PackageUtils;

public class FloatBallDialog extends AlertDialog implements
		View.OnClickListener {
	private Context mContext;
	private Button floatball_cancel_bt, floatball_sure_bt;

	public FloatBallDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.float_ball_dialog);
		initWidget();
	}

	private void initWidget() {
		floatball_cancel_bt = (Button) findViewById(R.id.floatball_cancel_bt);
		floatball_cancel_bt.setOnClickListener(this);
		floatball_sure_bt = (Button) findViewById(R.id.floatball_sure_bt);
		floatball_sure_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.floatball_cancel_bt:
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.dorsazo.oderingfood.bn",
					"com.shutuo.floating.window.MService"));
			getContext().stopService(intent);
			// The property is written after the service stop is requested, so it records the off
			// state even if the service was not running.
			SystemPropertiesModule.get().set("persist.sys.openoderfood", "false");
			dismiss();
			break;
		case R.id.floatball_sure_bt:
			PackageUtils.startActivity(getContext(), "com.dorsazo.oderingfood.bn",
					"com.shutuo.floating.window.MainActivity");
			SystemPropertiesModule.get().set("persist.sys.openoderfood", "true");
			dismiss();
			break;
		}
	}
}
