/*
 * Turns server JSON replies into beans. One reads the first element of a data array into a
 * ScreenInfo. The other reads an upgrade list shaped as {"rst":"ok","data":[[item, item, ...]]}.
 * Missing structure mostly yields null, while optX reads fill absent scalar fields with 0 or empty
 * strings.
 */
package com.dorsazo.autodebug.util;

import android.text.TextUtils;

import com.dorsazo.autodebug.bean.javabean.ScreenInfo;
import com.dorsazo.autodebug.bean.javabean.SysApkUptVersionBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseUtils {

    public static ScreenInfo parseResult(JSONObject jsonObject) throws Throwable {
        if (jsonObject == null) {
            return null;
        }
        ScreenInfo screenInfo = new ScreenInfo();
        JSONArray dataArray = jsonObject.optJSONArray("data");
        // Only data[0] is read; a missing data array, an empty one or a non-object first element
        // returns null. Example: {"data":[{"screen_id":5,"deploy_info":{"call_number":1}}]} gives
        // screenId 5, call_number true and call_service false.
        JSONObject data = dataArray == null ? null : dataArray.optJSONObject(0);
        if (data == null) {
            return null;
        }
        screenInfo.setScreenId(data.optInt("screen_id"));
        screenInfo.setDeviceId(data.optString("device_did"));
        JSONObject deployInfo = data.optJSONObject("deploy_info");
        if (deployInfo != null) {
            int call_number = deployInfo.optInt("call_number", 0);
            screenInfo.setCall_number(call_number == 1);
            int call_service = deployInfo.optInt("call_service", 0);
            screenInfo.setCall_service(call_service == 1);
        }

        return screenInfo;
    }

    public static ArrayList<SysApkUptVersionBean> parseCheckSysapkUptversionResult(JSONObject obj) throws Throwable {
        if (obj == null) {
            return null;
        }
        ArrayList<SysApkUptVersionBean> list = null;
        String result = obj.optString("rst");
        // Any rst other than "ok" returns null. A missing data array also returns null, even
        // though the list already exists. A missing or empty inner array data[0] returns an empty
        // list instead.
        if (TextUtils.equals(result, "ok")) {
            list = new ArrayList<>();
            JSONArray jsonArray = obj.optJSONArray("data");
            if (jsonArray == null) {
                return null;
            }
            JSONArray objArr = jsonArray.optJSONArray(0);
            if (objArr == null || objArr.length() <= 0) {
                return list;
            }

            for (int i = 0; i < objArr.length(); i++) {
                SysApkUptVersionBean bean = new SysApkUptVersionBean();
                // getJSONObject throws JSONException if an item is not an object; the exception
                // escapes through the throws clause and the partial list is discarded.
                JSONObject itemObj = objArr.getJSONObject(i);
                bean.setVersion(itemObj.optString("version"));
                bean.setC_version(itemObj.optString("c_version"));
                bean.setLength(itemObj.optLong("length"));
                bean.setMd5(itemObj.optString("md5"));
                bean.setPkg(itemObj.optString("pkg"));
                bean.setUrl(itemObj.optString("url"));
                list.add(bean);
            }
        }
        return list;
    }

}
