/*
 * Names the modules used to tell workflows apart, each printing its lowercase key through
 * toString.
 */
package com.dorsazo.autodebug.bean.javaenum;

/**
 * @ClassName: Module
 * @Description: 使用模块名来区分WorkFlow
 */
public enum Module {
	NET("net"),
	SYSTEM("system"),
	APPLOGIC("applogic"),
	STABLE("stable");

	private String type;
	private Module(String type){
		this.type = type;
	}

	@Override
	public String toString(){
		return type;
	}
}
