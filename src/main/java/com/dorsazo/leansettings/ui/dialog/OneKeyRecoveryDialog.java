/*
 * Confirmation dialog that, on confirm, asks the server to unbind this screen using the key from
 * App.getScreenInfo() and writes the outcome into unbind_result; cancel closes it. Confirm does
 * not dismiss, so the result text stays visible.
 */
package com.dorsazo.leansettings.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorsazo.server.base.Callback;

import com.dorsazo.leansettings.App;
import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.net.UnBindScreenAPI;
import com.dorsazo.net.NetCoreException;

public class OneKeyRecoveryDialog extends AlertDialog implements View.OnClickListener{
	private Button restore_cancel_bt;
	private Button restore_sure_bt;
	private TextView unbind_result;
	private Context mContext;

	public OneKeyRecoveryDialog(Context context) {
		super(context);
		mContext =context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_key_recovery_dialog);
		initWidget();
	}
	
	private void initWidget(){
		unbind_result = (TextView) findViewById(R.id.unbind_result);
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
			unbindScreen();
			break;
		}
	}

	private void unbindScreen() {
		// A non-null exception counts as failure, with its msg appended to the failure text;
		// otherwise the success text is shown whatever the Boolean result is.
		new UnBindScreenAPI(App.getScreenInfo().key).makeRequest(new Callback<Boolean, NetCoreException>() {
			@Override
			public void onResult(Boolean res, NetCoreException ex) {
				if (ex != null) {
					unbind_result.setText(mContext.getString(R.string.unbind_failed)+ex.msg);
				} else {
					unbind_result.setText(mContext.getString(R.string.unbind_successfully));

				}
			}
		});
	}

}
