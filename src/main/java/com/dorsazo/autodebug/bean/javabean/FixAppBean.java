package com.dorsazo.autodebug.bean.javabean;

/**
 * Progress of fixing an app: action is "download", "start_install" or "tips".
 */
public class FixAppBean {
    public String action;
    public String tips;
}
