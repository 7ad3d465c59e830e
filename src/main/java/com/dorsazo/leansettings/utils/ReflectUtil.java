package com.dorsazo.leansettings.utils;

import android.content.Context;

import com.dorsazo.autodebug.util.NetUtils;

import java.util.Map;

public class ReflectUtil {

    /**
     * Ethernet ip, mask, gateway, dns1 and dns2 of the Ethernet network; an absent value is the
     * text "null". The self-check module reads the same map, so this hands on to it.
     */
    public static Map<String, String> getEthernetInfoByStandardMethods(Context context) {
        return NetUtils.getEthernetInfoByStandardMethods(context);
    }
}
