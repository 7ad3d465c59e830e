/*
 * Keeps per-file download metadata as JSON strings in a private SharedPreferences file named
 * download, one entry per caller-chosen key. Each write method reads the stored JSON for its key,
 * sets one field (lastModify or all_size) and writes the whole object back, so fields written
 * earlier for that key are kept. getDownFileInfo reads the object back. One instance is created
 * lazily and shared.
 */
package com.dorsazo.autodebug.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorsazo.autodebug.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheManager {
    /**
     * Zero-length array used only as a monitor; it guards each read and each commit of
     * sharedPreferences.
     */
    byte[] lock = new byte[0];
    public static final String KEY_LAST_MODIFY = "lastModify";
    public static final String KEY_ALL_SIZE = "all_size";
    public static final String KEY_MD5 = "md5";
    private Context mContext;
    private static CacheManager mCacheManager;
    private SharedPreferences sharedPreferences;

    /**
     * The first caller must pass a non-null context or a NullPointerException is thrown; later
     * calls ignore the argument and return the existing instance.
     */
    public static CacheManager getInstance(Context context){
        synchronized (CacheManager.class) {
            if (mCacheManager == null) {
                if (context == null)
                    throw new NullPointerException("context is null");
                mCacheManager = new CacheManager(context);
            }
        }
        return mCacheManager;
    }

    private CacheManager(Context context) {
        // The application context is kept so that the shared instance does not hold onto a
        // shorter-lived context passed in by the caller.
        mContext = context.getApplicationContext();
        initProperties();
    }

    private void initProperties(){
        sharedPreferences = mContext.getSharedPreferences("download", Context.MODE_PRIVATE);
    }

    public JSONObject getDownFileInfo(String key){
        if(key == null)return null;
        String infoString;
        synchronized (lock){
            infoString = sharedPreferences.getString(key, null);
        }
        // A missing key and a stored empty string both return null.
        if(TextUtils.isEmpty(infoString)){
            return null;
        }
        return JsonUtil.convertStrToJSON(infoString);
    }

    private void write(String name, String value) throws Exception{
        if(name==null || TextUtils.isEmpty(name)) throw new Exception("key is null");
        if(value==null || TextUtils.isEmpty(value)) throw new Exception("value is null");
        synchronized (lock) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(name, value);
            editor.commit();
        }
    }

    public void writeLastModify(String key, long lastModify){
        if(TextUtils.isEmpty(key)) return;
        String str;
        synchronized (lock) {
            str = sharedPreferences.getString(key, "");
        }
        JSONObject json = JsonUtil.convertStrToJSON(str);
        // The read uses an empty default, so a key with nothing stored yet starts from a fresh
        // object when convertStrToJSON returns null.
        if(json == null) json = new JSONObject();
        try {
            // For example, a stored {"all_size":100} becomes {"all_size":100,"lastModify":N} after
            // this put.
            json.put(KEY_LAST_MODIFY, lastModify);
            write(key, json.toString());
        } catch (JSONException e){}
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeAllSize(String key, long size){
        if(TextUtils.isEmpty(key)) return;
        String str;
        synchronized (lock) {
            str = sharedPreferences.getString(key, "");
        }
        JSONObject json = JsonUtil.convertStrToJSON(str);
        if(json == null) json = new JSONObject();
        try {
            json.put(KEY_ALL_SIZE, size);
            write(key, json.toString());
        } catch (JSONException e){}
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        // Only the context reference is cleared; the preferences handle and the static instance
        // remain.
        mContext = null;
    }
}
