/*
 * Callback interface with a generic change hook plus one method for each Wi-Fi adapter state.
 */
package com.dorsazo.leansettings.wifi;

public interface OnWifiStateListener {
    void onWifiStateChange();

    void onWifiStateDisabled();

    void onWifiStateDisabling();

    void onWifiStateEnabled();

    void onWifiStateEnabling();

    void onWifiStateUnknown();

}
