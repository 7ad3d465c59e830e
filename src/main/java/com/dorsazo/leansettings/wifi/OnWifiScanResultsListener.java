/*
 * Callback interface that hands a list of Wi-Fi scan results to its implementer.
 */
package com.dorsazo.leansettings.wifi;

import android.net.wifi.ScanResult;

import java.util.List;

public interface OnWifiScanResultsListener {
    void onScanResults(List<ScanResult> scanResults);
}
