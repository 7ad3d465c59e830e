package com.dorsazo.autodebug;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.IpPrefix;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import ashy.earl.common.app.App;

import com.dorsazo.host.HostGlue;
import com.dorsazo.screen.ScreenClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Test helper: the TV box around the self-check pages under Robolectric. The other apps come from
 * HostGlue, which binds the app's clients to them; the network is this machine (device address and
 * gateway 127.0.0.1), over Wi-Fi or over Ethernet (whose configuration MagicShell gives); storage
 * has room. start() must come before any
 * other host setup of the test.
 */
public final class CheckDevice {
    private CheckDevice() {
    }

    /** The app's start (as its application class does) and the host's apps. */
    public static HostGlue start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        App.appOnCreate(app);
        // The screen client starts with the app and replays its stored screen (read on the db
        // loop) before the server app's screen arrives.
        ScreenClient.get();
        CountDownLatch read = new CountDownLatch(1);
        App.dbLoop.postTask(read::countDown);
        assertTrue("stored screen read", read.await(60, TimeUnit.SECONDS));
        idle();
        HostGlue host = HostGlue.install(app);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        idle();
        return host;
    }

    public static void wifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("local");
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wm).setConnectionInfo(wifiInfo);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1, low byte first
        dhcp.dns1 = 0x0100007f;
        dhcp.netmask = 0x000000ff;
        shadowOf(wm).setDhcpInfo(dhcp);
    }

    public static void ethernet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(77);
        shadowOf(cm).addNetwork(network, info);
        shadowOf(cm).setActiveNetworkInfo(info);
        InetAddress local = InetAddress.getByName("127.0.0.1");
        LinkProperties lp = new LinkProperties();
        lp.setInterfaceName("eth0");
        lp.addLinkAddress(new LinkAddress(local, 8));
        lp.addRoute(new RouteInfo(new IpPrefix(InetAddress.getByName("0.0.0.0"), 0), local, "eth0"));
        lp.setDnsServers(Collections.singletonList(local));
        shadowOf(cm).setLinkProperties(network, lp);
    }

    /** The resource a view's background was made from. */
    public static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (two minutes at most: the checks run on real
     * threads and a loaded machine is slow); its clock keeps pace with real time, as the check's
     * own threads do. A timeout tells what the page or recorder shows.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        waitFor(what, condition, () -> "-");
    }

    public static void waitFor(String what, BooleanSupplier condition, Supplier<?> shown)
            throws InterruptedException {
        long start = System.nanoTime();
        long last = start;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() - start > TimeUnit.MINUTES.toNanos(2)) {
                throw new AssertionError("timed out waiting for " + what + "; shown: " + shown.get());
            }
            Thread.sleep(20);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
        }
    }
}
