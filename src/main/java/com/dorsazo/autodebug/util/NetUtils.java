/*
 * Gathers the device's network state and writes it into the NetResult held by CheckEntry,
 * alongside helpers for IP text. isNetworkConnected records whether the active network is up and
 * its type; getNetParam calls it first, then, depending on the ethernet flag or an active Wi-Fi
 * network, reads address, gateway, mask and DNS from the ethernet link properties or the Wi-Fi
 * DHCP info and stores them. Most methods use the static MApplication.mContext and depend on it
 * being set. The rest validate IP strings, convert integer and prefix forms, and parse ifconfig
 * and ping output.
 */
package com.dorsazo.autodebug.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import ashy.earl.magicshell.clientapi.EthernetManagerModule;
import ashy.earl.magicshell.clientapi.SystemPropertiesModule;
import ashy.earl.magicshell.module.net.IpConfiguration;

import com.dorsazo.autodebug.bean.javabean.NetResult;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.ui.MApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetUtils {


    private static Pattern ipPattern = Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])([.](\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");


    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkConnected() {
        // Without a context it returns false and leaves NetResult untouched.
        if (MApplication.mContext == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) MApplication.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetResult netResult = CheckEntry.getInstance().getNetResult();
        if (connectivity == null) {
            netResult.setNetOpen(false);
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // On a missing or disconnected network only netOpen is cleared; the previously stored
            // network type is kept.
            if ((info == null) || !info.isConnected() || !info.isAvailable()) {
                netResult.setNetOpen(false);
                return false;
            }
            int type = info.getType();
            netResult.setNetOpen(true);
            // The stored type is the ConnectivityManager type constant; getNetParam checks
            // isEthernet right after calling this method.
            netResult.setNetType(type);
            return info.isConnected();
        }
        return false;
    }

    /**
     * 判断WiFi是否连接
     *
     * @return {@code true}: 是的<br>{@code false}: 不是
     */
    public static boolean isWifiConnected() {
        // Unlike isNetworkConnected, mContext is not checked for null here.
        ConnectivityManager cm = (ConnectivityManager) MApplication.mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        //noinspection deprecation
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo == null) return false;
        return networkInfo.isConnected();
    }


    /**
     * Fields are written together at the end, so when neither branch applies every stored value
     * becomes null; the early returns instead leave the previous values in place.
     */
    public static void getNetParam() {
        String apName = null;
        String ip = null;
        // 网关
        String netGate = null;
        String mask = null;
        String ds1 = null;
        String ds2 = null;

        // Called for its side effect of refreshing netOpen and netType before the ethernet test;
        // its return value is ignored.
        isNetworkConnected();
        NetResult netResult2 = CheckEntry.getInstance().getNetResult();
        if (netResult2.isEthernet()) {
            try {
                // Blocks the calling thread for 500 ms before reading the configuration; an
                // interrupt is only printed and the method carries on.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            IpConfiguration ipConfigure = EthernetManagerModule.get().getConfiguration();
            if (ipConfigure == null) {
                return;
            }
            // UNASSIGNED is counted together with DHCP, so only an explicit static assignment is
            // labelled as static.
            boolean dhcp = ((ipConfigure.ipAssignment == IpConfiguration.IpAssignment.DHCP) ||
                    (ipConfigure.ipAssignment == IpConfiguration.IpAssignment.UNASSIGNED));

            apName = dhcp ? "动态Ip" : "静态Ip";
            // The map is never null, because getEthernetInfoByStandardMethods starts from initMap;
            // fields it could not find arrive as the text "null".
            Map<String, String> ipAndRoute = getEthernetInfoByStandardMethods(MApplication.mContext);
            if (ipAndRoute != null) {
                ip = ipAndRoute.get("ip");
                netGate = ipAndRoute.get("gateway");
                ds1 = ipAndRoute.get("dns1");
                // ds2 is cleared here even though the map may hold a dns2 entry.
                ds2 = null;
                mask = ipAndRoute.get("mask");
                Lg.d("ip:" + ip + " netGate:" + netGate + " ds1:" + ds1 + " ds2:" + ds2);
            }
        } else if (isWifi(MApplication.mContext)) {
            WifiManager mWifiManager = (WifiManager) MApplication.mContext.getSystemService(Context.WIFI_SERVICE);
            if (mWifiManager == null) {
                return;
            }
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();

            // The SSID is stored as WifiInfo reports it, which can include surrounding quotes.
            apName = wifiInfo.getSSID();
            // WifiInfo and DhcpInfo give IPv4 addresses as ints with the first octet in the low
            // byte, which int2ip turns back into dotted text.
            ip = int2ip(wifiInfo.getIpAddress());
            netGate = int2ip(dhcpInfo.gateway);
            ds1 = int2ip(dhcpInfo.dns1);
            ds2 = int2ip(dhcpInfo.dns2);
            mask = int2ip(dhcpInfo.netmask);
        }
        netResult2.setIp(ip);
        netResult2.setApName(apName);
        netResult2.setNetGate(netGate);
        netResult2.setDs1(ds1);
        netResult2.setDs2(ds2);
        netResult2.setMask(mask);
    }

    public static String getLocalIpAddress() {
        // On the one device model named in the check, a false eth0 state property returns null
        // without probing interfaces.
        boolean isEth0Up = SystemPropertiesModule.getBoolean("persist.sys.eth0.state", false);
        if (!isEth0Up && TextUtils.equals("Dorsazo_T982", Build.MODEL)) {
            return null;
        }
        if (CheckEntry.getInstance().getNetResult().isEthernet()) {
            String ipv4 = null;
            try {
                // Returns the first non-loopback IPv4 address on any interface in enumeration
                // order, which need not be the ethernet one.
                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface nif = en.nextElement();
                    for (Enumeration<InetAddress> inet = nif.getInetAddresses(); inet.hasMoreElements(); ) {
                        InetAddress ip = inet.nextElement();
                        if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {//instanceof Inet6Address不是要找的地址
                            return ip.getHostAddress().toString();
                        }
                    }
                    if (ipv4 != null) return ipv4;
                }
            } catch (SocketException ex) {
                ex.printStackTrace();
            }
            return ipv4;
        } else {
            return null;
        }
    }

    public static boolean isValidIpFormat(String ip) {
        Pattern pattern = Pattern.compile("^(?!0\\.0\\.0\\.0$)(25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])(\\.(25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])){3}$");
        Matcher matcher = pattern.matcher(ip);
        return matcher.matches();
    }


    public static Map<String, String> getEthernetInfoByStandardMethods(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every key starts as the literal string "null", so callers always find all five keys.
        Map<String, String> ethInfo =initMap();

        Network[] networks = connectivityManager.getAllNetworks();
        Network ehernetNet = null;
        // If several ethernet networks exist the last one wins; if none matches, ehernetNet stays
        // null when passed to getLinkProperties.
        for (Network net : networks) {
            NetworkInfo info = connectivityManager.getNetworkInfo(net);
            if (info != null &&
                    info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                ehernetNet = net;
            }
        }

        LinkProperties linkProperties = connectivityManager.getLinkProperties(ehernetNet);
        if (linkProperties == null) {
            return ethInfo;
        }
        List<LinkAddress> addressList = linkProperties.getLinkAddresses();
        // IPv6 addresses fail the IPv4 pattern and are skipped; when several IPv4 addresses exist
        // the last one wins, and its mask is taken from that same address's prefix length.
        for (LinkAddress addr : addressList) {
            String ip = addr.getAddress().getHostAddress();
            if (ip!=null&&isValidIpFormat(ip)) {
                ethInfo.put("ip", ip);
                int maskLength = addr.getPrefixLength();
                ethInfo.put("mask", calcMaskByPrefixLength(maskLength));
            }
        }


        List<RouteInfo>  routes = linkProperties.getRoutes();
       for (RouteInfo route:routes ) {
           String gateway = route.getGateway().getHostAddress();
           if (gateway!=null&&isValidIpFormat(gateway)){
               ethInfo.put("gateway",gateway);
           }
       }

            // The first two DNS servers are taken in order; with none, both keys keep "null".
            // These addresses are not format-checked, so IPv6 text can appear.
            if (linkProperties.getDnsServers().size()>=2) {
            InetAddress dns01 = linkProperties.getDnsServers().get(0);
            InetAddress dns02 = linkProperties.getDnsServers().get(1);
            ethInfo.put("dns1", dns01.getHostAddress());
            ethInfo.put("dns2", dns02.getHostAddress());
        }
            else
                if(linkProperties.getDnsServers().size()>=1){
                    InetAddress dns01 = linkProperties.getDnsServers().get(0);
                    ethInfo.put("dns1", dns01.getHostAddress());
                }
        return ethInfo;
    }
    /**
     * 前缀长度转换为点分十进制子网掩码
     */
    private static String calcMaskByPrefixLength(int length) {
        int mask = 0xffffffff << (32 - length);
        int bitsOfPart = 8;
        int maskParts[] = new int[4];
        int selector = 0x000000ff;

        for (int i = 0; i < maskParts.length; i++) {
            int pos = maskParts.length - 1 - i;
            // Step i takes the byte i*8 bits up and stores it from the right, so the lowest byte
            // lands in maskParts[3]; the 0xff mask drops the sign bits left by the arithmetic
            // shift.
            maskParts[pos] = (mask >> (i * bitsOfPart)) & selector;
        }

        String result = "";
        result = result + maskParts[0];
        for (int i = 1; i < maskParts.length; i++) {
            result = result + "." + maskParts[i];
        }
        return result;
    }
    private static Map<String, String> initMap() {
        Map<String, String> ethInfo = new HashMap<>();
        ethInfo.put("ip","null");
        ethInfo.put("gateway","null");
        ethInfo.put("mask","null");
        ethInfo.put("dns1","null");
        ethInfo.put("dns2","null");
        return ethInfo;
    }

    /**
     * 执行ifconfig 指令 并分析结果，返回inet addr对应IP,如：172.19.1.127
     */
    public static String parseIfConfig(String localName) {
        if (localName == null) {
            return null;
        }
        CommandUtils executor = CommandUtils.getInstance();
        // Runs busybox ifconfig for the named interface through CommandUtils and parses its text
        // output; empty output gives null.
        String spResult = executor.runCommand(false, null, new String[]{"busybox ifconfig " + localName}).getResultMsg();
        if (spResult == null || "".equals(spResult)) {
            return null;
        }
        // Output that does not mention the interface name is treated as a failure.
        if (spResult.contains(localName)) {

            String[] tmpArr = spResult.split("\n");
            // Output of three lines or fewer is not searched.
            if (tmpArr != null && tmpArr.length > 3) {
                int len = tmpArr.length;
                for (int i = 0; i < len; i++) {
                    String tmp = tmpArr[i].trim();
                    if (tmp.startsWith("inet addr:")) {
                        int start = tmp.indexOf(":");
                        int end = tmp.indexOf("Bcast");
                        if (end > -1) {
                            return tmp.substring(start + 1, end);
                        }
                    }
                }
            }
        } else {
            return null;
        }

        return null;
    }

    /**
     * 整型IP到字符串IP转换
     */
    public static String int2ip(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * 根据本地设备IP获取对应网关地址,如：172.19.1.127，返回：172.19.1.1
     * 如果localName 不合法，则返回空串
     */
    public static String getNetGateAddress(String localName) {
        if (!NetUtils.judgeAllIpLegal(localName)) {
            return "";
        }
        String netAddress = localName.substring(0, localName.lastIndexOf("."));
        return netAddress + ".1";
    }

    /**
     * 验证ip地址是否合法
     */
    public static boolean judgeAllIpLegal(String ip) {
        if (ip == null) {
            return false;
        }
        return ipPattern.matcher(ip).matches();
    }

    public static String parsePing(String result) {
        if (result == null) {
            return "";
        }
        // Keeps the two lines after the "ping statistics" header, joined by a newline; missing
        // header or fewer lines gives "".
        int start = result.indexOf("ping statistics");
        if (start < 0) {
            return "";
        }
        String fixResult = result.substring(start);
        String[] arr = fixResult.split("\n");
        if (arr != null && arr.length > 2) {
            return arr[1] + '\n' + arr[2];
        }
        return "";
    }

    /**
     * 当前网络是否是WIFI
     */
    public static boolean isWifi(Context context) {
        // Only the active network counts, so a connected Wi-Fi that is not the active network
        // yields false.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        boolean result = (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        return result;
    }

    /**
     * Reports whether the Wi-Fi radio is switched on, not whether a connection exists.
     */
    public static boolean isWifiEnabled() {
        WifiManager wifiManager = (WifiManager) MApplication.mContext.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

}
