/*
 * Reads system properties in-process through the hidden SystemProperties API, and writes or
 * remotely reads them through a remote module. The static getters and the change-callback registry
 * never use the remote module. set, getFromSystem and setIfNeed go through the inherited mModule
 * proxy. Change callbacks sit in one static list that a single Runnable fans out to; that Runnable
 * is registered with SystemProperties on the first addChangeCallback. Unlike the other client
 * modules in these files, the constructor registers the instance with MagicShellClient.
 */
package ashy.earl.magicshell.clientapi;

import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemProperties;

import ashy.earl.common.util.Util;
import ashy.earl.magicshell.module.ISystemPropertiesModule;

import java.util.ArrayList;

/**
 * system properties module. can no system permission access system property
 */
public class SystemPropertiesModule extends ClientModule<ISystemPropertiesModule> {
    /**
     * The name limit is enforced only below Android O; PROP_VALUE_MAX applies on every version.
     */
    public static final int PROP_NAME_MAX = 31;

    public static final int PROP_VALUE_MAX = 91;

    /**
     * Guarded by its own monitor, which also guards sCallbackAdded.
     */
    private static final ArrayList<Runnable> sChangeCallbacks = new ArrayList<Runnable>();
    private static Runnable sChangeRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (sChangeCallbacks) {
                if (sChangeCallbacks.size() == 0) {
                    return;
                }
                // Iterates a copy, so a callback that adds or removes callbacks on this thread
                // (the monitor is reentrant) doesn't disturb the loop. Callbacks run while the
                // lock is held, so other threads calling add or remove wait until every callback
                // returns.
                ArrayList<Runnable> localCallbacks = new ArrayList<Runnable>(sChangeCallbacks);
                for (int i = 0; i < localCallbacks.size(); i++) {
                    localCallbacks.get(i).run();
                }
            }
        }
    };

    /**
     * Set once under the sChangeCallbacks lock and never reset, since removeChangeCallback doesn't
     * unregister the shared runnable.
     */
    private static boolean sCallbackAdded;

    private static volatile SystemPropertiesModule sSelf;

    private SystemPropertiesModule() {
        super("system-properties", false);
        MagicShellClient.get().registerModule(this);
    }

    public static SystemPropertiesModule get() {
        if (sSelf != null) {
            return sSelf;
        }
        synchronized (SystemPropertiesModule.class) {
            if (sSelf == null) {
                sSelf = new SystemPropertiesModule();
            }
        }
        return sSelf;
    }

    @Override
    protected ISystemPropertiesModule asInterfaceLocked(IBinder binder) {
        return ISystemPropertiesModule.Stub.asInterface(binder);
    }

    /**
     * get a system property value.
     */
    public static String get(String key) {
        return SystemProperties.get(key);
    }

    /**
     * get a system property value.
     */
    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    /**
     * get a system property value.
     */
    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    /**
     * get a system property value.
     */
    public static long getLong(String key, long def) {
        return SystemProperties.getLong(key, def);
    }

    /**
     * get a system property value.
     */
    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

    /**
     * set system property value.
     */
    public boolean set(String key, String val) {
        // Example: a 40-character key throws on API 25 but is accepted on API 26 and later. A
        // 92-character value always throws, while a null value passes both checks. Both limits are
        // checked before the module, so they throw even when the module is unavailable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && key.length() > PROP_NAME_MAX) {
            throw new IllegalArgumentException("key.length > " + PROP_NAME_MAX);
        }

        if (val != null && val.length() > PROP_VALUE_MAX) {
            throw new IllegalArgumentException("val.length > " + PROP_VALUE_MAX);
        }

        ISystemPropertiesModule module = mModule;
        if (module == null) {
            logError("set", "service not available!", null);
            return false;
        }

        try {
            return module.set(key, val);
        } catch (RemoteException e) {
            logError("set", null, e);
        }
        return false;
    }

    /**
     * get system property value by magic shell.<br>
     *
     * @return if failed, return val;
     */
    public String getFromSystem(String key, String val) {
        // The same length checks as set. Here val is also the default value, so it must fit
        // PROP_VALUE_MAX.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && key.length() > PROP_NAME_MAX) {
            throw new IllegalArgumentException("key.length > " + PROP_NAME_MAX);
        }

        if (val != null && val.length() > PROP_VALUE_MAX) {
            throw new IllegalArgumentException("val.length > " + PROP_VALUE_MAX);
        }

        ISystemPropertiesModule module = mModule;
        if (module == null) {
            logError("get", "service not available!", null);
            return val;
        }

        // The module check comes before the version gate of 152. Every failure path returns val
        // unchanged.
        if (!checkModuleVersion("get", 152)) {
            return val;
        }

        try {
            return module.get(key, val);
        } catch (RemoteException e) {
            logError("get", null, e);
        }
        return val;
    }

    /**
     * set system property value when need.
     */
    public boolean setIfNeed(String key, String val) {
        // Compares against the value this process sees locally. When the values match, it returns
        // true with no remote call and no write.
        if (Util.equals(SystemProperties.get(key, null), val)) {
            return true;
        }
        return set(key, val);
    }

    /**
     * add callback when system properties changed.
     */
    public static void addChangeCallback(Runnable callback) {
        synchronized (sChangeCallbacks) {
            // The shared runnable is registered only on the first add; later adds just append. The
            // same callback added twice runs twice, and each remove call drops only one
            // occurrence.
            if (!sCallbackAdded) {
                SystemProperties.addChangeCallback(sChangeRunnable);
                sCallbackAdded = true;
            }
            sChangeCallbacks.add(callback);
        }
    }

    /**
     * remove callback.
     */
    public static void removeChangeCallback(Runnable callback) {
        synchronized (sChangeCallbacks) {
            // The shared runnable stays registered with SystemProperties; with an empty list it
            // returns at once.
            sChangeCallbacks.remove(callback);
        }
    }
}
