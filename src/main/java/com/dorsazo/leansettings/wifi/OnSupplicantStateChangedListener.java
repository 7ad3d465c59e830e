/*
 * Callback interface for receiving an access point's connection state on supplicant changes.
 */
package com.dorsazo.leansettings.wifi;

public interface OnSupplicantStateChangedListener {
    void onSupplicantState(AccessPoint.ConnectState connectState);
}
