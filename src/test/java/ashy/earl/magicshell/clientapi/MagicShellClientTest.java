/*
 * Drives the client-side module wrappers (SettingsModule, SystemPropertiesModule,
 * EthernetManagerModule, ActivityManagerModule) through MagicShellClient against FakeShell, an
 * in-process IMagicShellService. connect installs the shell package, maps its service component to
 * the wrapped shell, calls installMagicShell and idles until the state is 3. tearDown releases the
 * client from get(), so the next test starts without a connection. The tests cover settings,
 * property and ethernet round trips, a shell that reports an old module version, calls made
 * without a connection, and runWhenReady.
 */
package ashy.earl.magicshell.clientapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import ashy.earl.magicshell.CrashInfo;
import ashy.earl.magicshell.IMagicShellService;
import ashy.earl.magicshell.IRootCallback;
import ashy.earl.magicshell.ModuleInfo;
import ashy.earl.magicshell.module.IEthernetListener;
import ashy.earl.magicshell.module.IEthernetManagerModule;
import ashy.earl.magicshell.module.ISettingsModule;
import ashy.earl.magicshell.module.ISystemPropertiesModule;
import ashy.earl.magicshell.module.SettingList;
import ashy.earl.magicshell.module.net.IpConfiguration;
import ashy.earl.magicshell.module.net.LinkAddressHideApi;
import ashy.earl.magicshell.module.net.StaticIpConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.HashMap;

/**
 * Module calls through MagicShellClient to a small MagicShell written here: every binder is
 * reached through a plain Binder that forwards the transaction, so each call is parceled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MagicShellClientTest {
    private final FakeShell mShell = new FakeShell();

    @After
    public void tearDown() {
        // The client from get() keeps its connection across calls, so it is released after each
        // test; this is what lets callsWhileNotConnectedAnswerNotAvailable start without a
        // connection.
        MagicShellClient.get().release();
    }

    @Test
    public void settingsPutThenGetComeBackThroughBinder() {
        connect(200);
        assertTrue(SettingsModule.get().put(2, "accessibility_enabled", "1"));
        assertEquals("1", SettingsModule.get().get(2, "accessibility_enabled"));
        // FakeShell keys each value by both numbers and the key, so the same key asked for under 1
        // instead of 2 finds nothing and comes back null.
        assertNull(SettingsModule.get().get(1, "accessibility_enabled"));
    }

    @Test
    public void systemPropertiesSetReachesShell() {
        connect(200);
        assertTrue(SystemPropertiesModule.get().set("persist.sys.onoff.wifi", "true"));
        assertEquals("true", mShell.props.get("persist.sys.onoff.wifi"));
        // getFromSystem reads back, through the system-properties binder, what set stored at
        // module version 200.
        assertEquals("true", SystemPropertiesModule.get().getFromSystem("persist.sys.onoff.wifi", "x"));
    }

    @Test
    public void oldShellModuleAnswersFallbackWithoutCalling() {
        connect(100);
        mShell.props.put("persist.sys.a", "remote");
        assertEquals(100, MagicShellClient.get().getVersion());
        // At module version 100 the value placed directly in the shell's props is not returned;
        // getFromSystem gives the caller's default instead.
        assertEquals("local", SystemPropertiesModule.get().getFromSystem("persist.sys.a", "local"));
    }

    @Test
    public void ethernetStaticConfigurationRoundTrip() throws Exception {
        connect(200);
        StaticIpConfiguration s = new StaticIpConfiguration();
        // A /24 address with one gateway and two DNS servers; each part must survive parceling in
        // both directions for the asserts below to hold.
        s.ipAddress = LinkAddressHideApi.newInstance(InetAddress.getByName("192.168.1.20"), 24);
        s.gateway = InetAddress.getByName("192.168.1.1");
        s.dnsServers.add(InetAddress.getByName("8.8.8.8"));
        s.dnsServers.add(InetAddress.getByName("8.8.4.4"));
        EthernetManagerModule eth = EthernetManagerModule.get();
        assertTrue(eth.setConfiguration(new IpConfiguration(IpConfiguration.IpAssignment.STATIC,
                IpConfiguration.ProxySettings.NONE, s, null)));

        // Comes back through the ethernet binder as a parceled object, so the fields below are
        // compared by value.
        IpConfiguration back = eth.getConfiguration();
        assertEquals(IpConfiguration.IpAssignment.STATIC, back.getIpAssignment());
        StaticIpConfiguration sb = back.getStaticIpConfiguration();
        assertEquals("192.168.1.20", sb.ipAddress.getAddress().getHostAddress());
        assertEquals(24, sb.ipAddress.getPrefixLength());
        assertEquals(s.gateway, sb.gateway);
        assertEquals(s.dnsServers, sb.dnsServers);
    }

    @Test
    public void callsWhileNotConnectedAnswerNotAvailable() {
        // Nothing is bound here, so each call returns its fallback: 0, false or null.
        assertEquals(0, MagicShellClient.get().getVersion());
        assertFalse(SettingsModule.get().put(2, "k", "v"));
        assertNull(SettingsModule.get().get(2, "k"));
        assertFalse(SystemPropertiesModule.get().set("persist.sys.a", "1"));
        assertNull(EthernetManagerModule.get().getConfiguration());
        assertEquals(0, EthernetManagerModule.get().getEthernetConnectState());
        assertFalse(ActivityManagerModule.get().sendBroadcast(new Intent("x")));
    }

    @Test
    public void runWhenReadyWaitsForConnection() {
        final int[] runs = new int[1];
        Runnable r = new Runnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        };
        // Queued while unconnected: idling the looper does not run it, but connect later runs it
        // once.
        MagicShellClient.runWhenReady(r);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, runs[0]);

        connect(200);
        assertEquals(1, runs[0]);
        // Once connected, runWhenReady runs the runnable before it returns, with no idle needed.
        MagicShellClient.runWhenReady(r);
        assertEquals(2, runs[0]);
    }

    private void connect(int version) {
        // The version is set first so that getModuleVersion reports it from the first call after
        // binding.
        mShell.version = version;
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = MagicShellClient.MAGIC_SHELL_PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MagicShellClient.MAGIC_SHELL_PKG;
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(
                MagicShellClient.MAGIC_SHELL_PKG, MagicShellClient.MAGIC_SHELL_SERVICE), remote(mShell));
        // installMagicShell starts the connection, and idle lets the bind complete before state 3
        // is asserted.
        MagicShellClient.get().installMagicShell(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, MagicShellClient.get().getState());
    }

    /**
     * A binder without a local interface, so asInterface makes a Proxy that parcels each call.
     */
    private static IBinder remote(final Binder stub) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                // stub.transact runs the Stub's onTransact, which unparcels the arguments, calls
                // the method and writes the result into reply.
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    /**
     * Keeps the shell's state in plain fields and maps that the module binders below read and
     * write, so a test can seed or inspect it directly.
     */
    private static class FakeShell extends IMagicShellService.Stub {
        int version;
        final HashMap<String, String> settings = new HashMap<>();
        final HashMap<String, String> props = new HashMap<>();
        /**
         * Starts as a default IpConfiguration until setConfiguration replaces it.
         */
        IpConfiguration ethConfig = new IpConfiguration();

        @Override
        public int getModuleVersion() {
            // Whatever connect set, for example 100 or 200, which MagicShellClient.getVersion then
            // reports.
            return version;
        }

        @Override
        public IBinder getModule(String name) {
            // Each known module name gets a new Stub wrapped by remote; any other name yields
            // null.
            switch (name) {
                case "settings":
                    return remote(new ISettingsModule.Stub() {
                        @Override
                        public boolean put(int userId, int type, String key, String value) {
                            // The key is userId/type/key, for example 0/2/k, so the same key under
                            // different numbers is kept apart.
                            settings.put(userId + "/" + type + "/" + key, value);
                            return true;
                        }

                        @Override
                        public String get(int userId, int type, String key) {
                            return settings.get(userId + "/" + type + "/" + key);
                        }

                        @Override
                        public int delete(int userId, int type, String key) {
                            // Returns 1 when a value was removed and 0 when the key was absent.
                            return settings.remove(userId + "/" + type + "/" + key) == null ? 0 : 1;
                        }

                        @Override
                        public SettingList list(int userId, int type) {
                            return new SettingList();
                        }
                    });
                case "system-properties":
                    return remote(new ISystemPropertiesModule.Stub() {
                        @Override
                        public String get(String key, String defaultValue) {
                            // containsKey is checked so that a key stored with a null value still
                            // returns null rather than the default.
                            return props.containsKey(key) ? props.get(key) : defaultValue;
                        }

                        @Override
                        public boolean set(String key, String value) {
                            props.put(key, value);
                            return true;
                        }
                    });
                case "ethernet":
                    return remote(new IEthernetManagerModule.Stub() {
                        @Override
                        public IpConfiguration getConfiguration() {
                            return ethConfig;
                        }

                        @Override
                        public boolean setConfiguration(IpConfiguration config) {
                            // Stores the parceled copy, which getConfiguration then parcels back
                            // out.
                            ethConfig = config;
                            return true;
                        }

                        @Override
                        public int getEthernetConnectState() {
                            // A fixed state that does not depend on ethConfig.
                            return 2;
                        }

                        @Override
                        public boolean getEthernetEnabledState() {
                            return true;
                        }

                        @Override
                        public boolean setEthernetEnabled(boolean enable) {
                            return true;
                        }

                        @Override
                        public void registerListener(IEthernetListener listener, int version) {
                        }

                        @Override
                        public void unregisterListener(IEthernetListener listener) {
                        }
                    });
                default:
                    return null;
            }
        }

        @Override
        public void setDebug(boolean isDebug) {
        }

        @Override
        public int installModule(ModuleInfo info) {
            return 0;
        }

        @Override
        public void setRootCallback(IRootCallback callback) {
        }

        @Override
        public CrashInfo getLastCrashInfo(int num) {
            return null;
        }
    }
}
