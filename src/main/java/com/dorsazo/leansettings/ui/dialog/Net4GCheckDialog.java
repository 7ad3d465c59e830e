/*
 * Checks network reachability on a worker thread and shows the result in sim_state. The thread
 * gets environment info from NetCore, takes the first base URL of the first environment, and sends
 * a GET to it through NetCore's OkHttp client. A 200 response posts message 1; any other code or
 * any caught exception posts message 0. The handler runs on the main looper, so it is the one that
 * updates the text view.
 */
package com.dorsazo.leansettings.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorsazo.data.EnvInfo;
import com.dorsazo.leansettings.R;
import com.dorsazo.net.NetCore;
import com.dorsazo.net.NetCoreException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Net4GCheckDialog extends AlertDialog {
	private Context mContext;
	private TextView sim_state;
	private Button sure_bt;
	/**
	 * Written by the worker thread before the request is built.
	 */
	private String lookUpBaseUrl;

	public Net4GCheckDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_4g_dialog);
		initWidget();
	}
	
	private void initWidget(){
		sim_state = (TextView) findViewById(R.id.sim_state);
		sure_bt = (Button) findViewById(R.id.sure_bt);
		sure_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		// Started from onCreate, so the check runs each time the dialog is created.
		new Thread(){
			@Override
			public void run() {
				super.run();
				NetCore net = NetCore.get();
				try {
					List<EnvInfo.Env> envList = net.fetchEnvInfo(30 * 1000).envList;
					if (!envList.isEmpty()) {
						String envName = envList.get(0).nameEn;
					}
					// Empty environment or URL lists make get(0) throw IndexOutOfBoundsException,
					// which the second catch reports as an error.
					lookUpBaseUrl = net.fetchEnvInfo(5 * 1000).envList.get(0).baseUrls.get(0);
					Log.d("settings", "[Net4GDialog] lookUpBaseUrl:" + lookUpBaseUrl);
					OkHttpClient httpClient = NetCore.get().okHttp(5 * 1000);
					Request request = new Request.Builder().get().url(lookUpBaseUrl).build();
					Call call = httpClient.newCall(request);
					Response response = call.execute();
					// Only exactly 200 counts as normal; any other status, including other 2xx
					// codes, shows the error text.
					if(response.code()==200){
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(0);
					}
					response.close();

				} catch(UnknownHostException | NetCoreException e){
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				} catch(IOException | IndexOutOfBoundsException e){
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread even though messages come
	 * from the worker; what 1 shows the normal text and 0 the error text.
	 */
	Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 0:sim_state.setText(mContext.getResources().getString(R.string.net_4g_state_error));
					break;
				case 1:sim_state.setText(mContext.getResources().getString(R.string.net_4g_state_normal));
					break;
			}
		}
	};
	
}
