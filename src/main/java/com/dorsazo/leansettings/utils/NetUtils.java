package com.dorsazo.leansettings.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;

/**
 * Network helpers of the settings screens. Where the self-check module already has the same
 * helper (com.dorsazo.autodebug.util.NetUtils), this hands on to it.
 */
public class NetUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isWifi(Context context) {
        return com.dorsazo.autodebug.util.NetUtils.isWifi(context);
    }

    /**
     * An address from WifiInfo.getIpAddress (low byte first) in dotted form.
     */
    public static String intToIp(int ip) {
        return com.dorsazo.autodebug.util.NetUtils.int2ip(ip);
    }

    public static boolean isValidIpAddress(String ip) {
        return com.dorsazo.autodebug.util.NetUtils.isValidIpFormat(ip);
    }

    /**
     * The MAC address of eth0 as aa:bb:cc:dd:ee:ff, or "" when there is none.
     */
    public static String getEthMac() {
        try {
            NetworkInterface eth = NetworkInterface.getByName("eth0");
            byte[] mac = eth == null ? null : eth.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A dotted IPv4 literal as an address, or null when the text is not one. No name is looked up.
     */
    public static Inet4Address getIPv4Address(String text) {
        int[] parts = parseDotted(text);
        if (parts == null) {
            return null;
        }
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) parts[i];
        }
        try {
            return (Inet4Address) InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /**
     * A dotted net mask such as 255.255.255.0 as its prefix length (24); a prefix length (0-32)
     * is taken as it is. Text that is not a mask gives 0.
     */
    public static int maskStr2InetMask(String maskStr) {
        if (maskStr != null && maskStr.matches("\\d{1,2}")) {
            int prefix = Integer.parseInt(maskStr);
            return prefix <= 32 ? prefix : 0;
        }
        int[] parts = parseDotted(maskStr);
        if (parts == null) {
            return 0;
        }
        int mask = (parts[0] << 24) | (parts[1] << 16) | (parts[2] << 8) | parts[3];
        int prefix = Integer.bitCount(mask);
        // A mask is a run of ones followed by zeros only.
        if (prefix == 0 || mask != (0xffffffff << (32 - prefix))) {
            return 0;
        }
        return prefix;
    }

    /**
     * A prefix length as a dotted net mask: 24 gives 255.255.255.0.
     */
    public static String interMask2String(int prefixLength) {
        int mask = prefixLength <= 0 ? 0 : 0xffffffff << (32 - Math.min(prefixLength, 32));
        return ((mask >>> 24) & 0xFF) + "." + ((mask >>> 16) & 0xFF) + "."
                + ((mask >>> 8) & 0xFF) + "." + (mask & 0xFF);
    }

    /**
     * The IPv4 default gateway of the active network, or "" when there is none.
     */
    public static String getGatWay(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = manager.getActiveNetworkInfo();
        if (active == null) {
            return "";
        }
        for (Network network : manager.getAllNetworks()) {
            NetworkInfo info = manager.getNetworkInfo(network);
            LinkProperties linkProperties = manager.getLinkProperties(network);
            if (info == null || info.getType() != active.getType() || linkProperties == null) {
                continue;
            }
            for (RouteInfo route : linkProperties.getRoutes()) {
                InetAddress gateway = route.getGateway();
                if (route.isDefaultRoute() && gateway instanceof Inet4Address && !gateway.isAnyLocalAddress()) {
                    return gateway.getHostAddress();
                }
            }
        }
        return "";
    }

    private static int[] parseDotted(String text) {
        if (text == null) {
            return null;
        }
        String[] fields = text.trim().split("\\.", -1);
        if (fields.length != 4) {
            return null;
        }
        int[] parts = new int[4];
        for (int i = 0; i < 4; i++) {
            if (!fields[i].matches("[0-9]{1,3}")) {
                return null;
            }
            parts[i] = Integer.parseInt(fields[i]);
            if (parts[i] > 255) {
                return null;
            }
        }
        return parts;
    }
}
