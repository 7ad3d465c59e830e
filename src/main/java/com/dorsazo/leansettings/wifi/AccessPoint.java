/*
 * Holds one scanned network: its SSID, capabilities, security class and signal, all taken from a
 * ScanResult. update lays the connected network's WifiInfo and NetworkInfo over it, which replaces
 * the scanned networkId and signal and can make the point active. compareTo uses the active flag
 * and the signal to order the list. generateOpenNetworkConfig builds an open configuration only
 * once and keeps it in the point. The public connectState field starts as UNKNOWN and is not
 * changed by this class.
 */
package com.dorsazo.leansettings.wifi;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import com.dorsazo.leansettings.R;

/**
 * One scanned network of the list: its SSID, security, signal and, for the connected network, the
 * link info and connect state.
 */
public class AccessPoint implements Comparable<AccessPoint> {
    /**
     * Security classes returned by getSecurity and switched on by getSecurityString.
     */
    static final int SECURITY_NONE = 0;
    static final int SECURITY_WEP = 1;
    static final int SECURITY_PSK = 2;
    static final int SECURITY_EAP = 3;

    /**
     * Connect states shown by the list, mapped from NetworkInfo.DetailedState.
     */
    public enum ConnectState {
        UNKNOWN, AUTHENTICATING, OBTAINING_IPADDR, CONNECTING, CONNECTED, SUSPENDED, DISCONNECTING,
        DISCONNECTED, FAILED, BLOCKED, VERIFYING_POOR_LINK, CAPTIVE_PORTAL_CHECK, UNAUTHENTICATION
    }

    private final Context mContext;
    public String ssid;
    public int security;
    /** -1 while the network is not saved. */
    public int networkId = -1;
    public String capabilities;
    public int mRssi;
    public ConnectState connectState = ConnectState.UNKNOWN;

    private WifiConfiguration mConfig;
    private WifiInfo mInfo;
    private NetworkInfo mNetworkInfo;

    public AccessPoint(Context context, ScanResult result) {
        mContext = context;
        ssid = result.SSID;
        capabilities = result.capabilities;
        security = getSecurity(result.capabilities);
        mRssi = result.level;
    }

    /**
     * The tests run in the order WEP, PSK, EAP. So "[WPA2-PSK-CCMP][ESS]" gives PSK, and a string
     * that names both PSK and EAP also gives PSK. A string that matches none of them gives NONE.
     */
    private static int getSecurity(String capabilities) {
        if (capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    /**
     * Takes the link of the connected network: its networkId, signal and state.
     */
    public void update(WifiInfo info, NetworkInfo networkInfo) {
        // The NetworkInfo is kept even when info is null; networkId and mRssi then keep their
        // earlier values.
        mInfo = info;
        mNetworkInfo = networkInfo;
        if (info != null) {
            networkId = info.getNetworkId();
            mRssi = info.getRssi();
        }
    }

    /**
     * A point is active only after update has given it a NetworkInfo. It then also needs a saved
     * networkId, or a state other than DISCONNECTED. For example, a networkId of -1 with a
     * DISCONNECTED state is not active.
     */
    public boolean isActive() {
        return mNetworkInfo != null
                && (networkId != -1 || mNetworkInfo.getState() != NetworkInfo.State.DISCONNECTED);
    }

    public void generateOpenNetworkConfig() {
        // Only the first call builds the config; later calls keep it unchanged.
        if (mConfig != null) {
            return;
        }
        mConfig = new WifiConfiguration();
        mConfig.SSID = convertToQuotedString(ssid);
        mConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
    }

    public NetworkInfo.DetailedState getState() {
        return mNetworkInfo == null ? null : mNetworkInfo.getDetailedState();
    }

    public WifiInfo getInfo() {
        return mInfo;
    }

    public String getSecurityString(boolean concise) {
        switch (security) {
            case SECURITY_EAP:
                return mContext.getString(concise ? R.string.wifi_security_short_eap : R.string.wifi_security_eap);
            case SECURITY_PSK:
                return mContext.getString(concise ? R.string.wifi_security_short_psk_generic
                        : R.string.wifi_security_psk_generic);
            case SECURITY_WEP:
                return mContext.getString(concise ? R.string.wifi_security_short_wep : R.string.wifi_security_wep);
            default:
                // An open network gets empty text in the concise form, so no security is shown for
                // it.
                return concise ? "" : mContext.getString(R.string.wifi_security_none);
        }
    }

    public static String convertToQuotedString(String string) {
        return "\"" + string + "\"";
    }

    /**
     * Active networks first, then the stronger signal, then by name.
     */
    @Override
    public int compareTo(AccessPoint other) {
        // Active points sort first, so an active point at -80 comes before an inactive one at -40.
        if (isActive() != other.isActive()) {
            return isActive() ? -1 : 1;
        }
        if (mRssi != other.mRssi) {
            // The arguments are reversed so the stronger signal sorts first: -40 comes before -60.
            return Integer.compare(other.mRssi, mRssi);
        }
        // Equal signals fall back to the SSID, ignoring case.
        return ssid.compareToIgnoreCase(other.ssid);
    }
}
