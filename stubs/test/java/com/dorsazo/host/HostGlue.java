package com.dorsazo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.IpPrefix;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import ashy.earl.common.app.App;
import ashy.earl.common.util.Client;
import ashy.earl.common.util.PackageChangeHelper;
import ashy.earl.magicshell.MagicShellStandIn;
import ashy.earl.magicshell.clientapi.MagicShellClient;

import com.dorsazo.player.client.PlayerClient;
import com.dorsazo.server.base.DorsazoServerClient;

import kotlin.Lazy;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * HOST GLUE (test class path only): puts the device around the app under Robolectric, as the TV
 * box would have it. It installs the other apps' packages in Robolectric's package manager
 * (MagicShell, the server app signed with the certificate the client checks, the player, the
 * launcher), registers their service binders for bindService and the content providers, starts
 * the signage cloud stand-in on 127.0.0.1 and registers this device's screen with it. Packages
 * are announced with ACTION_PACKAGE_ADDED, so clients that started before are connected again.
 * The system Settings app handles android.settings.DATA_ROAMING_SETTINGS (the 4G card); the wired
 * network (eth0) is the active one, with a DHCP lease on this machine.
 * The app's own code never calls it: HostedApp installs it before the app's onCreate (StartMain
 * and most tests); tests of a plain Application install it first themselves:
 *
 *   HostGlue host = HostGlue.install();   // under HostedApp: the one installed at the app's start
 *   ... shadowOf(Looper.getMainLooper()).idle(); ...
 *   host.close();                         // in @After: stops the cloud and the providers
 */
public final class HostGlue implements Closeable {
    public static final String MAGIC_SHELL_PKG = "ashy.earl.magicshell";
    public static final String MAGIC_SHELL_SERVICE = "ashy.earl.magicshell.MagicShellService";
    public static final String LAUNCHER_PKG = "com.dorsazo.launch";
    public static final String SETTINGS_PKG = "com.android.settings";
    public static final String DATA_ROAMING_SETTINGS = "android.settings.DATA_ROAMING_SETTINGS";
    public static final String SETTINGS_AUTHORITY = "com.dorsazo.LkSetContentProvider.set";
    public static final String LAUNCHER_AUTHORITY = "com.dorsazo.launch.MContentProvider.set";
    public static final String ENV_NAME = "local";
    public static final long USER_ID = 1;
    public static final long SCREEN_ID = 1;

    public final Application app;
    public final SignageCloud cloud;
    public final MagicShellStandIn magicShell;
    public final DorsazoServerStandIn server;
    public final PlayerStandIn player;
    public final KeyValueProvider settingsProvider;
    public final KeyValueProvider launcherProvider;

    private HostGlue(Application app) throws IOException {
        this.app = app;
        cloud = new SignageCloud();
        cloud.start();
        magicShell = new MagicShellStandIn(app);
        server = new DorsazoServerStandIn(cloud, ENV_NAME, USER_ID);
        player = new PlayerStandIn(new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + PlayerStandIn.PKG + "/cache"));
        settingsProvider = Robolectric.setupContentProvider(KeyValueProvider.class, SETTINGS_AUTHORITY);
        launcherProvider = Robolectric.setupContentProvider(KeyValueProvider.class, LAUNCHER_AUTHORITY);
        try {
            cloud.registerScreen(new JSONObject().put("screen_id", SCREEN_ID)
                    .put("screen_key", String.format(Locale.ROOT, "%012x",
                            new SecureRandom().nextLong() & 0xffffffffffffL))
                    .put("screen_name", "Screen " + SCREEN_ID)
                    .put("device_did", server.did())
                    .put("orientation", 1)
                    .put("bind", false)
                    .put("bind_user_id", 0));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }

        install(MAGIC_SHELL_PKG, MagicShellStandIn.VERSION, null, 0);
        install(DorsazoServerStandIn.PKG, DorsazoServerStandIn.VERSION,
                DorsazoServerClient.SERVER_SIGNATURE, 0);
        install(PlayerStandIn.PKG, PlayerStandIn.VERSION_CODE, null, 0);
        install(LAUNCHER_PKG, 1, null, 0);
        // the system Settings app, as the device's handler of the 4G card's action
        install(SETTINGS_PKG, 1, null, ApplicationInfo.FLAG_SYSTEM);
        ComponentName settings = new ComponentName(SETTINGS_PKG, SETTINGS_PKG + ".Settings");
        IntentFilter roaming = new IntentFilter(DATA_ROAMING_SETTINGS);
        roaming.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, roaming);
        wiredNetwork();
        bind(MAGIC_SHELL_PKG, MAGIC_SHELL_SERVICE, magicShell);
        bind(DorsazoServerStandIn.PKG, DorsazoServerStandIn.SERVICE, server);
        bind(PlayerStandIn.PKG, PlayerStandIn.SERVICE, player);
        for (String pkg : new String[]{MAGIC_SHELL_PKG, DorsazoServerStandIn.PKG, PlayerStandIn.PKG,
                LAUNCHER_PKG}) {
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                    Uri.fromParts("package", pkg, null)));
        }
        rebindClients();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void rebindClients() {
        // The app's clients are process-wide: after an earlier test in this JVM they are still
        // bound to its stand-ins. As in a new process they start again, on this application.
        if (App.getAppContext() == null) return; // no earlier app: its clients start with it
        // Their package-change helper's receiver was registered on the earlier application.
        try {
            Field helper = PackageChangeHelper.class.getDeclaredField("sSelf");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        PackageChangeHelper.get(app);
        List<Client<?>> clients = new ArrayList<>(Arrays.asList(MagicShellClient.get(), PlayerClient.get()));
        // the server client connects when it is made: made only by the app
        try {
            Field server = DorsazoServerClient.class.getDeclaredField("mClient$delegate");
            server.setAccessible(true);
            if (((Lazy<?>) server.get(null)).isInitialized()) clients.add(DorsazoServerClient.get());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (Client<?> client : clients) {
            if (client.getState() == 0) continue; // never started (or released by the app)
            client.release();
            if (client instanceof MagicShellClient) {
                ((MagicShellClient) client).installMagicShell(app);
            } else {
                client.connectService(app);
            }
        }
    }

    /**
     * eth0, which MagicShell's Ethernet reports connected, is the active network, with a DHCP lease
     * on this machine: 127.0.0.1/8, gateway and DNS 127.0.0.1.
     */
    private void wiredNetwork() throws IOException {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        InetAddress local = InetAddress.getByName("127.0.0.1");
        LinkProperties lease = new LinkProperties();
        lease.setInterfaceName(MagicShellStandIn.ETH_IFACE);
        lease.addLinkAddress(new LinkAddress(local, 8));
        lease.addRoute(new RouteInfo(new IpPrefix(InetAddress.getByName("0.0.0.0"), 0), local,
                MagicShellStandIn.ETH_IFACE));
        lease.setDnsServers(Collections.singletonList(local));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), lease);
    }

    public static HostGlue install() {
        return install(RuntimeEnvironment.getApplication());
    }

    /** Under HostedApp the host is there from the app's start: this is that one. */
    public static HostGlue install(Application app) {
        if (app instanceof HostedApp && ((HostedApp) app).host != null) return ((HostedApp) app).host;
        try {
            return new HostGlue(app);
        } catch (IOException e) {
            throw new IllegalStateException("cloud stand-in can't start", e);
        }
    }

    @Override
    public void close() throws IOException {
        settingsProvider.shutdown();
        launcherProvider.shutdown();
        cloud.shutdown();
    }

    @SuppressWarnings("deprecation")
    private void install(String pkg, int versionCode, Signature signature, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = String.valueOf(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.enabled = true;
        info.applicationInfo.flags = flags;
        if (signature != null) info.signatures = new Signature[]{signature};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void bind(String pkg, String service, IBinder binder) {
        // per intent: the plain setter holds one binder for every bindService
        ComponentName component = new ComponentName(pkg, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(component), component, binder);
    }
}
