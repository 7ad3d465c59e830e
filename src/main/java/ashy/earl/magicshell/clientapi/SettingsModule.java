/*
 * Client for a remote settings module that reads, writes, deletes and lists entries in a settings
 * table chosen by an integer type. The four table operations read the inherited mModule proxy into
 * a local and pass 0 as the leading argument. They report failure as false, null or 0.
 * helperEnableAccessibility combines get and put on table type 2 to add or remove one
 * accessibility service in the colon-separated enabled list. When enabling, it also turns the
 * accessibility flag on; join rebuilds the list.
 */
package ashy.earl.magicshell.clientapi;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;

import ashy.earl.common.util.L;
import ashy.earl.magicshell.module.ISettingsModule;
import ashy.earl.magicshell.module.SettingList;

import java.util.HashMap;

/**
 * client settings module.
 */
public class SettingsModule extends ClientModule<ISettingsModule> {

    private static volatile SettingsModule sSelf;

    private SettingsModule() {
        super("settings");
    }

    /**
     * Double-checked locking on the volatile sSelf, the same as the other client modules.
     */
    public static SettingsModule get() {
        if (sSelf != null) {
            return sSelf;
        }
        synchronized (SettingsModule.class) {
            if (sSelf == null) {
                sSelf = new SettingsModule();
            }
        }
        return sSelf;
    }

    @Override
    protected ISettingsModule asInterfaceLocked(IBinder binder) {
        return ISettingsModule.Stub.asInterface(binder);
    }

    /**
     * false covers three cases: an unavailable module, a binder failure and a write the remote
     * side rejects, so callers can't tell them apart.
     */
    public boolean put(int type, String key, String value) {
        ISettingsModule module = mModule;
        if (module == null) {
            logError("put", "service not available!", null);
            return false;
        }
        try {
            return module.put(0, type, key, value);
        } catch (RemoteException e) {
            logError("put", null, e);
            return false;
        }
    }

    public String get(int type, String key) {
        ISettingsModule module = mModule;
        if (module == null) {
            logError("get", "service not available!", null);
            return null;
        }
        try {
            return module.get(0, type, key);
        } catch (RemoteException e) {
            logError("get", null, e);
            return null;
        }
    }

    /**
     * Returns 0 both when the module is unavailable and when the binder call fails.
     */
    public int delete(int type, String key) {
        ISettingsModule module = mModule;
        if (module == null) {
            logError("delete", "service not available!", null);
            return 0;
        }
        try {
            return module.delete(0, type, key);
        } catch (RemoteException e) {
            logError("delete", null, e);
            return 0;
        }
    }

    public SettingList list(int type) {
        ISettingsModule module = mModule;
        if (module == null) {
            logError("list", "service not available!", null);
            return null;
        }
        try {
            return module.list(0, type);
        } catch (RemoteException e) {
            logError("list", null, e);
            return null;
        }
    }


    /**
     * Joins the map keys with ':' and no leading separator. The order follows HashMap iteration,
     * so it may differ from the order read from the setting; keys "a/.A" and "b/.B" can give
     * either "a/.A:b/.B" or "b/.B:a/.A".
     */
    private static String join(HashMap<String, ComponentName> services) {
        StringBuilder sb = new StringBuilder();
        for (String name : services.keySet()) {
            if (sb.length() != 0) {
                sb.append(':');
            }
            sb.append(name);
        }
        return sb.toString();
    }

    public boolean helperEnableAccessibility(Context context, boolean enable,
            Class<? extends AccessibilityService> service) {
        // type 2: secure settings table
        String enableServices = get(2, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // A missing setting becomes "". "".split(":") yields one empty string, which
        // unflattenFromString rejects because it has no '/', so the set starts empty.
        if (enableServices == null) {
            enableServices = "";
        }
        if (sEnableDebug) {
            L.d("settings", "current enable accessibility services:" + enableServices);
        }
        ComponentName ser = new ComponentName(context, service);
        HashMap<String, ComponentName> serviceSet = new HashMap<String, ComponentName>();
        String[] sers = enableServices.split(":");
        boolean contain = false;
        for (String name : sers) {
            // Entries that don't parse as component names are dropped, so any rewrite below
            // removes them from the setting. Keys are stored in flattenToString form, so a short
            // entry "com.a/.A" and its long form "com.a/com.a.A" collapse into one.
            ComponentName cn = ComponentName.unflattenFromString(name);
            if (cn != null) {
                serviceSet.put(cn.flattenToString(), cn);
                if (cn.equals(ser)) {
                    contain = true;
                }
            }
        }
        if (enable) {
            if (!contain) {
                // Example: the setting is "com.a/com.a.A" and the caller enables com.b.B from
                // package com.b. The map then holds two keys and writes both joined by ':'.
                serviceSet.put(ser.flattenToString(), ser);
                final String value = join(serviceSet);
                if (!put(2, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, value)) {
                    return false;
                }
            }
            // This check runs even when the service was already listed, so a listed but
            // switched-off state also gets turned on. Only the exact string "1" counts as on.
            boolean enabled = "1".equals(get(2, Settings.Secure.ACCESSIBILITY_ENABLED));
            if (sEnableDebug) {
                L.d("settings", "accessibility services enabled:" + enabled);
            }
            if (!enabled) {
                return put(2, Settings.Secure.ACCESSIBILITY_ENABLED, "1");
            }
        } else {
            // Disabling never touches ACCESSIBILITY_ENABLED, even when the list becomes empty. An
            // unchanged list means nothing is written and the method returns true.
            if (contain) {
                serviceSet.remove(ser.flattenToString());
                final String value = join(serviceSet);
                if (!put(2, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, value)) {
                    return false;
                }
            }
        }
        return true;
    }

}
