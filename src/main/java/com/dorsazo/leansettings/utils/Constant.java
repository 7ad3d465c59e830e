/*
 * Holds shared string constants: a log tag, a password key, persist.sys system-property names for
 * static Ethernet settings and short field keys for IP, mask, gateway and DNS values.
 */
package com.dorsazo.leansettings.utils;

public class Constant {
    public static final String TAG = "settings";
    public final static String ENGINEER_MODE_PWD = "engineering_mode_passwd";

    /**
     * These are Android system property names; the persist. prefix makes the platform keep their
     * values across reboots.
     */
    public final static String ETHERNET_STATIC_IP = "persist.sys.static.ip";
    public final static String ETHERNET_STATIC_NETMASK = "persist.sys.static.netmask";
    public final static String ETHERNET_STATIC_GATEWAY = "persist.sys.static.gateway";
    public final static String ETHERNET_STATIC_DNS1 = "persist.sys.static.dns1";
    public final static String ETHERNET_STATIC_DNS2 = "persist.sys.static.dns2";

    public final static String SWITCH = "switch";
    public final static String IP = "ip";
    public final static String MASK = "mask";
    public final static String GATEWAY = "gateway";
    public final static String DNS1 = "dns1";
    public final static String DNS2 = "dns2";
}
