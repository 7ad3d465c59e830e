/*
 * Wraps org.json lookups so that callers get null, an empty string, zero, false or a supplied
 * default instead of a JSONException. Parsing helpers turn text into a JSONObject or JSONArray,
 * getters read a typed value by key or index, getArrayList copies an array's string elements into
 * a list, and isDidExist and isModelExist test whether a string appears in a JSONArray. The
 * methods share no state and need no call order.
 */
package com.dorsazo.autodebug.util;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 解析json字串的工具类
 */
public class JsonUtil {
    /**
     * String到json
     */
    public static JSONObject convertStrToJSON(String jsonStr) {
        JSONObject jsonObject = null;
        // TextUtils.isEmpty covers both null and "", so neither reaches the parser; malformed text
        // also ends as null through the swallowed exception.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {

        }
        return jsonObject;
    }

    /**
     * String到JSONArray
     */
    public static JSONArray convertStrToJSONArray(String jsonStr) {
        JSONArray jsonArray = null;
        try {
            // Unlike convertStrToJSON there is no empty check here; text that does not parse as a
            // JSON array leaves the result null.
            jsonArray = new JSONArray(jsonStr);
        } catch (JSONException e) {

        }
        return jsonArray;
    }

    /**
     * 根据key获取JSONArray
     */
    public static JSONArray getJsonArray(JSONObject jsonArray, String key) {
        JSONArray stringList = null;
        // isNull is true both for a missing key and for an explicit JSON null, so both return
        // null; a present value that is not an array also yields null via the catch.
        if (jsonArray.isNull(key)) {
            return null;
        }
        try {
            stringList = jsonArray.getJSONArray(key);
        } catch (JSONException e) {
        }
        return stringList;
    }

    /**
     * 根据key 获取 字符串数据，如果没有或者出错  返回空串
     */
    public static String getJsonStr(JSONObject obj, String key) {
        String defaultStr = "";
        String result = "";
        try {
            // On any JSONException the method returns "", so a missing key and an existing empty
            // string look the same to the caller.
            result = obj.getString(key);
        } catch (JSONException e) {
            return defaultStr;
        }
        return result;
    }

    /**
     * Returns a raw list of strings; elements that getString cannot read are skipped, so the list
     * can be shorter than the array. A null array gives null, an empty array an empty list.
     */
    public static ArrayList getArrayList(JSONArray stringList) {
        if (stringList == null) {
            return null;
        }
        ArrayList mStringList = new ArrayList();
        String tmp = null;
        for (int i = 0; i < stringList.length(); i++) {
            try {
                tmp = stringList.getString(i);
                mStringList.add(tmp);
            } catch (JSONException e) {
            }
        }
        return mStringList;
    }

    /**
     * 根据key 获取 字符串数据，如果没有或者出错  返回defaultStr
     */
    public static String getJsonStr(JSONObject obj, String key, String defaultStr) {
        String result = null;
        try {
            result = obj.getString(key);
        } catch (JSONException e) {
            return defaultStr;
        }
        return result;
    }

    /**
     * 根据key 获取 int整型数据，如果没有或者出错 返回0
     */
    public static int getJsonInt(JSONObject obj, String key) {
        // 0 is returned both for a stored 0 and for a missing or non-numeric value, so callers
        // cannot tell them apart.
        int result = 0;
        try {
            result = obj.getInt(key);
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * 根据key 获取 long整型数据，如果没有或者出错 返回0
     */
    public static long getJsonLong(JSONObject obj, String key) {
        long result = 0;
        try {
            result = obj.getLong(key);
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * 根据key 获取 long整型数据，如果没有或者出错 返回defal
     */
    public static long getJsonLong(JSONObject obj, String key, long defal) {
        // The initial -1 is never returned: success returns the parsed value and failure returns
        // defal.
        long result = -1;
        try {
            result = obj.getLong(key);
        } catch (JSONException e) {
            return defal;
        }
        return result;
    }

    /**
     * 根据key 获取 boolean数据，如果没有或者出错 返回false
     */
    public static boolean getJsonBool(JSONObject obj, String key) {
        boolean result = false;
        // Missing keys and JSON null both give false here; a value the library cannot read as
        // boolean also gives false via the catch.
        if (obj.isNull(key)) {
            return false;
        }
        try {
            result = obj.getBoolean(key);
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * 根据key 获取 JSONObject数据，如果没有或者出错 返回null
     */
    public static JSONObject getJsonObj(JSONObject obj, String key) {
        JSONObject result = null;
        if (obj.isNull(key)) {
            return null;
        }
        try {
            result = obj.getJSONObject(key);
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * 根据位置信息(pos)获取JSONArray 中的 JSONObject 数据，如果没有或者出错 返回null
     */
    public static JSONObject getJsonObj(JSONArray arr, int pos) {
        JSONObject result = null;
        try {
            // A pos outside the array, or an element that is not an object, makes getJSONObject
            // throw, so the result stays null.
            result = arr.getJSONObject(pos);
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * 判断该did是否存在
     */
    public static boolean isDidExist(String did, JSONArray list) {
        boolean isExist = false;
        // A null, empty or whitespace-only did, or a null list, returns false; the comparison
        // itself uses the untrimmed did and is exact and case-sensitive.
        if (did == null || "".equals(did.trim()) || (list == null)) {
            return isExist;
        }
        String temp;
        int len = list.length();
        // Stops at the first equal element; elements that cannot be read as strings are skipped
        // rather than ending the search.
        for (int i = 0; i < len; i++) {
            try {
                temp = list.getString(i);
                if (did.equals(temp)) {
                    isExist = true;
                    break;
                }
            } catch (JSONException e) {
            }
        }
        return isExist;
    }

    /**
     * 判断当前model 是否在model list中
     */
    public static boolean isModelExist(String model, JSONArray list) {
        boolean result = false;
        // Same exact-match search as isDidExist; the extra empty-list test gives the same false
        // the loop would.
        if (model == null || "".equals(model.trim()) || (list == null) || (list.length() < 1)) {
            return result;
        }
        int len = list.length();
        for (int i = 0; i < len; i++) {
            try {
                String temp = list.getString(i);
                if (model.equals(temp)) {
                    result = true;
                    break;
                }
            } catch (JSONException e) {
            }
        }
        return result;
    }
}
