/*
 * Keeps the latest lookup response in a lazily created singleton. setLookupStr parses the JSON
 * text and turns every non-empty array under its "data" object into a tag holding node beans.
 * Later callers read those nodes back by tag name, or pull the extra URL pair from the same parsed
 * object. The environment string is a separate value: it defaults to Env.Pub and can be replaced
 * with any non-empty value. The raw string, the tag list and the environment are accessed under
 * the private lock array, while the parsed JSON object is set and read without it.
 */
package com.dorsazo.autodebug.common;

import android.text.TextUtils;

import com.dorsazo.autodebug.bean.javabean.LookUpNodeBean;
import com.dorsazo.autodebug.bean.javaenum.Env;
import com.dorsazo.autodebug.util.JsonUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @brief</br> lookup返回的节点信息管理类
 */
public class LookupManager
{
    /**
     * Double-checked locking needs volatile so that another thread never sees a non-null reference
     * to a partly constructed instance.
     */
    private static volatile LookupManager SELF = null;

    private String lookupStr;
    private JSONObject lookupJsonObj;
    private String envEn = Env.Pub.toString(); // 默认是正式环境
    /**
     * Rebuilt on each parse that reaches the "data" object; each entry pairs a tag name with its
     * node list, in the order the JSONObject key iterator returns.
     */
    private ArrayList<LookUpNodeBean.LookUpTag> lookupTags;

    /**
     * A zero-length array used only as the monitor for the synchronized blocks below.
     */
    private final byte[] lock = new byte[0];

    private LookupManager()
    {
        lookupTags = new ArrayList<>();
    }

    public static LookupManager getInstance()
    {
        if (SELF != null)
        {
            return SELF;
        }
        synchronized (LookupManager.class)
        {
            if (SELF == null)
            {
                SELF = new LookupManager();
            }
        }
        return SELF;
    }

    /**
     * 保存lookup返回数据
     * 
     * @param lookupStr
     */
    public void setLookupStr(String lookupStr)
    {
        // Null or empty input is ignored entirely, so the previous string, JSON object and tags
        // stay in place.
        if (TextUtils.isEmpty(lookupStr))
        {
            return;
        }

        synchronized (lock)
        {
            this.lookupStr = lookupStr;
        }
        // 解析
        JSONObject jsonObject = JsonUtil.convertStrToJSON(lookupStr);

        // If conversion yields null, lookupStr has already been replaced but lookupJsonObj and the
        // tags still describe the previous response.
        if (jsonObject == null)
        {
            return;
        }
        // Stored before the "data" check, so getExtraUrls reads this object even when no tags get
        // rebuilt.
        lookupJsonObj = jsonObject;
        JSONObject dataJSONObject = JsonUtil.getJsonObj(jsonObject, "data");
        if (dataJSONObject == null)
        {
            return;
        }

        Iterator<String> it = dataJSONObject.keys();
        if (it == null)
        {
            return;
        }
        String tagName = "";

        // 节点Lookup解析
        JSONArray lookupNodeJsonArray = null;

        // 清空lookupTags
        clearLookupTags();
        // The old tags were cleared just above, so a data object with no usable arrays leaves the
        // list empty rather than stale.
        while (it.hasNext())
        {
            tagName = it.next();

            // Any key whose value comes back as a non-empty array becomes a tag, including
            // extra_urls if the server sends it under data; keys yielding null or an empty array
            // are skipped.
            lookupNodeJsonArray = JsonUtil.getJsonArray(dataJSONObject, tagName);
            if (lookupNodeJsonArray == null || lookupNodeJsonArray.length() < 1)
            { // 长度至少是1
                continue;
            }
            LookUpNodeBean.LookUpTag lookUpTag = new LookUpNodeBean.LookUpTag();
            lookUpTag.tagName = tagName;
            ArrayList<LookUpNodeBean> lookupNodes = new ArrayList<>();

            for (int i = 0; i < lookupNodeJsonArray.length(); i++)
            {

                // Entries for which getJsonObj yields null are dropped, so a tag can hold fewer
                // nodes than its array length, even none, and is still added.
                JSONObject nodeJsonObj = JsonUtil.getJsonObj(lookupNodeJsonArray, i);
                if (nodeJsonObj == null)
                {
                    continue;
                }

                String nodeId = JsonUtil.getJsonStr(nodeJsonObj, "node_id");
                String IP = JsonUtil.getJsonStr(nodeJsonObj, "ip_addr");
                String baseUrl = JsonUtil.getJsonStr(nodeJsonObj, "base_url");
                LookUpNodeBean lookUpNodeBean = new LookUpNodeBean();
                lookUpNodeBean.node_id = nodeId;
                lookUpNodeBean.ip_addr = IP;
                lookUpNodeBean.base_url = baseUrl;
                // Only the tag named exactly "CS" fills c_domain, c_host and c_port; for other
                // tags those bean fields keep LookUpNodeBean's defaults.
                if ("CS".equals(tagName))
                {
                    String cDomain = JsonUtil.getJsonStr(nodeJsonObj, "c_domain");
                    String cHost = JsonUtil.getJsonStr(nodeJsonObj, "c_host");
                    int cPort = JsonUtil.getJsonInt(nodeJsonObj, "c_port");
                    lookUpNodeBean.c_domain = cDomain;
                    lookUpNodeBean.c_host = cHost;
                    lookUpNodeBean.c_port = cPort;
                }
                lookupNodes.add(lookUpNodeBean);
            }
            lookUpTag.lookupNodes = lookupNodes;

            setLookupTags(lookUpTag);
        }
    }

    /**
     * Builds a fresh bean from the first element of data.extra_urls in the last parsed response;
     * urlLists holds STATICS_URL then VIDEO_STATICS_URL, each an empty string when missing, as
     * optString returns. Returns null before any parse, when the array is absent or empty, or when
     * its first element is not an object.
     */
    public LookUpNodeBean getExtraUrls()
    {
        if (lookupJsonObj == null)
        {
            return null;
        }
        JSONObject dataObj = JsonUtil.getJsonObj(lookupJsonObj, "data");
        JSONArray array = JsonUtil.getJsonArray(dataObj, "extra_urls");
        LookUpNodeBean lookUpNodeBean = null;
        if (array != null && array.length() > 0)
        {
            JSONObject extraObj = array.optJSONObject(0);
            if (extraObj == null)
            {
                return null;
            }
            lookUpNodeBean = new LookUpNodeBean();
            ArrayList<String> urlList = new ArrayList<>();
            urlList.add(extraObj.optString("STATICS_URL"));
            urlList.add(extraObj.optString("VIDEO_STATICS_URL"));
            lookUpNodeBean.urlLists = urlList;
        }
        return lookUpNodeBean;
    }

    /**
     * Returns the live list, not a copy, so its contents are touched only inside synchronized
     * (lock), as the helpers below do.
     */
    private ArrayList<LookUpNodeBean.LookUpTag> getLookupTags()
    {
        synchronized (lock)
        {
            return lookupTags;
        }
    }

    /**
     * 释放lookupTags
     */
    private void clearLookupTags()
    {
        ArrayList<LookUpNodeBean.LookUpTag> lookUpTags = getLookupTags();

        if (lookUpTags != null)
        {

            synchronized (lock)
            {
                lookUpTags.clear();
            }

        }

    }

    // 设置lookupTags
    private void setLookupTags(LookUpNodeBean.LookUpTag lookupTag)
    {
        if (lookupTag == null)
        {
            return;
        }

        ArrayList<LookUpNodeBean.LookUpTag> lookUpTags = getLookupTags();

        synchronized (lock)
        {
            lookUpTags.add(lookupTag);
        }
    }

    /**
     * 根据tagName得到节点
     * 
     * @param tagName
     * @return
     */
    public ArrayList<LookUpNodeBean> getLookupNodesByTagName(String tagName)
    {
        // Returns the shared node list of the first tag whose name equals tagName exactly, or null
        // for an empty name, no tags, or no match.
        if (TextUtils.isEmpty(tagName))
        {
            return null;
        }

        ArrayList<LookUpNodeBean.LookUpTag> tempLookupTags = getLookupTags();

        if (tempLookupTags == null || tempLookupTags.isEmpty())
        {
            return null;
        }

        synchronized (lock)
        {
            for (LookUpNodeBean.LookUpTag lookupTag : tempLookupTags)
            {
                if (tagName.equals(lookupTag.tagName))
                {
                    return lookupTag.lookupNodes;
                }

            }
        }

        return null;
    }

    public void setEnvEn(String envEn)
    {
        // Null or empty values are ignored, so once set the environment can be changed but never
        // cleared back to the default.
        if (TextUtils.isEmpty(envEn))
        {
            return;
        }

        synchronized (lock)
        {
            this.envEn = envEn;
        }

    }

    public String getEnvEn()
    {
        String envEnTemp = Env.Pub.toString(); // 默认是正式环境
        synchronized (lock)
        {
            envEnTemp = envEn;
        }
        return envEnTemp;

    }

}
