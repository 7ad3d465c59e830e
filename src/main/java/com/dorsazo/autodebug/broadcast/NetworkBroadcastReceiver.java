/*
 * Receives Android network broadcasts and hands them to listeners held in two public static
 * fields. On a connectivity change with an active network it starts the shared multicast server
 * socket, and for every connectivity change it passes the current WifiInfo to the network-state
 * listener. When Wi-Fi scan results arrive it passes the scan list to the scan listener. Listeners
 * are installed by assigning the static fields and cleared by the two remove methods. Since the
 * fields are static, one listener of each kind is shared by every receiver instance.
 */
package com.dorsazo.autodebug.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dorsazo.autodebug.common.MultcastServerSocket;
import com.dorsazo.autodebug.impl.OnNetworkStateChangedListener;
import com.dorsazo.autodebug.impl.OnWifiScanResultsListener;

import java.util.List;

/**
 * @ClassName: NetworkBroadcastReceiver
 * @Description: 网络广播
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {
	//需要一个接口的对象
	public static OnNetworkStateChangedListener mOnNetworkStateChangedListener = null;
	public static OnWifiScanResultsListener mOnWifiScanResultsListener = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The WifiManager comes from the application context; it is used both for connection info
		// and for scan results below.
		WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String action = intent.getAction();
		// A switch on a String throws NullPointerException if the intent carries no action.
		switch (action) {
			case ConnectivityManager.CONNECTIVITY_ACTION:
				ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = mConnectivityManager.getActiveNetworkInfo();
				if (activeNetInfo != null) {
					// The multicast server socket is started only when some network is active;
					// with no active network this step is skipped, but the listener below is still
					// notified.
					MultcastServerSocket mMultcastServerSocket = MultcastServerSocket.getInstance();
					if (mMultcastServerSocket != null) {
						mMultcastServerSocket.startMultcastServerSocket();
					}
				}
				WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
				// Reads the static field once into a local so that a remove call from another
				// thread between the null check and the call cannot leave the call on null.
				OnNetworkStateChangedListener onNetworkStateChangedListener = mOnNetworkStateChangedListener;
				if (onNetworkStateChangedListener != null)
					onNetworkStateChangedListener.onNetworkStateChanged(wifiInfo, null);
				break;
			case WifiManager.NETWORK_STATE_CHANGED_ACTION:
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

				break;
			case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION://wifi扫描结果
				OnWifiScanResultsListener onWifiScanResultsListener = mOnWifiScanResultsListener;
				if (onWifiScanResultsListener != null) {
					// Scan results are fetched only when a scan listener is registered.
					List<ScanResult> list = mWifiManager.getScanResults();
					onWifiScanResultsListener.onScanResults(list);
				}
				break;
			default:
				break;
		}
	}

	public static void removeOnWifiScanResultsListener() {
		NetworkBroadcastReceiver.mOnWifiScanResultsListener = null;
	}

	public static void removeOnNetworkStateChangedListener() {
		NetworkBroadcastReceiver.mOnNetworkStateChangedListener = null;
	}
}
