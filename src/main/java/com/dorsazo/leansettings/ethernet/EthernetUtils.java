package com.dorsazo.leansettings.ethernet;

import android.util.Log;

import ashy.earl.magicshell.clientapi.EthernetManagerModule;
import ashy.earl.magicshell.clientapi.SystemPropertiesModule;
import ashy.earl.magicshell.module.net.IpConfiguration;
import ashy.earl.magicshell.module.net.LinkAddressHideApi;
import ashy.earl.magicshell.module.net.StaticIpConfiguration;

import com.dorsazo.leansettings.utils.NetUtils;

import java.net.Inet4Address;
import java.net.InetAddress;

public class EthernetUtils {
    /**
     * Declared volatile so that the double-checked locking in getSingleton publishes a fully
     * constructed instance to other threads.
     */
    private static volatile EthernetUtils singleton;
    private String mEthIpAddress = "0.0.0.0";
    private String mEthNetmask = "0.0.0.0";
    private String mEthGateway = "0.0.0.0";
    private String mEthdns1 = "0.0.0.0";
    private String mEthdns2 = "0.0.0.0";
    private EthernetManagerModule mEthManager;

    private IpConfiguration mIpConfiguration;
    private StaticIpConfiguration mStaticIpConfiguration;


    public EthernetUtils() {
        mEthManager = EthernetManagerModule.get();
    }

    /**
     * Checks once without the lock so later calls skip it, then checks again inside the lock so
     * concurrent first calls create only one instance.
     */
    public static EthernetUtils getSingleton() {
        if (singleton == null) {
            synchronized (EthernetUtils.class) {
                if (singleton == null) {
                    singleton = new EthernetUtils();
                }
            }
        }
        return singleton;
    }

    public void setDhcpIpConfiguration() {

        IpConfiguration configuration = new IpConfiguration();
        configuration.setIpAssignment(IpConfiguration.IpAssignment.DHCP);
        // The static part is set explicitly to null, so the applied configuration carries no
        // static addresses.
        configuration.setStaticIpConfiguration(null);
        mEthManager.setConfiguration(configuration);
    }

    /**
     * Returns false without calling the manager when the IP, gateway or DNS1 fail to parse or the
     * mask yields prefix 0; otherwise it applies the configuration and returns true.
     * mStaticIpConfiguration is replaced in both cases.
     */
    public boolean setStaticIpConfiguration() {
        Log.d("lk", "[EthernetUtils] setStaticIpConfiguration :");

        mStaticIpConfiguration = new StaticIpConfiguration();

        String ipstr = SystemPropertiesModule.get("persist.sys.static.ip", mEthIpAddress);
        Inet4Address inetAddr = NetUtils.getIPv4Address(ipstr);
        String netmskstr = SystemPropertiesModule.get("persist.sys.static.netmask", mEthNetmask);
        // NetUtils converts the mask string into a prefix length, and a result of 0 makes the
        // method return false below.
        int networkPrefixLen = NetUtils.maskStr2InetMask(netmskstr);
        String gatewStr = SystemPropertiesModule.get("persist.sys.static.gateway", mEthGateway);
        InetAddress gatewayAddr = NetUtils.getIPv4Address(gatewStr);
        String dns1Str = SystemPropertiesModule.get("persist.sys.static.dns1", mEthdns1);
        InetAddress dns1 = NetUtils.getIPv4Address(dns1Str);

        if (inetAddr == null || inetAddr.getAddress().toString().isEmpty()
                || networkPrefixLen == 0 || gatewayAddr == null || gatewayAddr.toString().isEmpty()
                || dns1 == null || dns1.toString().isEmpty())
            return false;

        String dns2Str = SystemPropertiesModule.get("persist.sys.static.dns2", mEthdns2);
        mStaticIpConfiguration.ipAddress = LinkAddressHideApi.newInstance(inetAddr, networkPrefixLen);

        mStaticIpConfiguration.gateway = gatewayAddr;
        mStaticIpConfiguration.dnsServers.add(dns1);
        // DNS2 is added only when its property is a valid address; DNS1 is always added.
        if (!dns2Str.isEmpty() && NetUtils.getIPv4Address(dns2Str) != null) {
            mStaticIpConfiguration.dnsServers.add(NetUtils.getIPv4Address(dns2Str));
        }

        // Uses STATIC assignment with no proxy; the final null is the HTTP proxy, which
        // ProxySettings.NONE leaves unused.
        mIpConfiguration = new IpConfiguration(IpConfiguration.IpAssignment.STATIC, IpConfiguration.ProxySettings.NONE, mStaticIpConfiguration, null);
        mEthManager.setConfiguration(mIpConfiguration);


        // Read the configuration back for logging
        IpConfiguration ipConfig = mEthManager.getConfiguration();
        // The configuration is read back only for logging, and it does not affect the return
        // value.
        Log.e("settings", "[EthernetFragment]  getEthInfo:" + ipConfig);
        if (ipConfig != null) {
            Log.e("settings", "[EthernetFragment]  getEthInfo mode:" + ipConfig.getIpAssignment());
        }
        return true;
    }

}
