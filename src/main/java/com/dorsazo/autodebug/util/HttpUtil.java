/*
 * Checks URLs, builds GET query strings and probes reachability with static helpers. validUrl
 * gates both query building and probing, so a rejected URL yields null or false with no further
 * work. Only accessUrl touches the network, through the shared HttpClient instance. It treats any
 * status other than 200, any exception and a null response as unreachable.
 */
package com.dorsazo.autodebug.util;

import android.util.Log;

import com.dorsazo.autodebug.bean.javabean.MResponse;
import com.dorsazo.autodebug.common.HttpClient;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpUtil {
    public static boolean validUrl(String url){
        if(url==null || "".equals(url.trim()) || !(url.startsWith("http://") || url.startsWith("https://")) || url.length()<=8){
            return false;
        }
        return true;
    }

    public static String convertGetParam(String url, Map<String, Object> paramMap){
        if(!validUrl(url)){
            return null;
        }
        if(paramMap==null || paramMap.isEmpty()){
            return url;
        }

        // fst picks the separator before the first new parameter. With no '?' it is '?'. With a
        // '?' followed later by '=', as in …/p?n=v, it is '&', so {a:"1"} gives …/p?n=v&a=1. A '?'
        // with no '=' after it still gets '?'.
        int index = url.indexOf("?");
        // fst: the first appended parameter starts with "?" instead of "&"
        boolean fst = true;
        if(index<=0 ){
            fst = true;
        }else{
            int len = url.length();
            int eqIndex = url.lastIndexOf("=");
            if(eqIndex<=0 || eqIndex<=index || eqIndex>=len){
                fst = true;
            }else{ //url:http://localhost:80/index?name=value
                fst = false;
            }
        }

        Set<String> keySet = paramMap.keySet();
        if(keySet==null || keySet.isEmpty()){
            return url;
        }
        Iterator<String> iterable = keySet.iterator();

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        if (iterable!=null && iterable.hasNext()) {

            while (iterable.hasNext()) {
                String key = iterable.next();
                if(key==null || "".equals(key.trim())){
                    continue;
                }
                if(first){
                    if(fst){
                        sb.append("?");
                    }else{
                        sb.append("&");
                    }
                    first = false;
                }else{
                    sb.append("&");
                }

                // Values are cast to String, so a non-String value such as an Integer throws
                // ClassCastException. Keys and values are appended as given.
                String value = (String)paramMap.get(key);
                sb.append(key).append("=").append(value);
            }
        }
        if(sb.length()>0){
            url = url + sb.toString();
        }
        return url;
    }

    public static String convertByteToString(byte[] bytes){
        String str = null;
        try {
            // Returns null when decoding throws, for example on null bytes; malformed UTF-8 is
            // replaced rather than thrown.
            str = new String(bytes, "UTF-8");
        } catch (Exception e) {

        }
        return str;
    }

    public static boolean accessUrl(String url){
        if(!validUrl(url)){
            return false;
        }
        MResponse response = null;
        try {
            response = HttpClient.getInstance().doGet(url, null, null);
            Log.d("lk","[HttpUtils] [accessUrl] response:" + response);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if(response==null){
            return false;
        }
        Log.d("lk","[HttpUtils] [accessUrl] response:" + response.strResponse + "  status:" + response.status);
        if(response.status==200){
            return true;
        }
        return false;
    }

}
