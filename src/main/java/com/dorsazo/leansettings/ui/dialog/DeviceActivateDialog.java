/*
 * Shows the device-binding dialog. It shows a QR code of the screen key, a barcode built from the
 * network MAC, a verify code fetched from the server, and a field where a user types an activation
 * code to bind the screen. Work off the main thread (the MAC lookup and the two API callbacks)
 * reports back only through Message objects sent to handler, which runs on the main looper and is
 * the only place those results reach the views. Code 8 carries the MAC, 9 the verify code, 4 a
 * successful bind and 5 a failed bind with its error code in the data Bundle. The dialog registers
 * itself with App as the listener for screen-info changes, so an unbind from elsewhere makes it
 * rebuild its bind views.
 */
package com.dorsazo.leansettings.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsazo.server.base.Callback;
import ashy.earl.widget_qr.EarlOneDView;
import ashy.earl.widget_qr.EarlQRView;

import com.dorsazo.data.ScreenInfo;
import com.dorsazo.leansettings.App;
import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.net.GetVerifyCodeApi;
import com.dorsazo.leansettings.net.ScreenBindAPI;
import com.dorsazo.leansettings.utils.Lg;
import com.dorsazo.net.NetCore;
import com.dorsazo.net.NetCoreException;

public class DeviceActivateDialog extends AlertDialog implements
		View.OnClickListener, View.OnFocusChangeListener,
		App.ScreenStateChangeImpl {
	/**
	 * Kept for resource lookups and to get the InputMethodManager, since onCreate reads it before
	 * any view exists.
	 */
	private Context mContext;
	private EditText device_activate_e;
	/**
	 * Set in onCreate; the focus and keyboard helpers assume it is non-null, so they must not run
	 * before onCreate.
	 */
	private InputMethodManager imm = null;
	private TextView device_activate_request_result;
	private Button activate_sure_bt, activate_cancle_bt;
	private LinearLayout bind_linearLayout,input_activate_code_linears;
	private EarlQRView mEarlQRView;
	private EarlOneDView barcodeB;
	private TextView verifyCode, screen_id, bind_state;

	public DeviceActivateDialog(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Runs on a new thread started by each updateScreenInfo call and posts the MAC as message 8,
	 * so the barcode is drawn on the main thread. The colons are stripped first, so
	 * "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". On NetCoreException it only prints the trace and
	 * sends nothing, so the barcode stays empty.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			try {
				String mac = NetCore.get().fetchClientInfo(3000L).mac.replace(":", "");
				Log.d("settings", "[DeviceActivateDialog] mac: " + mac);
				Message message = handler.obtainMessage();
				message.what = 8;
				message.obj = mac;
				handler.sendMessage(message);
			} catch (NetCoreException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_activate_dialog);
		// Clearing these two flags lets the dialog window take focus and the soft keyboard;
		// without this the EditText could not receive typed input.
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		App.setScreenStateChangeImpl(this);
		initWidget();
		updateScreenInfo();

	}

	/**
	 * Registering again here as well as in onCreate means the listener is back in place when a
	 * stopped dialog is shown again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		App.setScreenStateChangeImpl(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Passing null on stop means screen-info changes are not delivered to a dialog that is no
		// longer visible.
		App.setScreenStateChangeImpl(null);
	}

	/**
	 * Starts the MAC fetch even when App has no screen info yet, then returns early and keeps the
	 * placeholders set by initWidget. A bound screen hides the bind section. An unbound screen
	 * with id 0 or below shows the "getting" placeholder instead of the id. The verify-code
	 * request is still sent with that id.
	 */
	private void updateScreenInfo() {
		new Thread(runnable).start();
		ScreenInfo info = App.getScreenInfo();
		if (info == null)
			return;
		if (info.bind) {
			bind_linearLayout.setVisibility(View.GONE);
			bind_state.setVisibility(View.VISIBLE);
			bind_state.setText(mContext.getResources().getString(
					R.string.binded));
		} else {
			Log.d("settings",
					"[DeviceActivateDialog] initBindWidget screen id: "
							+ info.id);
			if (0 < info.id) {
				screen_id
						.setText(String.format(mContext.getResources()
								.getString(R.string.bind_screen_id), info.id));
			} else {
				screen_id
						.setText(String.format(mContext.getResources()
								.getString(R.string.bind_screen_id), mContext
								.getResources().getString(
										R.string.getting_verifycode)));
			}
			Log.d("settings",
					"[DeviceActivateDialog] initBindWidget screen key: "
							+ info.key);
			// An empty key leaves the QR view unchanged rather than encoding an empty string.
			if (!TextUtils.isEmpty(info.key))
				mEarlQRView.setEncodeContent(info.key);
			getVerifyCode(info.id);
		}
	}

	private void initWidget() {
		device_activate_e = (EditText) findViewById(R.id.device_activate_e);
		device_activate_e.setOnFocusChangeListener(this);
		device_activate_request_result = (TextView) findViewById(R.id.device_activate_request_result);
		activate_sure_bt = (Button) findViewById(R.id.activate_sure_bt);
		activate_cancle_bt = (Button) findViewById(R.id.activate_cancle_bt);
		activate_cancle_bt.setOnClickListener(this);
		activate_sure_bt.setOnClickListener(this);
		// The confirm button stays unclickable until textWatcher sees an input length in range.
		activate_sure_bt.setClickable(false);
		device_activate_e.addTextChangedListener(textWatcher);
		bind_linearLayout = (LinearLayout) findViewById(R.id.bind_linearLayout);
		mEarlQRView = (EarlQRView) findViewById(R.id.screenKeyQr);
		verifyCode = (TextView) findViewById(R.id.verifyCode);
		screen_id = (TextView) findViewById(R.id.screen_id);
		bind_state = (TextView) findViewById(R.id.bind_state);
		barcodeB = (EarlOneDView) findViewById(R.id.barcodeB);
		input_activate_code_linears=(LinearLayout) findViewById(R.id.input_activate_code_linears);
		// On this one device model the manual activation-code input is hidden, leaving only the QR
		// code, barcode and verify code.
		if(TextUtils.equals(android.os.Build.MODEL, "st-tb8788p1-01")){
			input_activate_code_linears.setVisibility(View.GONE);
		}
		screen_id.setText(String.format(mContext.getResources().getString(
				R.string.bind_screen_id), mContext.getResources().getString(R.string.getting_verifycode)));
		verifyCode.setText(String.format(mContext.getResources().getString(
				R.string.verify_code), mContext.getResources().getString(R.string.getting_verifycode)));
	}

	/**
	 * A null ScreenInfo counts as not bound.
	 */
	private boolean judgeIsBind(ScreenInfo info) {
		if (null != info && info.bind) {
			return true;
		}
		return false;
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start,
				int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only lengths from 11 to 20 inclusive enable the confirm button. For example, 10
			// characters disable it and show screen_is_invalid, while 11 clear the message. The
			// check runs on every edit, so deleting back below 11 disables the button again.
			int length = s.length();
			// 有输入满足条件的时候发送按钮可点击
			if (length >= 11 && length <= 20) {
				activate_sure_bt.setClickable(true);
				device_activate_request_result.setText("");
			} else {
				activate_sure_bt.setClickable(false);
				device_activate_request_result.setText(mContext
						.getString(R.string.screen_is_invalid));
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void onFocusChange(View view, boolean hasfocus) {
		if (hasfocus) {
			showSoftInput(view);
		} else {
			hideSoftInputFromWindow(view);
		}

	};

	/**
	 * Asks the input method twice: at once with SHOW_IMPLICIT, and again 200 ms later with no
	 * flags, through the view's own message queue.
	 */
	private void showSoftInput(final View v) {
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);// 显示输入法
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				imm.showSoftInput(v, 0);
			}
		}, 200);

	}

	/**
	 * Clears focus first, then hides the keyboard 200 ms later using the view's window token.
	 */
	private void hideSoftInputFromWindow(final View v) {
		v.clearFocus();
		v.postDelayed(new Runnable() {
			public void run() {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
			}
		}, 200);
	}

	/**
	 * 点击事件响应
	 */
	public void onClick(View v) {
		Lg.d("settings", "[DeviceActivateDialog] judgeIsBind onClick");
		switch (v.getId()) {
		case R.id.activate_cancle_bt:
			dismiss();
			break;
		case R.id.activate_sure_bt:
			Log.d("settings", "[DeviceActivateDialog] onClick step1");
			// An already-bound screen is refused locally, and no request is sent.
			if (judgeIsBind(App.getScreenInfo()) == true) {
				device_activate_request_result.setText(mContext
						.getString(R.string.screen_binded));
			} else {
				ScreenInfo info = App.getScreenInfo();
				String screenKey = info == null ? null : info.key;
				String verify_code = device_activate_e.getText().toString();
				Log.d("settings", "[DeviceActivateDialog] onClick step2");
				// The first attempt passes 0 as the replace argument; the handler's 6033 branch
				// resends with 1.
				getBindSreenInfo(screenKey, verify_code, 0);
			}
			break;
		}
	}

	/**
	 * Bound to the main looper, so every view update in handleMessage runs on the UI thread,
	 * whichever thread sent the message.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				device_activate_request_result.setText(mContext
						.getString(R.string.config_bind_successed));
				break;
			case 5:
				int errorCode = msg.getData().getInt("errorCode");
				switch (errorCode) {
				// Besides showing the message, this resends the bind with the current key and
				// typed code, with replace set to 1; the outcome of that resend arrives as another
				// 4 or 5 message.
				case 6033:
					device_activate_request_result.setText(mContext
							.getString(R.string.activation_code_used));
					getBindSreenInfo(App.getScreenInfo().key,
							device_activate_e.getText().toString(), 1);
					break;
				case 6006:
					device_activate_request_result.setText(mContext
							.getString(R.string.screen_already_bind_by_self));
					break;
				case 6041:
					device_activate_request_result.setText(mContext
							.getString(R.string.device_not_active_switch));
					break;
				case 6014:
					device_activate_request_result.setText(mContext
							.getString(R.string.screen_just_can_be_edit_by_self_owner));
					break;
				case 6008:
					device_activate_request_result.setText(mContext.getString(R.string.code_expired));
					break;
				case 6017:
					device_activate_request_result.setText(mContext.getString(R.string.screen_is_invalid));
					break;
				case 6012:
					device_activate_request_result
							.setText(mContext
									.getString(R.string.screen_already_bind_by_other));
					break;
				case 6032:
					device_activate_request_result.setText(mContext
							.getString(R.string.device_terminal_id_error));
					break;
				case 6034:
					device_activate_request_result
							.setText(mContext
									.getString(R.string.wrong_identity_infor_when_custom_bind_screen));
					break;
				// Any error code not listed above falls back to the generic failure text.
				default:
					device_activate_request_result.setText(mContext
							.getString(R.string.config_bind_failed));
				}
				break;
			case 8:
				String mac = (String) msg.obj;
				Log.d("settings", "[DeviceActivateDialog] setEncodeContent mac:" + mac);
				// The barcode content is "ST" followed by the colon-free MAC, for example
				// "STaabbccddeeff".
				barcodeB.setEncodeContent("ST" + mac);
				break;
			case 9:
				String vCode = (String) msg.obj;
				Log.d("settings", "[DeviceActivateDialog] verifyCode settext vCode:" + vCode);
				verifyCode.setText(String.format(mContext.getResources()
						.getString(R.string.verify_code), vCode));
				break;
			}

		};
	};

	/**
	 * Resets the text to the placeholder before the request. On error it only logs, so the
	 * placeholder stays; on success the code is handed to the handler as message 9.
	 */
	private void getVerifyCode(long id) {
		verifyCode.setText(String.format(mContext.getResources().getString(
				R.string.verify_code), mContext.getResources().getString(R.string.getting_verifycode)));
		new GetVerifyCodeApi(id)
				.makeRequest(new Callback<String, NetCoreException>() {
					public void onResult(String rst, NetCoreException error) {
						Log.d("settings", "[DeviceActivateDialog] getVerifyCode rst:" + rst);
						if (error != null) {
							Log.d("settings", "[DeviceActivateDialog] getVerifyCode error: " + error.msg);
							return;
						}
						Message message = handler.obtainMessage();
						message.what = 9;
						message.obj = rst;
						handler.sendMessage(message);
					}
				});
	}

	/**
	 * Silently gives up, apart from a log line and a printed stack trace, when either the key or
	 * the code is empty; no message is sent, so the result text does not change. Success or
	 * failure is decided only by whether error is null, and rst is not read.
	 */
	private void getBindSreenInfo(String screenKey, String verify_code,
			int replace) {
		Log.d("settings", "[DeviceActivateDialog] getBindSreenInfo step3");
		if (TextUtils.isEmpty(screenKey) || TextUtils.isEmpty(verify_code)) {
			Log.d("settings",
					"[DeviceActivateDialog] getBindSreenInfo screenKey or verify_code is null");
			new Exception("screenKey or verify_code is null")
					.printStackTrace();
			return;

		}
		new ScreenBindAPI(screenKey, verify_code, replace)
				.makeRequest(new Callback<Boolean, NetCoreException>() {
					@Override
					public void onResult(Boolean rst, NetCoreException error) {
						if (error != null) {
							Message message = new Message();
							message.what = 5;
							Bundle bundle = new Bundle();
							bundle.putString("errorInfo", error.msg);
							bundle.putInt("errorCode", error.code);
							message.setData(bundle);
							handler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 4;
							handler.sendMessage(message);
						}
					}
				});

	}

	@Override
	public void onScreenInfoChange(ScreenInfo info) {
		// A null info is treated like unbound. It re-shows the bind section and reruns
		// updateScreenInfo, which starts another MAC fetch and another verify-code request.
		if (info != null && info.bind) {
			bind_state.setVisibility(View.VISIBLE);
			bind_state.setText(mContext.getResources().getString(
					R.string.binded));
			bind_linearLayout.setVisibility(View.GONE);
		} else {
			bind_state.setVisibility(View.GONE);
			bind_linearLayout.setVisibility(View.VISIBLE);
			updateScreenInfo();
		}
	}

}
