/*
 * A full-screen remote-control test screen: each key press toggles the matching on-screen button
 * between its normal and highlighted image. dispatchKeyEvent handles every key event itself and
 * consumes it. Back leaves the screen only on a second press within 300 ms, and tapping the remote
 * icon also leaves. The buttons keep their toggle state in view tags, so the state lasts as long
 * as the views.
 */
package com.dorsazo.leansettings.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.utils.Lg;

public class RemoteControlActivity extends Activity implements View.OnClickListener {
	private Button remote_onoff;
	private Button remote_menu;
	private Button remote_up;
	private Button remote_left;
	private Button remote_ok;
	private Button remote_right;
	private Button remote_down;
	private Button remote_home;
	private Button remote_setting;
	private Button remote_back;
	private Button remote_volume_up;
	private Button remote_volume_down;
	private Button remote_volume_mute;
	private ImageView remote_control_icon;
	/**
	 * Time in milliseconds of the last back press that did not finish the activity; 0 until the
	 * first press.
	 */
	private long lastTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.remote_control);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Views are looked up again on each resume; they are the same objects from setContentView,
		// so their tags and toggle state carry over.
		initWidget();
	}

	private void initWidget() {
		remote_control_icon = (ImageView) findViewById(R.id.remote_control_icon);
		remote_control_icon.setOnClickListener(this);
		remote_onoff = (Button) findViewById(R.id.remote_onoff);
		remote_menu = (Button) findViewById(R.id.remote_menu);
		remote_up = (Button) findViewById(R.id.remote_up);
		remote_left = (Button) findViewById(R.id.remote_left);
		remote_ok = (Button) findViewById(R.id.remote_ok);
		remote_right = (Button) findViewById(R.id.remote_right);
		remote_down = (Button) findViewById(R.id.remote_down);
		remote_home = (Button) findViewById(R.id.remote_home);
		remote_setting = (Button) findViewById(R.id.remote_setting);
		remote_back = (Button) findViewById(R.id.remote_back);
		remote_volume_up = (Button) findViewById(R.id.remote_volume_up);
		remote_volume_down = (Button) findViewById(R.id.remote_volume_down);
		remote_volume_mute = (Button) findViewById(R.id.remote_volume_mute);

	}

	/**
	 * The tag holds the toggle state. An untagged button counts as unmarked: the first press
	 * gives the ok image and tag 1, the next the default image and tag 0, then it alternates.
	 */
	private void switchBg(Button btn, int okResId, int defaultResId) {
		if (btn.getTag() == null || (Integer) btn.getTag() == 0) {
			btn.setBackgroundResource(okResId);
			btn.setTag(1);
		} else {
			btn.setBackgroundResource(defaultResId);
			btn.setTag(0);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Lg.d("settings", "[RemoteControlActivity] dispatchKeyEvent keycode:"+event.getKeyCode());
		// Only ACTION_DOWN is acted on, so one press toggles once rather than once for down and
		// once for up.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				// Presses at 1000 and 1250 ms are 250 ms apart, so the second one finishes;
				// presses at 1000 and 1400 ms are not, so the second one only moves lastTime to
				// 1400. On the first press lastTime is 0, so it never finishes.
				if (System.currentTimeMillis() - lastTime < 300) {
	            	finish();
	            }else{
	            	lastTime = System.currentTimeMillis();
	            }
			}
			// Back also reaches this switch, so the back button image toggles even on the press
			// that finishes.
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MENU:
				switchBg(remote_menu, R.drawable.remote_menu_ok, R.drawable.remote_menu);
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				switchBg(remote_up, R.drawable.remote_up_ok, R.drawable.remote_up);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				switchBg(remote_down, R.drawable.remote_down_ok, R.drawable.remote_down);
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				switchBg(remote_left, R.drawable.remote_left_ok, R.drawable.remote_left);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				switchBg(remote_right, R.drawable.remote_right_ok, R.drawable.remote_right);
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				// An untagged OK button goes straight to the highlighted image with green text
				// and tag 0, so the first press lights it.
				if (remote_ok.getTag() != null && (Integer) remote_ok.getTag() == 0) {
					remote_ok.setBackgroundResource(R.drawable.remote_ok);
					remote_ok.setTextColor(Color.WHITE);
					remote_ok.setTag(1);
				} else {
					remote_ok.setBackgroundResource(R.drawable.remote_ok_ok);
					remote_ok.setTextColor(Color.parseColor("#1afa29"));
					remote_ok.setTag(0);
				}
				break;
			case KeyEvent.KEYCODE_BACK:
				switchBg(remote_back, R.drawable.remote_back_ok, R.drawable.remote_back);
				break;
			case KeyEvent.KEYCODE_SETTINGS:
				switchBg(remote_setting, R.drawable.remote_setting_ok, R.drawable.remote_setting);
				break;
			case KeyEvent.KEYCODE_HOME:
				switchBg(remote_home, R.drawable.remote_home_ok, R.drawable.remote_home);
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				switchBg(remote_volume_up, R.drawable.remote_volume_up_ok, R.drawable.remote_volume_up);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				switchBg(remote_volume_down, R.drawable.remote_volume_down_ok, R.drawable.remote_volume_down);
				break;
			case KeyEvent.KEYCODE_VOLUME_MUTE:
				switchBg(remote_volume_mute, R.drawable.remote_mute_ok, R.drawable.remote_mute);
				break;
			}
		}
		// super is never called, so views and the activity's default key handling never see any
		// key event, and unmatched keys and key-up events are swallowed as well.
		return true;
	}

	@Override
	public void onClick(View v) {
		// Only the remote icon has a click listener; the buttons show key presses and are not
		// clickable here.
		switch (v.getId()) {
		case R.id.remote_control_icon:
			finish();
			break;
		}
	}
}
