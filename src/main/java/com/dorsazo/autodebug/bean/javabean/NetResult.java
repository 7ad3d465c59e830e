/*
 * Holds the outcome of a network check as a set of setters and getters. isEthernet and
 * isWifiEnable derive the link kind from the two fields netOpen and netType. The address fields
 * (IP, access point, gateway, two DNS entries, mask) are plain strings stored as given.
 */
package com.dorsazo.autodebug.bean.javabean;

import android.net.ConnectivityManager;

/**
 * The shared state of the network checks: whether a network is up, its type
 * (ConnectivityManager.TYPE_*) and its parameters.
 */
public class NetResult {
    private boolean netOpen;
    /**
     * -1 matches no ConnectivityManager.TYPE_* constant, so both isEthernet and isWifiEnable stay
     * false until a type is set.
     */
    private int netType = -1;
    private String ip;
    private String apName;
    private String netGate;
    private String ds1;
    private String ds2;
    private String mask;

    public void setNetOpen(boolean netOpen) {
        this.netOpen = netOpen;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    /**
     * Both checks also require netOpen; a recorded type alone is not enough. For example,
     * TYPE_WIFI with netOpen false gives false from isWifiEnable.
     */
    public boolean isEthernet() {
        return netOpen && netType == ConnectivityManager.TYPE_ETHERNET;
    }

    public boolean isWifiEnable() {
        return netOpen && netType == ConnectivityManager.TYPE_WIFI;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getApName() {
        return apName;
    }

    public void setApName(String apName) {
        this.apName = apName;
    }

    public String getNetGate() {
        return netGate;
    }

    public void setNetGate(String netGate) {
        this.netGate = netGate;
    }

    public String getDs1() {
        return ds1;
    }

    public void setDs1(String ds1) {
        this.ds1 = ds1;
    }

    public String getDs2() {
        return ds2;
    }

    public void setDs2(String ds2) {
        this.ds2 = ds2;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }
}
