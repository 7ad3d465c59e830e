/*
 * Callbacks through which EthernetStaticIpDialog reports each static IP value it saves.
 */
package com.dorsazo.leansettings.ethernet;

public interface GetStaticIpInfo {
    boolean getStaticNetMask(String s);
    boolean getStaticGateway(String s);
    boolean getStaticDns1(String s);
    boolean getStaticDns2(String s);
    boolean getStaticIp(String s);
}
