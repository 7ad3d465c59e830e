package com.dorsazo.leansettings.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Thin wrapper over WifiManager and ConnectivityManager: scanning, configured networks, and the
 * open / WEP / WPA2 configurations that AdolphWiFiManager adds, saves and enables.
 */
public class BaseWiFiManager {

    protected WifiManager mWifiManager;
    protected ConnectivityManager mConnectivityManager;

    public BaseWiFiManager(Context context) {
        Context appContext = context.getApplicationContext();
        mWifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isWifiEnabled() {
        return mWifiManager != null && mWifiManager.isWifiEnabled();
    }

    public List<WifiConfiguration> getConfiguredNetworks() {
        return mWifiManager.getConfiguredNetworks();
    }

    /**
     * Reads a scan result's capabilities string, e.g. "[WPA2-PSK-CCMP][ESS]". Newer platforms
     * report WPA2 as "RSN".
     */
    public SECURITY_MODE getSecurityMode(String capabilities) {
        if (capabilities.contains("WPA2") || capabilities.contains("RSN")) {
            return SECURITY_MODE.WPA2;
        } else if (capabilities.contains("WPA")) {
            return SECURITY_MODE.WPA;
        } else if (capabilities.contains("WEP")) {
            return SECURITY_MODE.WEP;
        }
        return SECURITY_MODE.OPEN;
    }

    public int setOpenNetwork(String ssid) {
        WifiConfiguration config = newConfig(ssid);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return addOrUpdate(config);
    }

    public int setWEPNetwork(String ssid, String password) {
        WifiConfiguration config = newConfig(ssid);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        int length = password.length();
        // 10, 26 or 58 hex digits are a raw key; anything else is an ASCII key in quotes.
        if ((length == 10 || length == 26 || length == 58) && password.matches("[0-9A-Fa-f]*")) {
            config.wepKeys[0] = password;
        } else {
            config.wepKeys[0] = AccessPoint.convertToQuotedString(password);
        }
        config.wepTxKeyIndex = 0;
        return addOrUpdate(config);
    }

    public int setWPA2Network(String ssid, String password) {
        WifiConfiguration config = newConfig(ssid);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        // 64 hex digits are a raw PSK; anything else is a passphrase in quotes.
        if (password.matches("[0-9A-Fa-f]{64}")) {
            config.preSharedKey = password;
        } else {
            config.preSharedKey = AccessPoint.convertToQuotedString(password);
        }
        return addOrUpdate(config);
    }

    private WifiConfiguration newConfig(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = AccessPoint.convertToQuotedString(ssid);
        return config;
    }

    /**
     * A network already configured under the same SSID is updated in place, so connecting again
     * does not add a second entry. Returns the netId, or -1.
     */
    private int addOrUpdate(WifiConfiguration config) {
        WifiConfiguration existing = getConfigFromConfiguredNetworksBySsid(AdolphWiFiManager.removeDoubleQuotes(config.SSID));
        if (existing != null) {
            config.networkId = existing.networkId;
            return mWifiManager.updateNetwork(config);
        }
        return mWifiManager.addNetwork(config);
    }

    public boolean saveConfiguration() {
        return mWifiManager.saveConfiguration();
    }

    public boolean enableNetwork(int netId) {
        return mWifiManager.enableNetwork(netId, true);
    }

    public WifiConfiguration getConfigFromConfiguredNetworksBySsid(String ssid) {
        List<WifiConfiguration> configs = getConfiguredNetworks();
        if (configs != null) {
            String quoted = AccessPoint.convertToQuotedString(ssid);
            for (WifiConfiguration config : configs) {
                if (quoted.equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    public boolean deleteConfig(int netId) {
        boolean removed = mWifiManager.removeNetwork(netId);
        mWifiManager.saveConfiguration();
        return removed;
    }

    public WifiInfo getWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    public void disconnectWifi(int netId) {
        mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    public List<ScanResult> getScanResults() {
        return mWifiManager.getScanResults();
    }

    /**
     * Keeps one result per SSID, the one with the strongest signal, in order of first appearance.
     */
    public static List<ScanResult> excludeRepetition(List<ScanResult> scanResults) {
        Map<String, ScanResult> bySsid = new LinkedHashMap<String, ScanResult>();
        for (ScanResult result : scanResults) {
            ScanResult kept = bySsid.get(result.SSID);
            if (kept == null || result.level > kept.level) {
                bySsid.put(result.SSID, result);
            }
        }
        return new ArrayList<ScanResult>(bySsid.values());
    }

    /** Adds the network, then saves and enables it, as the DHCP path's connect does. */
    public int addNetwork(WifiConfiguration config) {
        return saveAndEnable(mWifiManager.addNetwork(config));
    }

    /** Updates the network, then saves and enables it. */
    public int updateNetwork(WifiConfiguration config) {
        return saveAndEnable(mWifiManager.updateNetwork(config));
    }

    private int saveAndEnable(int netId) {
        if (netId != -1) {
            saveConfiguration();
            enableNetwork(netId);
        }
        return netId;
    }
}
