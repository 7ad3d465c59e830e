/*
 * Serves the MagicShell binder interface from a name-to-binder map that the constructor fills with
 * one module per name, so getModule hands the same module object to every caller, gives null for
 * any other name, and getModuleVersion always reports 152. The power, recovery and alarm modules
 * only append to the public lists and counters or flip the awake flag, which a test reads after
 * the app acts. The settings and properties modules read and write Robolectric's tables, and the
 * package, activity and runtime modules come from helper classes. The Ethernet module keeps its
 * enabled flag, connect state and configuration in fields of the outer object. It hands out and
 * takes in configurations only as Parcel copies, and after each state change it calls every
 * registered listener in turn, going on past one whose call fails.
 */
package ashy.earl.magicshell;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;

import ashy.earl.magicshell.module.IAlarmManagerModule;
import ashy.earl.magicshell.module.IEthernetListener;
import ashy.earl.magicshell.module.IEthernetManagerModule;
import ashy.earl.magicshell.module.IPowerManagerModule;
import ashy.earl.magicshell.module.IRecoverySystemModule;
import ashy.earl.magicshell.module.IRecoverySystemProgressListener;
import ashy.earl.magicshell.module.ISettingsModule;
import ashy.earl.magicshell.module.ISystemPropertiesModule;
import ashy.earl.magicshell.module.SettingList;
import ashy.earl.magicshell.module.net.IpConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * STAND-IN for the MagicShell app (package ashy.earl.magicshell, service
 * ashy.earl.magicshell.MagicShellService), the privileged helper that runs system calls for the
 * settings app. Not the real host: under Robolectric this binder answers IMagicShellService and
 * hands out module binders that act on the emulated device (Robolectric's settings, system
 * properties and package manager, this JVM's time zone, this machine's shell). Power and recovery
 * actions are only recorded. A module name it doesn't know answers null, as an older MagicShell
 * does. Installed by com.dorsazo.host.HostGlue.
 */
public class MagicShellStandIn extends IMagicShellService.Stub {
    /** The newest module version the client checks for (SystemPropertiesModule.getFromSystem). */
    public static final int VERSION = 152;
    public static final String ETH_IFACE = "eth0";

    private final Context mContext;
    private final HashMap<String, IBinder> mModules = new HashMap<>();
    private final MagicShellPackageModules mPackages;
    private boolean mDebug;

    /** Power: the reasons of the reboots asked for ("" for none), and the shutdowns. */
    public final List<String> reboots = new ArrayList<>();
    public int shutdowns;
    public boolean awake = true;
    /** Recovery: the reasons of the wipes asked for, the packages to install. */
    public final List<String> wipes = new ArrayList<>();
    public final List<String> recoveryPackages = new ArrayList<>();
    /** Alarm: the wall-clock times set (the JVM's clock isn't changed). */
    public final List<Long> timesSet = new ArrayList<>();

    private boolean mEthEnabled = true;
    private int mEthConnectState = 2;
    private IpConfiguration mEthConfig = new IpConfiguration(IpConfiguration.IpAssignment.DHCP,
            IpConfiguration.ProxySettings.NONE, null, null);
    private final RemoteCallbackList<IEthernetListener> mEthListeners = new RemoteCallbackList<>();

    public MagicShellStandIn(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPackages = new MagicShellPackageModules(mContext);
        mModules.put("settings", new SettingsTables());
        mModules.put("system-properties", new Properties());
        mModules.put("power", new Power());
        mModules.put("recovery", new Recovery());
        mModules.put("alarm", new Alarm());
        mModules.put("ethernet", new Ethernet());
        mModules.put("package", mPackages.packageModule);
        mModules.put("activity", mPackages.activityModule);
        mModules.put("runtime", new MagicShellRuntime());
    }

    /** Packages force-stopped and packages whose data was cleared, in call order. */
    public List<String> forceStopped() {
        return mPackages.forceStopped;
    }

    public List<String> dataCleared() {
        return mPackages.dataCleared;
    }

    @Override
    public int getModuleVersion() {
        return VERSION;
    }

    @Override
    public IBinder getModule(String name) {
        return mModules.get(name);
    }

    @Override
    public void setDebug(boolean isDebug) {
        mDebug = isDebug;
    }

    @Override
    public int installModule(ModuleInfo info) {
        // no extra modules can be loaded into the stand-in
        return -1;
    }

    @Override
    public void setRootCallback(IRootCallback callback) {
    }

    @Override
    public CrashInfo getLastCrashInfo(int num) {
        return null;
    }

    /** Types as the app numbers the tables: 1 system, 2 secure, 3 global (adb_enabled). */
    private class SettingsTables extends ISettingsModule.Stub {
        @Override
        public boolean put(int userId, int type, String key, String value) {
            switch (type) {
                case 3:
                    return Settings.Global.putString(mContext.getContentResolver(), key, value);
                case 1:
                    return Settings.System.putString(mContext.getContentResolver(), key, value);
                case 2:
                    return Settings.Secure.putString(mContext.getContentResolver(), key, value);
                default:
                    return false;
            }
        }

        @Override
        public String get(int userId, int type, String key) {
            switch (type) {
                case 3:
                    return Settings.Global.getString(mContext.getContentResolver(), key);
                case 1:
                    return Settings.System.getString(mContext.getContentResolver(), key);
                case 2:
                    return Settings.Secure.getString(mContext.getContentResolver(), key);
                default:
                    return null;
            }
        }

        @Override
        public int delete(int userId, int type, String key) {
            if (get(userId, type, key) == null) return 0;
            return put(userId, type, key, null) ? 1 : 0;
        }

        @Override
        public SettingList list(int userId, int type) {
            return new SettingList();
        }
    }

    /** The device's properties are Robolectric's, so the app's own SystemProperties reads see them. */
    private static class Properties extends ISystemPropertiesModule.Stub {
        @Override
        public String get(String key, String defaultValue) {
            return SystemProperties.get(key, defaultValue);
        }

        @Override
        public boolean set(String key, String value) {
            SystemProperties.set(key, value == null ? "" : value);
            return true;
        }
    }

    private class Power extends IPowerManagerModule.Stub {
        @Override
        public synchronized boolean reboot(boolean confirm, String reason, boolean wait) {
            reboots.add(reason == null ? "" : reason);
            return true;
        }

        @Override
        public synchronized boolean shutdown(boolean confirm, boolean wait) {
            shutdowns++;
            return true;
        }

        @Override
        public boolean crash(String message) {
            return false;
        }

        @Override
        public boolean gotoSleep(long time, int reason, int flags) {
            awake = false;
            return true;
        }

        @Override
        public boolean wakeUp(long time, String reason, String details) {
            awake = true;
            return true;
        }
    }

    private class Recovery extends IRecoverySystemModule.Stub {
        @Override
        public synchronized void rebootWipeUserData(boolean shutdown, String reason) {
            wipes.add(reason == null ? "" : reason);
        }

        @Override
        public synchronized void installPackage(String path) {
            recoveryPackages.add(path);
        }

        @Override
        public synchronized void installPackage2(String path, String[] options) {
            recoveryPackages.add(path + (options == null ? "" : " " + Arrays.toString(options)));
        }

        @Override
        public boolean processPackage(String path, IRecoverySystemProgressListener listener)
                throws RemoteException {
            if (listener != null) listener.onProgress(100);
            return true;
        }

        @Override
        public synchronized boolean scheduleUpdateOnBoot(String path) {
            recoveryPackages.add(path);
            return true;
        }

        @Override
        public synchronized boolean cancelScheduledUpdate() {
            return recoveryPackages.size() > 0 && recoveryPackages.remove(recoveryPackages.size() - 1) != null;
        }
    }

    private class Alarm extends IAlarmManagerModule.Stub {
        @Override
        public synchronized boolean setTime(long millis) {
            timesSet.add(millis);
            return true;
        }

        /** As the system does: the zone becomes the default and persist.sys.timezone. */
        @Override
        public boolean setTimeZone(String zoneName) {
            if (zoneName == null || !Arrays.asList(TimeZone.getAvailableIDs()).contains(zoneName)) {
                return false;
            }
            TimeZone.setDefault(TimeZone.getTimeZone(zoneName));
            SystemProperties.set("persist.sys.timezone", zoneName);
            return true;
        }
    }

    /**
     * One interface, eth0. Its connect state is 2 (connected) while enabled, else 0; a new IP
     * configuration reconnects it (1 then 2). Listeners hear each change.
     */
    private class Ethernet extends IEthernetManagerModule.Stub {
        @Override
        public synchronized IpConfiguration getConfiguration() {
            return copy(mEthConfig, IpConfiguration.CREATOR);
        }

        @Override
        public boolean setConfiguration(IpConfiguration config) {
            if (config == null) return false;
            synchronized (this) {
                mEthConfig = copy(config, IpConfiguration.CREATOR);
            }
            if (mEthEnabled) {
                setConnectState(1);
                setConnectState(2);
            }
            return true;
        }

        @Override
        public synchronized int getEthernetConnectState() {
            return mEthConnectState;
        }

        @Override
        public synchronized boolean getEthernetEnabledState() {
            return mEthEnabled;
        }

        @Override
        public boolean setEthernetEnabled(boolean enable) {
            synchronized (this) {
                if (mEthEnabled == enable) return true;
                mEthEnabled = enable;
            }
            int n = mEthListeners.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mEthListeners.getBroadcastItem(i).onEnableChanged(ETH_IFACE, enable);
                    mEthListeners.getBroadcastItem(i).onLinkStateChanged(ETH_IFACE, enable);
                } catch (RemoteException ignore) {
                }
            }
            mEthListeners.finishBroadcast();
            setConnectState(enable ? 2 : 0);
            return true;
        }

        @Override
        public void registerListener(IEthernetListener listener, int version) {
            if (listener != null) mEthListeners.register(listener);
        }

        @Override
        public void unregisterListener(IEthernetListener listener) {
            if (listener != null) mEthListeners.unregister(listener);
        }

        private void setConnectState(int state) {
            synchronized (this) {
                mEthConnectState = state;
            }
            int n = mEthListeners.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mEthListeners.getBroadcastItem(i).onConnectStateChanged(ETH_IFACE, state);
                } catch (RemoteException ignore) {
                }
            }
            mEthListeners.finishBroadcast();
        }
    }

    /** A copy through a Parcel, as a call between processes would make. */
    static <T extends Parcelable> T copy(T value, Parcelable.Creator<T> creator) {
        if (value == null) return null;
        Parcel p = Parcel.obtain();
        try {
            value.writeToParcel(p, 0);
            p.setDataPosition(0);
            return creator.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }
}
