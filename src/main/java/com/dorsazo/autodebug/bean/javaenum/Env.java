package com.dorsazo.autodebug.bean.javaenum;

/**
 * @ClassName: Env
 * @Description: 所有的终端所在的环境
 */
public enum  Env {
	/**
	 * Public and Pub map to different strings, so each is a separate value.
	 */
	Public("public"),			//公司公共服务器
	Pub("pub"),					//公司公共服务器
	AllInOne("all_in_one"),		//公司单机版服务器
	SandBox("sandbox"),			//公司调试型服务器
	Local("local"),				//本地服务器
	GRAY("gray"),				//灰色环境
	USA("usa"),					//American gray environment
	TCL("tcl"),					//Similar to the gray scale environment
	QDM("qdm"),					//gray environment
	HDL("hdl"),					//gray environment
	WD("wd"),					//分布式机房
	WD3("wd3");					//分布式机房

	private String type;
	private Env(String type){
		this.type = type;
	}

	/**
	 * toString returns the key, e.g. all_in_one for AllInOne, while Env.valueOf still expects the
	 * constant name.
	 */
	@Override
	public String toString(){
		return type;
	}
}
