/*
 * Enumerates the Wi-Fi security types: open, WEP, WPA and WPA2.
 */
package com.dorsazo.leansettings.wifi;

public enum SECURITY_MODE {
    OPEN, WEP, WPA, WPA2
}
