/*
 * Holds three environment configurations as JSON text, each paired with a short key constant.
 * Every text has a nodes array and a supported_devices array. Each node gives a Chinese name, an
 * English name and a base_url list of one or two hosts. The supported_devices array holds one
 * device entry. The three texts are identical except for their first node. The shared nodes gray,
 * sandbox, all_in_one, usa and local, and the device block, therefore have to be edited in all
 * three to stay in step. Nothing here parses or selects the texts.
 */
package com.dorsazo.autodebug.util;

public class EnvironmentUtil {
    /**
     * Keys for the three configurations below. QDM and TCL equal the name_en of the first node in
     * QDM_ENV and TCL_ENV. PUB is "pub", while the first node of PUB_ENV is named "public", so
     * this key and that node name are not the same string.
     */
    public static final String QDM = "qdm";
    public static final String PUB = "pub";
    public static final String TCL = "tcl";

    /**
     * Configuration whose first node is the public one, with a single host. It is followed by
     * gray, sandbox, all_in_one, usa and local in that order; gray and usa each carry two base_url
     * entries. supported_devices holds one normal_device entry with did_obtain_method wlanMac,
     * support_rotate false and a fixed hardware_type. The did_obtain_method and hardware_type
     * lines end with # notes after the value. These notes fall outside JSON syntax, so whatever
     * reads this text has to accept or strip them; the same notes appear in the other two
     * configurations.
     */
    public static final String PUB_ENV = "{\n" +
            "  \"nodes\": [\n" +
            "     {\n" +
            "          \"name_cn\": \"公网环境\",\n" +
            "          \"name_en\": \"public\",\n" +
            "          \"base_url\": [\n" +
            "            \"http://dslookup.vendor.example\"\n" +
            "          ]\n" +
            "     },\n" +
            "    {\n" +
            "      \"name_cn\": \"灰度环境\",\n" +
            "       \"name_en\": \"gray\",\n" +
            "       \"base_url\": [\n" +
            "           \"http://graylookup.vendor.example\",\n" +
            "            \"http://203.0.113.10:20060\"\n" +
            "       ]\n" +
            "    },\n" +
            "     {\n" +
            "        \"name_cn\": \"sandbox\",\n" +
            "        \"name_en\": \"sandbox\",\n" +
            "        \"base_url\": [\n" +
            "          \"http://sandbox-lookup.vendor.example\"\n" +
            "        ]\n" +
            "     },\n" +
            "     {\n" +
            "      \"name_cn\": \"all_in_one\",\n" +
            "      \"name_en\": \"all_in_one\",\n" +
            "      \"base_url\": [\n" +
            "        \"http://192.168.10.80:20060\"\n" +
            "      ]\n" +
            "     },\n" +
            "\n" +
            "    {\n" +
            "      \"name_cn\": \"usa\",\n" +
            "      \"name_en\": \"usa\",\n" +
            "      \"base_url\": [\n" +
            "        \"http://lookup.partner.example\",\n" +
            "        \"http://203.0.113.20:10088\"\n" +
            "      ]\n" +
            "    },\n" +
            "\n" +
            "   {\n" +
            "      \"name_cn\": \"local\",\n" +
            "      \"name_en\": \"local\",\n" +
            "      \"base_url\": [\n" +
            "        \"http://192.168.10.91:20060\"\n" +
            "      ]\n" +
            "    }\n" +
            "  ],\n" +
            "  \"supported_devices\": [\n" +
            "    {\n" +
            "      \"device_model\": \"normal_device\",\n" +
            "      \"did_obtain_method\": \"wlanMac\",  #wlanMac 白盒子 小米盒子  ethMac:有线网卡mac地址 黑盒子(cubeiboard,)树莓派,康佳,创维\n" +
            "      \"support_rotate\": false,\n" +
            "      \"hardware_type\": \"dorsazo-eld3288-c\"   #skyworth  konka  xiaomi  D5 k200 write_box CX-X8  DracoAW80\n" +
            "    }\n" +
            "  ]\n" +
            "}";

    /**
     * Same layout as PUB_ENV, with only the first node replaced by the qdm node, whose single host
     * carries an explicit port. Every later node and the supported_devices block match PUB_ENV
     * character for character. A change to any of those shared parts must be repeated here and in
     * TCL_ENV.
     */
    public static final String QDM_ENV = "{\n" +
            "  \"nodes\": [\n" +
            "     {\n" +
            "          \"name_cn\": \"QDM\",\n" +
            "          \"name_en\": \"qdm\",\n" +
            "          \"base_url\": [\n" +
            "            \"http://qdm-lookup.vendor.example:20060\"\n" +
            "          ]\n" +
            "     },\n" +
            "    {\n" +
            "      \"name_cn\": \"灰度环境\",\n" +
            "       \"name_en\": \"gray\",\n" +
            "       \"base_url\": [\n" +
            "           \"http://graylookup.vendor.example\",\n" +
            "            \"http://203.0.113.10:20060\"\n" +
            "       ]\n" +
            "    },\n" +
            "     {\n" +
            "        \"name_cn\": \"sandbox\",\n" +
            "        \"name_en\": \"sandbox\",\n" +
            "        \"base_url\": [\n" +
            "          \"http://sandbox-lookup.vendor.example\"\n" +
            "        ]\n" +
            "     },\n" +
            "     {\n" +
            "      \"name_cn\": \"all_in_one\",\n" +
            "      \"name_en\": \"all_in_one\",\n" +
            "      \"base_url\": [\n" +
            "        \"http://192.168.10.80:20060\"\n" +
            "      ]\n" +
            "     },\n" +
            "\n" +
            "    {\n" +
            "      \"name_cn\": \"usa\",\n" +
            "      \"name_en\": \"usa\",\n" +
            "      \"base_url\": [\n" +
            "        \"http://lookup.partner.example\",\n" +
            "        \"http://203.0.113.20:10088\"\n" +
            "      ]\n" +
            "    },\n" +
            "\n" +
            "   {\n" +
            "      \"name_cn\": \"local\",\n" +
            "      \"name_en\": \"local\",\n" +
            "      \"base_url\": [\n" +
            "        \"http://192.168.10.91:20060\"\n" +
            "      ]\n" +
            "    }\n" +
            "  ],\n" +
            "  \"supported_devices\": [\n" +
            "    {\n" +
            "      \"device_model\": \"normal_device\",\n" +
            "      \"did_obtain_method\": \"wlanMac\",  #wlanMac 白盒子 小米盒子  ethMac:有线网卡mac地址 黑盒子(cubeiboard,)树莓派,康佳,创维\n" +
            "      \"support_rotate\": false,\n" +
            "      \"hardware_type\": \"dorsazo-eld3288-c\"   #skyworth  konka  xiaomi  D5 k200 write_box CX-X8  DracoAW80\n" +
            "    }\n" +
            "  ]\n" +
            "}";

    /**
     * Same layout again, with the tcl node first. Apart from that node, the text matches PUB_ENV
     * and QDM_ENV exactly, including the # notes in supported_devices. Nodes with two base_url
     * entries list a host name first and a numeric-address form second.
     */
    public static final String TCL_ENV = "{\n" +
            "  \"nodes\": [\n" +
            "     {\n" +
            "          \"name_cn\": \"TCL\",\n" +
            "          \"name_en\": \"tcl\",\n" +
            "          \"base_url\": [\n" +
            "            \"http://tcl-lookup.vendor.example:20060\"\n" +
            "          ]\n" +
            "     },\n" +
            "    {\n" +
            "      \"name_cn\": \"灰度环境\",\n" +
            "       \"name_en\": \"gray\",\n" +
            "       \"base_url\": [\n" +
            "           \"http://graylookup.vendor.example\",\n" +
            "            \"http://203.0.113.10:20060\"\n" +
            "       ]\n" +
            "    },\n" +
            "     {\n" +
            "        \"name_cn\": \"sandbox\",\n" +
            "        \"name_en\": \"sandbox\",\n" +
            "        \"base_url\": [\n" +
            "          \"http://sandbox-lookup.vendor.example\"\n" +
            "        ]\n" +
            "     },\n" +
            "     {\n" +
            "      \"name_cn\": \"all_in_one\",\n" +
            "      \"name_en\": \"all_in_one\",\n" +
            "      \"base_url\": [\n" +
            "        \"http://192.168.10.80:20060\"\n" +
            "      ]\n" +
            "     },\n" +
            "\n" +
            "    {\n" +
            "      \"name_cn\": \"usa\",\n" +
            "      \"name_en\": \"usa\",\n" +
            "      \"base_url\": [\n" +
            "        \"http://lookup.partner.example\",\n" +
            "        \"http://203.0.113.20:10088\"\n" +
            "      ]\n" +
            "    },\n" +
            "\n" +
            "   {\n" +
            "      \"name_cn\": \"local\",\n" +
            "      \"name_en\": \"local\",\n" +
            "      \"base_url\": [\n" +
            "        \"http://192.168.10.91:20060\"\n" +
            "      ]\n" +
            "    }\n" +
            "  ],\n" +
            "  \"supported_devices\": [\n" +
            "    {\n" +
            "      \"device_model\": \"normal_device\",\n" +
            "      \"did_obtain_method\": \"wlanMac\",  #wlanMac 白盒子 小米盒子  ethMac:有线网卡mac地址 黑盒子(cubeiboard,)树莓派,康佳,创维\n" +
            "      \"support_rotate\": false,\n" +
            "      \"hardware_type\": \"dorsazo-eld3288-c\"   #skyworth  konka  xiaomi  D5 k200 write_box CX-X8  DracoAW80\n" +
            "    }\n" +
            "  ]\n" +
            "}";

}
