package com.dorsazo.leansettings.wifi;

/**
 * Wi-Fi security types, declared in order from OPEN to WPA2.
 */
public enum SecurityModeEnum {
    OPEN, WEP, WPA, WPA2
}
