/*
 * Wraps the platform WifiManager as a single shared object that turns user actions (enable,
 * disable, connect by security type, forget, disconnect) into calls on inherited helpers, and
 * turns system Wi-Fi broadcasts into listener callbacks. The nested NetworkBroadcastReceiver maps
 * each broadcast action to a local integer message code and posts it to the static
 * CallBackHandler, which switches on that code to call whichever of three static listeners is
 * registered. The handler is assigned only in the constructor, so the receiver forwards nothing
 * until getInstance has run once. Listeners are static fields, so setting one replaces it for the
 * whole process.
 */
package com.dorsazo.leansettings.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dorsazo.leansettings.wifi.AccessPoint.ConnectState;

import java.util.List;

public class AdolphWiFiManager extends BaseWiFiManager {
    private static final String TAG = AdolphWiFiManager.class.getName();

    /**
     * Volatile is what makes the double-checked locking in getInstance correct: a thread that
     * reads a non-null value also sees the fully constructed object.
     */
    private static volatile AdolphWiFiManager instance;
    /**
     * Written only by isConnectedBySSID, so getNetworkInfo returns whatever that last call cached,
     * or null if it has never run.
     */
    private NetworkInfo mNetworkInfo;

    /**
     * Static so the static receiver class can reach it without an instance; it is built with the
     * no-argument Handler constructor, which binds to the Looper of the thread that first calls
     * getInstance, so that thread must have one.
     */
    private static CallBackHandler mCallBackHandler;
    private static OnWifiStateListener mOnWifiEnabledListene;
    private static OnSupplicantStateChangedListener mOnSupplicantStateChangedListener;
    private static OnWifiScanResultsListener mOnWifiScanResultsListener;

    /**
     * Private message codes passed from the receiver to the handler; they only need to be distinct
     * from each other, because the receiver maps every platform value to one of them explicitly
     * rather than passing platform constants through.
     */
    private static final int WIFI_STATE_UNKNOWN = 0;
    private static final int WIFI_STATE_ENABLING = 1;
    private static final int WIFI_STATE_ENABLED = 2;
    private static final int WIFI_STATE_DISABLING = 3;
    private static final int WIFI_STATE_DISABLED = 4;
    private static final int SCAN_RESULTS_UPDATED = 5;
    private static final int RSSI_CHANGED_ACTION = 9;
    private static final int NETWORK_STATE_CHANGED_ACTION = 16;
    private static final int SUPPLICANT_STATE = 33;

    private AdolphWiFiManager(final Context context) {
        super(context);
        mCallBackHandler = new CallBackHandler();
    }

    /**
     * The context is used only by the call that creates the instance; later calls ignore their
     * argument and return the existing object.
     */
    public static AdolphWiFiManager getInstance(final Context context) {
        if (instance == null) {
            synchronized (AdolphWiFiManager.class) {
                if (instance == null) {
                    instance = new AdolphWiFiManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The guard skips the request when Wi-Fi is already on; enabling is asynchronous, and its
     * progress arrives later as WIFI_STATE_CHANGED broadcasts that reach the state listener.
     */
    public void openWiFi() {
        if (!isWifiEnabled() && mWifiManager != null) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public void closeWiFi() {
        if (isWifiEnabled() && mWifiManager != null) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    /**
     * Saved configurations store SSIDs wrapped in double quotes, so the target is wrapped before
     * comparing: targetSSID MyNet matches a config whose SSID is "MyNet" with quotes. A null or
     * empty list gives false.
     */
    public boolean judgeExistConfigs(String targetSSID) {
        List<WifiConfiguration> mConfigs = getConfiguredNetworks();
        if (mConfigs != null && !mConfigs.isEmpty()) {
            for (WifiConfiguration con : mConfigs) {
                if (con.SSID != null && con.SSID.equals("\"" + targetSSID + "\"")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The mode is parsed from the capabilities string; only an open network is joined here, and
     * every other mode falls to the default branch and returns without any action.
     */
    public void connect(AccessPoint result) {
        SECURITY_MODE mode = getSecurityMode(result.capabilities);
        switch (mode) {
            case OPEN:
                connectOpenNetwork(result.ssid);
                break;
            default:
                break;
        }
    }

    /**
     * 带有密码的连接
     */
    public void connect(AccessPoint result, String password) {
        // WPA and WPA2 share the WPA2 setup path, the password is ignored for open networks, and
        // any unrecognized mode does nothing; the boolean results of the connect methods are not
        // passed back.
        SECURITY_MODE mode = getSecurityMode(result.capabilities);
        switch (mode) {
            case OPEN:
                connectOpenNetwork(result.ssid);
                break;
            case WEP:
                connectWEPNetwork(result.ssid, password);
                break;
            case WPA:
            case WPA2:
                connectWPA2Network(result.ssid, password);
                break;
            default:
                break;
        }
    }

    public NetworkInfo getNetworkInfo() {
        return mNetworkInfo;
    }

    /**
     * Besides answering, this refreshes mNetworkInfo. The context is only checked for null. With
     * no active network the result is false; otherwise the current SSID loses its quotes before
     * comparison, so a reported "Home" in quotes equals the argument Home.
     */
    public boolean isConnectedBySSID(Context context, String SSID) {
        if (context != null) {
            mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return TextUtils.equals(removeDoubleQuotes(mWifiManager.getConnectionInfo().getSSID()), SSID);
            }
        }
        return false;
    }

    /**
     * Removes exactly one pair of surrounding quotes, and only when both ends are quotes and the
     * length exceeds one: a quoted a of three characters becomes a, two quotes alone become an
     * empty string, and a lone quote is returned unchanged. The argument must not be null.
     */
    static String removeDoubleQuotes(String string) {
        int length = string.length();
        if ((length > 1) && (string.charAt(0) == '"') && (string.charAt(length - 1) == '"')) {
            return string.substring(1, length - 1);
        }
        return string;
    }

    /**
     * 忘记网络, 移除这个Wi-Fi网络的配置
     */
    public boolean forget(String SSID) {
        // The saved configuration is found by SSID through the inherited lookup; with no matching
        // configuration nothing is deleted and the result is false.
        WifiConfiguration wifiConfig = getConfigFromConfiguredNetworksBySsid(SSID);
        if (wifiConfig != null) {
            return deleteConfig(wifiConfig.networkId);
        }
        return false;
    }

    /**
     * 获取当前连接的wifi的networkId
     */
    public int getNetworkId() {
        // Falls back to 0 when no WifiInfo is available; getWifiInfo is called twice, once for the
        // check and once for the id.
        return getWifiInfo() == null ? 0 : getWifiInfo().getNetworkId();
    }

    /**
     * 断开当前的wifi连接
     */
    public void disconnectWifi() {
        // Disconnects whatever network getNetworkId reports at call time through the inherited
        // overload.
        int netId = getNetworkId();
        disconnectWifi(netId);
    }

    /**
     * 连接到指定的传统open网络
     */
    public boolean connectOpenNetwork(String ssid) {
        // A netID of -1 means the configuration could not be added, so nothing is saved or
        // enabled. Otherwise saving and enabling both run before either result is checked, so the
        // network is enabled even when saving fails, and true is returned only if both succeeded.
        int netID = setOpenNetwork(ssid);
        boolean saveStatus = false;
        boolean enableStatus = false;
        if (-1 != netID) {
            saveStatus = saveConfiguration();
            enableStatus = enableNetwork(netID);
            if ((saveStatus) && (enableStatus)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 连接到指定的WEP 网络
     */
    public boolean connectWEPNetwork(String ssid, String password) {
        // Follows the same add, save, enable sequence and success rule as connectOpenNetwork, with
        // the password placed in a WEP configuration.
        int netID = setWEPNetwork(ssid, password);
        boolean saveStatus = false;
        boolean enableStatus = false;
        if (-1 != netID) {
            saveStatus = saveConfiguration();
            enableStatus = enableNetwork(netID);
            if ((saveStatus) && (enableStatus)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 连接到指定的WPA2 网络
     */
    public boolean connectWPA2Network(String ssid, String password) {
        // Same sequence and success rule as the open and WEP variants, using the WPA2
        // configuration builder.
        int netID = setWPA2Network(ssid, password);
        boolean saveState = false;
        boolean enableStatus = false;
        if (-1 != netID) {
            saveState = saveConfiguration();
            enableStatus = enableNetwork(netID);
            if ((saveState) && (enableStatus)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Runs each message on the Looper it was bound to at construction; every case checks its
     * listener for null because listeners can be removed at any time, and a message whose listener
     * is missing is dropped.
     */
    private static class CallBackHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WIFI_STATE_UNKNOWN:
                    if (mOnWifiEnabledListene != null) {
                        mOnWifiEnabledListene.onWifiStateUnknown();
                    }
                    break;
                case WIFI_STATE_ENABLING:
                    if (mOnWifiEnabledListene != null) {
                        mOnWifiEnabledListene.onWifiStateEnabling();
                    }
                    break;
                case WIFI_STATE_ENABLED:
                    if (mOnWifiEnabledListene != null) {
                        mOnWifiEnabledListene.onWifiStateEnabled();
                    }
                    break;
                case WIFI_STATE_DISABLING:
                    if (mOnWifiEnabledListene != null) {
                        mOnWifiEnabledListene.onWifiStateDisabling();
                    }
                    break;
                case WIFI_STATE_DISABLED:
                    if (mOnWifiEnabledListene != null) {
                        mOnWifiEnabledListene.onWifiStateDisabled();
                    }
                    break;
                case SCAN_RESULTS_UPDATED:
                    if (mOnWifiScanResultsListener != null) {
                        // The receiver fills obj with the result of getScanResults read when the
                        // broadcast arrived, carried as a raw List.
                        List results = (List) msg.obj;
                        mOnWifiScanResultsListener.onScanResults(results);
                    }
                    break;
                // Network state changes and signal strength changes both end in onWifiStateChange,
                // so the listener cannot tell which of the two happened.
                case NETWORK_STATE_CHANGED_ACTION:
                    if (mOnWifiEnabledListene != null) {
                        mOnWifiEnabledListene.onWifiStateChange();
                    }
                    break;
                case RSSI_CHANGED_ACTION:
                    if (mOnWifiEnabledListene != null) {
                        mOnWifiEnabledListene.onWifiStateChange();
                    }
                    break;
                case SUPPLICANT_STATE:
                    if (mOnSupplicantStateChangedListener != null) {
                        // obj is always a ConnectState here, because connectStateChange is the
                        // only code that posts this message code.
                        ConnectState state = (ConnectState) msg.obj;
                        mOnSupplicantStateChangedListener.onSupplicantState(state);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static so the system can instantiate it without an outer instance; it keeps no state and
     * reaches the manager only through the static handler.
     */
    public static class NetworkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d("wifi", "[NetworkBroadcastReceiver] onReceive action:" + intent.getAction());

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Until the singleton exists there is no handler, so every broadcast is ignored.
            if (mCallBackHandler == null) {
                return;
            }
            switch (intent.getAction()) {
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    // A missing extra defaults to the platform unknown state, which, like any
                    // value not listed below, is forwarded as the local unknown code.
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_ENABLING:
                            mCallBackHandler.sendEmptyMessage(WIFI_STATE_ENABLING);
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            mCallBackHandler.sendEmptyMessage(WIFI_STATE_ENABLED);
                            break;
                        case WifiManager.WIFI_STATE_DISABLING:
                            mCallBackHandler.sendEmptyMessage(WIFI_STATE_DISABLING);
                            break;
                        case WifiManager.WIFI_STATE_DISABLED:
                            mCallBackHandler.sendEmptyMessage(WIFI_STATE_DISABLED);
                            break;
                        default:
                            mCallBackHandler.sendEmptyMessage(WIFI_STATE_UNKNOWN);
                            break;
                    }
                    break;
                case WifiManager.RSSI_CHANGED_ACTION:
                    mCallBackHandler.sendEmptyMessage(RSSI_CHANGED_ACTION);
                    break;
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    // The updated flag exists only from API 23 and is only logged; scan results
                    // are forwarded whether or not the scan produced new ones.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean isUpdated = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                        Log.d("wifi", "[NetworkBroadcastReceiver] SCAN_RESULTS_AVAILABLE_ACTION isUpdated:" + isUpdated);
                    }

                    // Message.obtain takes a message from the shared pool instead of allocating
                    // one.
                    Message msg = Message.obtain();
                    msg.what = SCAN_RESULTS_UPDATED;
                    msg.obj = wifiManager.getScanResults();
                    mCallBackHandler.sendMessage(msg);
                    break;
                case WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION:
                    boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
                    break;
                case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                    SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
                    break;
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    String bssid = (String) (Object) intent.getParcelableExtra(WifiManager.EXTRA_BSSID);
                    Log.d(TAG, "[AdolphWifiManager] Network bssid:" + bssid + " Info: " + info + ", Wifi Info: " + wifiInfo);
                    // Without NetworkInfo, or later without a detailed state, handling ends and no
                    // message is posted.
                    if (info == null) {
                        return;
                    }
                    NetworkInfo.DetailedState detailedState = info.getDetailedState();
                    String ssid = info.getExtraInfo();
                    Log.d(TAG, "[AdolphWifiManager] network state change action state:" + detailedState + "   ssid:" + ssid);
                    if (detailedState == null) {
                        return;
                    }
                    // IDLE, SCANNING and AUTHENTICATING post nothing; each other listed state is
                    // posted as the ConnectState of the same name, and a state outside the list
                    // posts nothing either.
                    if (detailedState == NetworkInfo.DetailedState.IDLE) {

                    } else if (detailedState == NetworkInfo.DetailedState.SCANNING) {

                    } else if (detailedState == NetworkInfo.DetailedState.CONNECTING) {
                        connectStateChange(ConnectState.CONNECTING);
                    } else if (detailedState == NetworkInfo.DetailedState.AUTHENTICATING) {

                    } else if (detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                        connectStateChange(ConnectState.OBTAINING_IPADDR);
                    } else if (detailedState == NetworkInfo.DetailedState.CONNECTED) {
                        connectStateChange(ConnectState.CONNECTED);
                    } else if (detailedState == NetworkInfo.DetailedState.SUSPENDED) {
                        connectStateChange(ConnectState.SUSPENDED);
                    } else if (detailedState == NetworkInfo.DetailedState.DISCONNECTING) {
                        connectStateChange(ConnectState.DISCONNECTING);
                    } else if (detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
                        connectStateChange(ConnectState.DISCONNECTED);
                    } else if (detailedState == NetworkInfo.DetailedState.FAILED) {
                        connectStateChange(ConnectState.FAILED);
                    } else if (detailedState == NetworkInfo.DetailedState.BLOCKED) {
                        connectStateChange(ConnectState.BLOCKED);
                    } else if (detailedState == NetworkInfo.DetailedState.VERIFYING_POOR_LINK) {
                        connectStateChange(ConnectState.VERIFYING_POOR_LINK);
                    } else if (detailedState == NetworkInfo.DetailedState.CAPTIVE_PORTAL_CHECK) {
                        connectStateChange(ConnectState.CAPTIVE_PORTAL_CHECK);
                    }
                    break;
            }
        }
    }

    /**
     * Wraps the state in a pooled message under the supplicant code; it is only reached from
     * onReceive after the handler null check.
     */
    private static void connectStateChange(ConnectState state) {
        Message mMessage = Message.obtain();
        mMessage.what = SUPPLICANT_STATE;
        mMessage.obj = state;
        mCallBackHandler.sendMessage(mMessage);
    }

    /**
     * Writes the static field through the instance, so it replaces any previous listener for the
     * whole process; only one state listener can be held at a time.
     */
    public void setOnWifiStateListener(final OnWifiStateListener mOnWifiEnabledListener) {
        this.mOnWifiEnabledListene = mOnWifiEnabledListener;
    }

    /**
     * Messages already queued for this listener are still dispatched, but the handler's null check
     * then skips them.
     */
    public void removeOnWifiStateListener() {
        mOnWifiEnabledListene = null;
    }

    /**
     * One static slot, so a new listener replaces the previous one.
     */
    public void setOnSupplicantStateChangedListener(final OnSupplicantStateChangedListener onSupplicantSateListener) {
        this.mOnSupplicantStateChangedListener = onSupplicantSateListener;
    }

    public void removeOnSupplicantStateChangedListener() {
        mOnSupplicantStateChangedListener = null;
    }

    /**
     * The listener receives scan results on the handler's thread, not the broadcast thread.
     */
    public void setOnWifiScanResultsListener(final OnWifiScanResultsListener mOnWifiScanResultsListener) {
        this.mOnWifiScanResultsListener = mOnWifiScanResultsListener;
    }

    public void removeOnWifiScanResultsListener() {
        mOnWifiScanResultsListener = null;
    }
}
