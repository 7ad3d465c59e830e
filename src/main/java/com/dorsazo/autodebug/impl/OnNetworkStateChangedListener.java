/*
 * Single callback delivering the Android Wi-Fi info and network info together.
 */
package com.dorsazo.autodebug.impl;

import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;

public interface OnNetworkStateChangedListener {
    void onNetworkStateChanged(WifiInfo wifiInfo, NetworkInfo networkInfo);
}
