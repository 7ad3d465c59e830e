/*
 * Maps each network interface kind to the key that toString returns, e.g. Ethernet gives ethMac.
 */
package com.dorsazo.autodebug.bean.javaenum;

/**
 * @ClassName: Did
 */
public enum Did {
	Ethernet("ethMac"),				//以太网卡
	WIFI("wlanMac");					//wifi

	private String type;
	private Did(String type){
		this.type = type;
	}

	@Override
	public String toString(){
		return type;
	}
}
