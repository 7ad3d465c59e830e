/*
 * Single callback handing over a list of Android Wi-Fi scan results.
 */
package com.dorsazo.autodebug.impl;

import android.net.wifi.ScanResult;

import java.util.List;

public interface OnWifiScanResultsListener {
    void onScanResults(List<ScanResult> list);
}
