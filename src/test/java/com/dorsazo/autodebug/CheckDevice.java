package com.dorsazo.autodebug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import ashy.earl.common.app.App;

import com.dorsazo.host.HostGlue;
import com.dorsazo.screen.ScreenClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * Test helper: the TV box around the self-check pages under Robolectric. The other apps come from
 * HostGlue, which binds the app's clients to them; the network is this machine (device address and
 * gateway 127.0.0.1), over the host's Ethernet (whose configuration MagicShell gives) or over
 * Wi-Fi; storage has room. start() must come before any other host setup of the test.
 */
public final class CheckDevice {
    private CheckDevice() {
    }

    /** The host's apps, then the app's start (as its application class does). */
    public static HostGlue start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        HostGlue host = HostGlue.install(app);
        App.appOnCreate(app);
        // The screen client starts with the app and replays its stored screen (read on the db
        // loop) before the server app's screen arrives.
        ScreenClient.get();
        CountDownLatch read = new CountDownLatch(1);
        App.dbLoop.postTask(read::countDown);
        assertTrue("stored screen read", read.await(60, TimeUnit.SECONDS));
        idle();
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

    private static SSLSocketFactory systemTls;

    /**
     * The internet for the checks: a local HTTPS proxy (every https request of HttpURLConnection
     * goes through it) that answers each request with answer, under a certificate for hosts made
     * with the JDK's keytool and trusted by this JVM. The test needs the JDK's own TLS
     * (ConscryptMode OFF); closeInternet undoes it.
     */
    public static MockWebServer internet(Function<RecordedRequest, MockResponse> answer, String... hosts)
            throws Exception {
        File dir = Files.createTempDirectory("autocheck-tls").toFile();
        File store = new File(dir, "local.p12");
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "local", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=" + hosts[0],
                "-ext", "SAN=dns:" + String.join(",dns:", hosts), "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "changeit".toCharArray());
        }
        store.delete();
        dir.delete();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("local", keys.getCertificate("local"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(trust);
        SSLContext tls = SSLContext.getInstance("TLSv1.2", "SunJSSE");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        MockWebServer proxy = new MockWebServer();
        proxy.useHttps(tls.getSocketFactory(), true);
        proxy.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
                return answer.apply(request);
            }

            @Override
            public MockResponse peek() {
                // what a tunnel's CONNECT is answered with
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        proxy.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getPort()));
        systemTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return proxy;
    }

    public static void closeInternet(MockWebServer proxy) throws IOException {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(systemTls);
        proxy.shutdown();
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
        waitFor(what, 2, condition, shown);
    }

    public static void waitFor(String what, long minutes, BooleanSupplier condition, Supplier<?> shown)
            throws InterruptedException {
        long start = System.nanoTime();
        long last = start;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() - start > TimeUnit.MINUTES.toNanos(minutes)) {
                throw new AssertionError("timed out waiting for " + what + "; shown: " + shown.get());
            }
            Thread.sleep(20);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
        }
    }
}
