/*
 * Process-wide wrapper around the private "wifiConfig" SharedPreferences file for storing, reading
 * and deleting strings by key. getInstance creates one shared instance lazily with double-checked
 * locking. The constructor reads App.getAppContext(), so the application context must exist before
 * first use.
 */
package com.dorsazo.leansettings.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorsazo.leansettings.App;

public class WifiConfigSharedPreUtils {

    private SharedPreferences wifiConfigSP = null;

    /**
     * volatile ensures other threads see a fully constructed instance after the unlocked null
     * check.
     */
    private static volatile WifiConfigSharedPreUtils instance;

    public static WifiConfigSharedPreUtils getInstance() {
        if (instance == null) {
            synchronized (WifiConfigSharedPreUtils.class) {
                if (instance == null) {
                    instance = new WifiConfigSharedPreUtils();
                }
            }
        }
        return instance;
    }

    public WifiConfigSharedPreUtils() {
        wifiConfigSP = App.getAppContext().getSharedPreferences("wifiConfig",
                Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // Empty keys and empty values are ignored silently, so an empty string never overwrites an
        // entry; use removeString to clear one.
        if (wifiConfigSP == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        SharedPreferences.Editor edit = wifiConfigSP.edit();
        edit.putString(key, value);
        // commit writes synchronously and blocks the calling thread; its boolean success result is
        // discarded.
        edit.commit();
    }

    public String getString(String key) {
        if (wifiConfigSP == null) {
            return null;
        }
        // Returns null when the key is absent.
        return wifiConfigSP.getString(key, null);
    }

    public void removeString(String key) {
        if (wifiConfigSP == null || TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences.Editor edit = wifiConfigSP.edit();
        edit.remove(key);
        edit.commit();
    }
}
