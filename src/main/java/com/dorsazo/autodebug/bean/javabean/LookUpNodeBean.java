package com.dorsazo.autodebug.bean.javabean;

import java.util.ArrayList;

/**
 * A node of the lookup answer; LookUpTag groups the nodes of one tag (GC, US, CS, ...).
 */
public class LookUpNodeBean {
    public String node_id;
    public String ip_addr;
    public String base_url;
    public String c_domain;
    public String c_host;
    public int c_port;
    public ArrayList<String> urlLists;

    public static class LookUpTag {
        public String tagName;
        public ArrayList<LookUpNodeBean> lookupNodes;
    }
}
