/*
 * Reads Ethernet address details as strings from the map that
 * ReflectUtil.getEthernetInfoByStandardMethods returns, through one lazily created shared
 * instance. Each getter queries the map afresh and returns the value under its own key ("ip",
 * "gateway", "mask", "dns1", "dns2"), or null when the map is null or lacks that key.
 */
package com.dorsazo.leansettings.ethernet;

import android.content.Context;

import com.dorsazo.leansettings.utils.ReflectUtil;

import java.util.Map;

/**
 *  获取以太网IP信息
 */
public class EthernetInfo {
	/**
	 * volatile makes the instance written inside the lock visible to threads that read it in the
	 * unlocked first check.
	 */
	private static volatile EthernetInfo sEthernetInfo;
	private EthernetInfo(){
		
	}
	
	/**
	 * Double-checked locking: the second null check inside the lock keeps two racing callers from
	 * each creating an instance.
	 */
	public static EthernetInfo getInstance() {
		if (sEthernetInfo == null) {
			synchronized (EthernetInfo.class) {
				if (sEthernetInfo == null) {
					sEthernetInfo = new EthernetInfo();
				}
			}
		}
		return sEthernetInfo;
	}

    public String getEthernetIp(Context mContext) {
        Map<String, String> map = ReflectUtil.getEthernetInfoByStandardMethods(mContext);
        String ip = null;
        if (map != null && map.containsKey("ip")) {
            ip = map.get("ip");
        }
        return ip;
    }

    public String getEthernetGateway(Context mContext) {
        Map<String, String> map = ReflectUtil.getEthernetInfoByStandardMethods(mContext);
        String gateway = null;
        if (map != null && map.containsKey("gateway")) {
            gateway = map.get("gateway");
        }
        return gateway;
    }
    
    public String getEthernetMask(Context mContext) {
        Map<String, String> map = ReflectUtil.getEthernetInfoByStandardMethods(mContext);
        String mask = null;
        if (map != null && map.containsKey("mask")) {
            mask = map.get("mask");
        }
        return mask;
    }
    
    public String getEthernetDNS1(Context mContext) {
        Map<String, String> map = ReflectUtil.getEthernetInfoByStandardMethods(mContext);
        String dns1 = null;
        if (map != null && map.containsKey("dns1")) {
            dns1 = map.get("dns1");
        }
        return dns1;
    }

    String getEthernetDNS2(Context mContext) {
        Map<String, String> map = ReflectUtil.getEthernetInfoByStandardMethods(mContext);
        String dns2 = null;
        if (map != null && map.containsKey("dns2")) {
            dns2 = map.get("dns2");
        }
        return dns2;
    }
}
