/*
 * Device and system helpers. They read and write Android system properties by reflection on
 * android.os.SystemProperties, identify the hardware model from the ro.product.model property or
 * from Build.MODEL, compare dotted version strings, pull a decimal number out of text, and parse a
 * ScreenClient's screen JSON into a ScreenInfo. Most model checks go through getModel, which reads
 * the property with an empty default, so if reflection fails they see an empty string and return
 * false.
 */
package com.dorsazo.autodebug.util;

import android.os.Build;
import android.text.TextUtils;

import ashy.earl.magicshell.clientapi.SystemPropertiesModule;

import com.dorsazo.autodebug.bean.javabean.ScreenInfo;
import com.dorsazo.screen.ScreenClient;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * CommonUtils
 * Description:   公共的 工具类 比如 isDorsazoDevice 判断机型
 */
public class CommonUtils {

    public static String getModel() {
        return getProperty("ro.product.model","");
    }

    public static boolean isDorsazoDevice() {
        String model = getModel();
        // A model with the expected prefix is still rejected if it contains 3399 anywhere.
        return (model != null && model.startsWith("dorsazo") && !model.contains("3399"));
    }

    /**
     * 获取属性
     * @param key
     * @param defVal
     * @return
     */
    public static String getProperty(String key, String defVal) {
        try {

            // SystemProperties isn't in the public SDK, so it is reached by reflection; invoke
            // passes the Class object as receiver, which a static method ignores.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) (get.invoke(c, key, defVal));
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Reached after any reflection failure, such as a missing class or method.
        return defVal;
    }

    /**
     * 属性设置
     * @param key
     * @param value
     */
    public static void setProperty(String key, String value) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method set = c.getMethod("set", String.class, String.class);
            // Any failure here is only printed, so the caller gets no sign of whether the value
            // was written.
            set.invoke(c, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * compare old and newer version
     * @param newVersion
     * @param oldVersion
     */
    public static boolean compareVersion(String newVersion, String oldVersion) {
        if (TextUtils.isEmpty(newVersion) || TextUtils.isEmpty(oldVersion)) {
            return false;
        }
        // The dot is escaped because split takes a regex. Parts are compared left to right as
        // integers: "2.10" against "2.9" gives true (10 > 9). Parts where either side isn't all
        // digits are skipped, and only the shorter length is compared, so "2.0.1" against "2.0"
        // and equal versions both give false.
        String nV[] = newVersion.split("\\.");
        String oV[] = oldVersion.split("\\.");
        for (int i = 0; i < nV.length && i < oV.length; i++) {
            if (TextUtils.isDigitsOnly(nV[i]) && TextUtils.isDigitsOnly(oV[i])) {
                if (Integer.parseInt(nV[i]) > Integer.parseInt(oV[i])) {
                    return true;
                }
                if (Integer.parseInt(nV[i]) < Integer.parseInt(oV[i])) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     *
     * @param screenClient
     * @return
     */
    public static ScreenInfo getScreenInfoAndParse(ScreenClient screenClient) {
        if (screenClient == null) {
            return null;
        }
        // A null client or empty string gives null; any exception or error while parsing,
        // including one from JsonParseUtils.parseResult, is swallowed and also gives null.
        String jsonString = screenClient.getScreenStr();
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        ScreenInfo screenInfo = null;
        try {
            JSONObject object = new JSONObject(jsonString);
            screenInfo = JsonParseUtils.parseResult(object);
        } catch (Throwable t) {
        }
        return screenInfo;
    }

    /**
     * 将 V2.8 带小数的数字取出来
     * @param val
     * @return
     */
    public static float getFloadNum(String val){
        // The pattern matches a dot with optional digits on each side, so for "V2.8" the first
        // match is "2.8" and 2.8 is returned. A lone "." also matches but fails parseFloat, so the
        // loop tries the next match; "V10" has no match and returns 0.
        String regEx="\\d*[.]\\d*";
        float num = 0f;
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(val);
        // 查找字符串中是否有匹配正则表达式的字符/字符串
        while (m.find()) {
            if(!"".equals(m.group())){
                if (!TextUtils.equals(m.group(),null)&&!TextUtils.equals(m.group(),"")){
                    try {
                        num = Float.parseFloat(m.group());
                        break;
                    } catch (NumberFormatException e) {
                        // 只匹配到小数点时继续查找
                    }
                }
            }
        }
        return num;
    }


    /**
     * 是否为 hq2842 机型
     * @return
     */
    public static boolean isHq2842(){
        String model = getModel();
        // Exact match on the model property; the exact-name checks below follow the same form.
        return (model != null &&  TextUtils.equals(model, "st-hq2842-01"));
    }

    /**
     * 是否为 hq2853 机型
     * @return
     */
    public static  boolean isHq2853(){
        String model = getModel();
        return (model != null && TextUtils.equals(model, "st-hq2853-01"));
    }

    /**
     * 是否为 tx3288 8.1 机型
     * @return
     */
    public static   boolean isTx3288_8(){
        String model = getModel();
        return (model != null &&  TextUtils.equals(model, "st-tx3288-8.1-01"));
    }

    /**
     * 是否为 tx3288 机型
     * @return
     */
    public static   boolean isTx3288(){
        String model = getModel();
        return (model != null && TextUtils.equals(model, "st-tx3288-ah-00"));
    }

    /**
     * 是否为 jk3288 机型
     * @return
     */
    public static boolean isJk3288(){
        String model = getModel();
        // Prefix match, so any suffix after the board name also counts.
        return (model != null && model.startsWith("dorsazo-jk3288"));
    }

    /**
     * 是否为 ms358 机型
     * @return
     */
    public static boolean isV358Device() {
        // Unlike the property-based checks, this reads Build.MODEL directly and accepts two exact
        // names.
        return TextUtils.equals(Build.MODEL, "dorsazo-ms358-01")
                || TextUtils.equals(Build.MODEL, "dorsazo-ms358-bar-01");
    }

    /**
     * 是否为 T963 机型
     * @return
     */
    public static boolean isT963Device() {
        // Case-sensitive substring match on Build.MODEL.
        return Build.MODEL.contains("Dorsazo_T963");
    }

    /**
     * 是否为 jk3399 机型
     * @return
     */
    public static boolean isJk3399() {
        String kgStatus = getModel();
        return (kgStatus != null && (TextUtils.equals(kgStatus,"rk3399-all")
                || TextUtils.equals(kgStatus,"st-jk3399-01")));
    }

    /**
     * 是否使用默认方法（galilei 及 V560 机型）
     */
    public static boolean isUseDefaultMethod() {
        String kgStatus = getModel();
        // True for an exact galilei model or any model containing V560.
        return (kgStatus != null && (TextUtils.equals(kgStatus, "galilei") || kgStatus.contains("V560")));
    }

    /**
     * 是否需要使用框架上层获取有线网络信息
     * @return
     */
    public static boolean getEthernetInfoByApi(){
        // Read through SystemPropertiesModule rather than reflection, with false as the default
        // passed in.
        return SystemPropertiesModule.getBoolean("persist.sys.ethinfo.useapi", false);
    }
}
