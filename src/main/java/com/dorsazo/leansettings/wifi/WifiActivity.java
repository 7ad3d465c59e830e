/*
 * Full-screen Wi-Fi settings screen with an on/off switch, a container for the network list and a
 * button that opens the add-network dialog. The switch starts in the position that matches whether
 * Wi-Fi is enabled. Toggling it stores the choice in a system property, turns the radio on or off
 * through AdolphWiFiManager and, when turning on, posts an event asking for the network list to
 * refresh. An empty image view laid over the window closes the activity when it is clicked.
 */
package com.dorsazo.leansettings.wifi;

import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import ashy.earl.magicshell.clientapi.SystemPropertiesModule;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.model.EbMessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Wifi功能入口Activity
 *
 */
public class WifiActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wifi_main_fragment);
        // Runs after setContentView because findViewById needs the inflated layout.
        initWidget();
    }

    private void initWidget() {
        final Button wifiConfigBtn = findViewById(R.id.add_wifi_button);
        final Switch wifiSwitch = findViewById(R.id.wifi_onoff_switch);
        final AdolphWiFiManager mWiFi = AdolphWiFiManager.getInstance(this);
        final FrameLayout wifiFragmentLayout = findViewById(R.id.wifiFragmentLayout);
        final TextView wifi_onoff_state = (TextView) findViewById(R.id.wifi_onoff_state);
        // The switch is set before its listener is attached, so this initial sync neither writes
        // the system property nor toggles the radio.
        if (mWiFi.isWifiEnabled()) {
            wifiSwitch.setChecked(true);
            wifiFragmentLayout.setVisibility(View.VISIBLE);
        } else {
            wifiSwitch.setChecked(false);
            // INVISIBLE hides the list container but keeps its layout space.
            wifiFragmentLayout.setVisibility(View.INVISIBLE);
            wifi_onoff_state.setText(R.string.qlease_open_wlan);
            wifi_onoff_state.setVisibility(View.VISIBLE);
        }

        // 添加WiFi网络
        wifiConfigBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomAddWifiNetDialog(WifiActivity.this)
                        .show(getSupportFragmentManager(), "Add Wifi Network");
            }
        });
        // wifi开关
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("lk", "[WifiActivity] onCheckedChanged--:" + isChecked);
                // Properties prefixed "persist." survive a reboot, so the chosen state outlives
                // this screen.
                SystemPropertiesModule.get().set("persist.sys.onoff.wifi", String.valueOf(isChecked));
                if (isChecked) {
                    wifiFragmentLayout.setVisibility(View.VISIBLE);
                    wifi_onoff_state.setVisibility(View.GONE);
                    mWiFi.openWiFi();
                    // The event asks subscribers to reload the network list once the radio is
                    // switched on.
                    EventBus.getDefault().post(new EbMessageEvent(EbMessageEvent.EbMessageType.UPDATEWIFILIST));
                } else {
                    wifi_onoff_state.setVisibility(View.VISIBLE);
                    wifi_onoff_state.setText(R.string.qlease_open_wlan);
                    wifiFragmentLayout.setVisibility(View.INVISIBLE);
                    mWiFi.closeWiFi();
                }
            }
        });

        addBackImageView(); // 返回键
    }

    /**
     * 返回键
     */
    protected void addBackImageView() {
        // The view has no image, so it acts as an invisible click area rather than a visible icon.
        ImageView backIV = new ImageView(WifiActivity.this);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Covers about 73% of the display width; for example, 1920 * 4 / 5.5 = 1396.36, which
        // truncates to 1396 pixels.
        int width = (int) (display.getWidth() * 4 / 5.5);
        int height = display.getHeight();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (int) width, height);
        layoutParams.setMargins(20, 20, 0, 0);
        this.addContentView(backIV, layoutParams);
    }

}
