/*
 * Shows a read-only device information screen: screen binding data, network addresses, installed
 * app versions, device model and scheduled on/off times. Each onResume calls updateAppInfo, which
 * fills most views directly on the main thread. It hands the MAC and environment lookups to a
 * single-thread scheduler, whose tasks post Message objects to a main-looper handler that writes
 * the results into the views. The same handler refreshes the clock text on UPDATESYSTEMTIME, and
 * onDestroy shuts the scheduler down.
 */
package com.dorsazo.leansettings;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ashy.earl.magicshell.clientapi.SystemPropertiesModule;

import com.dorsazo.data.ScreenInfo;
import com.dorsazo.leansettings.ethernet.EthernetInfo;
import com.dorsazo.leansettings.ui.activity.BaseActivity;
import com.dorsazo.leansettings.ui.dialog.ShopIdQRDialog;
import com.dorsazo.leansettings.utils.CommonUtils;
import com.dorsazo.leansettings.utils.DateUtill;
import com.dorsazo.leansettings.utils.NetUtils;
import com.dorsazo.leansettings.utils.PackageUtils;
import com.dorsazo.net.NetCore;
import com.dorsazo.net.NetCoreException;
import com.dorsazo.screen.ScreenClient;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoActivity extends BaseActivity {
    private final String TAG = DeviceInfoActivity.class.getName();
    /**
     * The four what codes below are matched in the handler's switch, so they only need to differ
     * from one another.
     */
    private final int UPDATECURRENTENV = 10; //更新当前环境
    private final int UPDATESYSTEMTIME = 26; //更新系统时间
    private final int UPDATEAPPINFO = 42; //更新应用信息
    private final int UPDATEMAC = 58;//更新mac
    private TextView system_time, screen_id, screen_name,
            screen_direction, account_id, shop_id,
            bind_status, current_env, ip_address,
            wifi_mac_address, ethernet_mac_address,
            system_settings, server_version, player_version,
            launcher_version, device_model, rom_version,
            wifi_signal_intensity, timing_on, timing_off, device_sn;
    private LinearLayout player_linear, launcher_linear, ontime_linear, offtime_linear, wifi_signal_intensity_linear, device_sn_linear;
    private android.net.wifi.WifiInfo mWifiInfo;
    private NetworkInfo netInfo;
    /**
     * Counts taps on device_model for the model check in startMmiTest; it goes back to zero on
     * each eighth tap.
     */
    private int clickCount = 0;

    /**
     * One worker thread, so the MAC fetch, the environment fetch and the clock ticker run one at a
     * time.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_info);
        addBackImageView();
        // The view lookups in initWidget need the layout inflated by setContentView first.
        initWidget();
    }

    private void initWidget() {
        system_time = (TextView) findViewById(R.id.system_time);
        screen_id = (TextView) findViewById(R.id.screen_id);
        screen_name = (TextView) findViewById(R.id.screen_name);
        screen_direction = (TextView) findViewById(R.id.screen_direction);
        account_id = (TextView) findViewById(R.id.account_id);
        shop_id = (TextView) findViewById(R.id.shop_id);
        bind_status = (TextView) findViewById(R.id.bind_status);
        current_env = (TextView) findViewById(R.id.current_env);
        ip_address = (TextView) findViewById(R.id.ip_address);
        wifi_mac_address = (TextView) findViewById(R.id.wifi_mac_address);
        ethernet_mac_address = (TextView) findViewById(R.id.ethernet_mac_address);
        system_settings = (TextView) findViewById(R.id.system_settings);
        server_version = (TextView) findViewById(R.id.server_version);
        player_version = (TextView) findViewById(R.id.player_version);
        launcher_version = (TextView) findViewById(R.id.launcher_version);
        rom_version = (TextView) findViewById(R.id.rom_version);
        device_model = (TextView) findViewById(R.id.device_model);
        timing_on = (TextView) findViewById(R.id.timing_on);
        timing_off = (TextView) findViewById(R.id.timing_off);
        player_linear = (LinearLayout) findViewById(R.id.player_linear);
        launcher_linear = (LinearLayout) findViewById(R.id.launcher_linear);
        ontime_linear = (LinearLayout) findViewById(R.id.ontime_linear);
        offtime_linear = (LinearLayout) findViewById(R.id.offtime_linear);
        wifi_signal_intensity_linear = (LinearLayout) findViewById(R.id.wifi_signal_intensity_linear);
        wifi_signal_intensity = (TextView) findViewById(R.id.wifi_signal_intensity);
        device_sn_linear = (LinearLayout) findViewById(R.id.device_sn_linear);
        device_sn = (TextView) findViewById(R.id.device_sn);
        // Runs last because it uses device_sn_linear and device_model, which must already be
        // bound.
        startMmiTest();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reacts only to ACTION_DOWN, so one press opens one dialog; returning true keeps super
        // from seeing the down event, while the matching up event still goes to super.
        if(event.getKeyCode()== KeyEvent.KEYCODE_MENU && event.getAction()== KeyEvent.ACTION_DOWN){
            new ShopIdQRDialog(DeviceInfoActivity.this).show();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate re-reads the data each time the screen returns
        // to the foreground.
        updateAppInfo();
    }

    private void updateAppInfo(){
        getWifiMac();
        updateSystemTime();
        setScreenInfo();
        setNetInfo();
        setSystemAppInfo();
        setScreenPowerTm();
        // Queues one extra clock refresh three seconds after the rest of the refresh.
        handler.sendEmptyMessageDelayed(UPDATESYSTEMTIME,3000);
    }

    /**
     *
     * 启动mmi测试软件
     * */
    private void startMmiTest(){
        // Only on the exact model string "st-tb8788p1-01" is the serial row shown and are taps on
        // device_model counted.
        if(TextUtils.equals(Build.MODEL, "st-tb8788p1-01")){
            device_sn_linear.setVisibility(View.VISIBLE);
            device_model.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("settings","device_model onClick");
                    clickCount ++;
                    // Taps one to seven only log; the eighth starts the com.android.mmitest
                    // activity and resets the count, so taps 16, 24 and so on start it again.
                    if(clickCount==8){
                        PackageUtils.startActivity(DeviceInfoActivity.this,"com.android.mmitest","com.android.mmitest.MainActivity");
                        clickCount = 0;
                    }
                }
            });
        }
    }

    /**
     *
     * 获取mac地址
     * */
    private void getWifiMac(){
        // The MAC is fetched on the scheduler thread, away from the main thread, and reaches the
        // UI only through the handler.
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Colons are stripped here and put back by addSeparator in the UPDATEMAC case,
                    // e.g. "aa:bb:cc" becomes "aabbcc" and is shown as "aa:bb:cc".
                    String mac = NetCore.get().fetchClientInfo(3000).mac.replace(":", "");
                    Log.d("settings", "[DeviceInfoActivity] mac: " + mac);

                    Message message = handler.obtainMessage();
                    message.what = UPDATEMAC;
                    message.obj = mac;
                    handler.sendMessage(message);
                } catch (NetCoreException e) {
                    // On NetCoreException no message is sent, so wifi_mac_address keeps whatever
                    // text it had.
                    e.printStackTrace();
                }
            }
        });
    }

    private void getCurEnv() {

        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                // Computed on the worker thread; the view is set in the UPDATECURRENTENV case,
                // because Android views must be changed on the main thread.
                String env = CommonUtils.getCurEnv(DeviceInfoActivity.this);

                Message message = new Message();
                message.what = UPDATECURRENTENV;
                message.obj = env;
                handler.sendMessage(message);
            }
        });

    }

    private void updateSystemTime() {
        // The worker only posts a message; the main-looper handler sets the text. Starting at once
        // and repeating every second, each tick posts a refresh due one second later.
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessageDelayed(UPDATESYSTEMTIME, 1000);
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    private void setNetInfo() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (manager != null) {
            netInfo = manager.getActiveNetworkInfo();
        }
        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
        if (wifiManager != null) {
            mWifiInfo = wifiManager.getConnectionInfo();
        }
        if (null != netInfo && netInfo.isAvailable()) {
            if (NetUtils.isNetworkAvailable(this)) {
                 if(NetUtils.isWifi(this)){
                    // WifiInfo holds the IP as an int, which NetUtils.intToIp turns into text; an
                    // RSSI of -55 is shown as "-55dBm".
                    ip_address.setText(NetUtils.intToIp(mWifiInfo.getIpAddress()));
                    wifi_signal_intensity_linear.setVisibility(View.VISIBLE);
                    wifi_signal_intensity.setText(mWifiInfo.getRssi() + "dBm");
                }else{
                    // Any connection that is not Wi-Fi takes its IP from EthernetInfo, and the
                    // signal row is hidden.
                    ip_address.setText(EthernetInfo.getInstance().getEthernetIp(this));
                    wifi_signal_intensity_linear.setVisibility(View.GONE);
                }
            }
        } else {
            ip_address.setText("0.0.0.0");
        }
        // The Ethernet MAC is set whatever the connection state is.
        ethernet_mac_address.setText(NetUtils.getEthMac());
    }

    private void setSystemAppInfo() {
        system_settings.setText(PackageUtils.getAppVersion(DeviceInfoActivity.this, "com.dorsazo.leansettings"));
        server_version.setText(PackageUtils.getAppVersion(DeviceInfoActivity.this, "com.dorsazo.server"));
        // On "st-tb8788p1-01" the player, launcher, on-time and off-time rows are hidden and no
        // versions are read for them.
        if(!TextUtils.equals(Build.MODEL, "st-tb8788p1-01")){
            player_version.setText(PackageUtils.getAppVersion(DeviceInfoActivity.this, "com.dorsazo.player"));
            if(PackageUtils.checkInstall(DeviceInfoActivity.this,"com.dorsazo.launch")){
                launcher_version.setText(PackageUtils.getAppVersion(DeviceInfoActivity.this, "com.dorsazo.launch"));
            }
            // If both launcher packages are installed, this second write wins and the
            // com.dorsazo.normal.launch version is shown. If neither is installed, the view keeps
            // its layout text.
            if(PackageUtils.checkInstall(DeviceInfoActivity.this,"com.dorsazo.normal.launch")){
                launcher_version.setText(PackageUtils.getAppVersion(DeviceInfoActivity.this, "com.dorsazo.normal.launch"));
            }
        }else{
            player_linear.setVisibility(View.GONE);
            launcher_linear.setVisibility(View.GONE);
            ontime_linear.setVisibility(View.GONE);
            offtime_linear.setVisibility(View.GONE);
        }
        rom_version.setText(android.os.Build.VERSION.INCREMENTAL);
            // Model text, first match wins: "st-jkv352-01" with a persist.sys.boardtype containing
            // "3288" shows "Rk3288". "Dorsazo_T982" and "st-tvp560-01" read
            // persist.sys.productmode, each with its own second argument. Every other model shows
            // Build.MODEL.
            if(TextUtils.equals(android.os.Build.MODEL, "st-jkv352-01")&&SystemPropertiesModule.get("persist.sys.boardtype","352").contains("3288")){
                device_model.setText("Rk3288");
            }else if (TextUtils.equals(android.os.Build.MODEL, "Dorsazo_T982")){
                device_model.setText(SystemPropertiesModule.get("persist.sys.productmode","55BDL4357P"));
            }else if (TextUtils.equals(android.os.Build.MODEL, "st-tvp560-01")){
                device_model.setText(SystemPropertiesModule.get("persist.sys.productmode", android.os.Build.MODEL));
            }else {
                device_model.setText(android.os.Build.MODEL);
            }
        // Build.getSerial exists only from API 26 (O), hence the SDK check alongside the model
        // check.
        if(TextUtils.equals(android.os.Build.MODEL, "st-tb8788p1-01") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            device_sn.setText(android.os.Build.getSerial());
        }
    }

    private void setScreenInfo() {
        ScreenInfo screenInfo = App.getScreenInfo();
        // When App.getScreenInfo returns null, none of these fields is updated, and the
        // environment lookup is not started.
        if (screenInfo != null) {
            getCurEnv();
            system_time.setText(DateUtill.getSystemDataATime());
            screen_id.setText(String.valueOf(screenInfo.id));
            screen_name.setText(String.valueOf(screenInfo.name));
            int orientation = screenInfo.orientation;
            // Orientation values 1 and 3 map to the horizontal string; every other value,
            // including 0 and 2, maps to the vertical string.
            if (orientation == 1 || orientation == 3) {
                screen_direction.setText(getResources().getString(R.string.horizontal_screen));
            } else {
                screen_direction.setText(getResources().getString(R.string.vertical_screen));
            }
            account_id.setText(String.valueOf(screenInfo.bindUid));
            shop_id.setText(String.valueOf(screenInfo.shopId));
            String bind = screenInfo.bind ? getResources().getString(R.string.binded) : getResources().getString(R.string.unbinded);
            bind_status.setText(bind);
        }
    }

    /**
     * Reads the on/off times from data[0].deploy_info.on_off_policy.every_day, with index 0 as the
     * on time and index 1 as the off time. The contains check skips JSON parsing when the key text
     * is absent.
     */
    private void setScreenPowerTm(){
        String scStr = ScreenClient.get().getScreenStr();
        if(scStr!=null&&scStr.contains("every_day")){
            try {
                JSONObject jsonScStr = new JSONObject(scStr);

                JSONArray jsonArray = jsonScStr.optJSONArray("data");
                if(jsonArray == null ||jsonArray.length()==0){
                    return;
                }
                JSONObject jsonData = jsonArray.optJSONObject(0);
                JSONObject deploy_info = null;
                if(jsonData != null) {
                    deploy_info = jsonData.optJSONObject("deploy_info");
                }
                JSONObject on_off_policy = null;
                if(deploy_info!=null) {
                    on_off_policy = deploy_info.optJSONObject("on_off_policy");
                }
                JSONArray everyday = null;
                if(on_off_policy!=null) {
                    everyday = on_off_policy.optJSONArray("every_day");
                }
                // A missing level anywhere on the path, or fewer than two entries, returns early
                // and leaves both time views unchanged; with [a, b] the on view shows a and the
                // off view b.
                if(everyday==null||everyday.length()<2){
                    return;
                }
                String onTime = everyday.optString(0);
                String offTime = everyday.optString(1);
                timing_on.setText(onTime);
                timing_off.setText(offTime);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sent the
     * message.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATEAPPINFO:
                    updateAppInfo();
                    break;
                case UPDATECURRENTENV:
                    String env = (String) msg.obj;
                    current_env.setText(env);
                    break;
                case UPDATESYSTEMTIME:
                    system_time.setText(DateUtill.getSystemDataATime());
                    break;
                case UPDATEMAC:
                    String mac = (String) msg.obj;

                    Log.d(TAG,"[DeviceInfoActivity] mac:"+mac);
                    // Regroups the colon-free MAC from getWifiMac into pairs.
                    wifi_mac_address.setText(addSeparator(mac,2));
                    break;
            }
        }
    };
    /**
     * Puts ":" before each character, other than the first, whose count of remaining characters
     * (itself included) is a multiple of num, so groups are counted from the end. With num 2,
     * "aabbcc" gives "aa:bb:cc" and "abc" gives "a:bc"; an empty string gives "". A num of 0
     * throws ArithmeticException.
     */
    private String addSeparator(String str, int num) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ((str.length() - i) % num == 0&&i!=0) {
                sb.append(":");
            }
            sb.append(c);
        }
        return sb.toString();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts the running task and drops queued work, including the repeating
        // clock ticker.
        scheduler.shutdownNow();
        handler.removeMessages(UPDATEAPPINFO);
    }
}
