package com.dorsazo.autodebug.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.dorsazo.autodebug.CheckDevice;
import com.dorsazo.autodebug.R;
import com.dorsazo.host.HostGlue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;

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
import okio.Buffer;

/**
 * The speed page: the speed test downloads its test file (https://www.example/..., served here by
 * a local HTTPS proxy with a certificate made for the run and trusted by this JVM), moves the
 * gauge and rates the average; the packet-loss ping goes to the base URL's host (this machine).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS on both ends
public class SpeedCheckPageTest {
    private static final int FILE_SIZE = 4 * 1024 * 1024;

    private HostGlue host;
    private ActivityController<LocalCheckActivity> controller;
    private final MockWebServer proxy = new MockWebServer();
    private SSLSocketFactory oldFactory;
    private volatile String served;

    @Before
    public void setUp() throws Exception {
        host = CheckDevice.start();
        CheckDevice.wifi();
        MApplication.CENV = "pub";
        MApplication.BASEURL = "http://127.0.0.1";

        SSLContext tls = localTls();
        proxy.useHttps(tls.getSocketFactory(), true);
        proxy.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
                served = request.getHeader("Host") + request.getPath();
                return new MockResponse().setBody(new Buffer().write(new byte[FILE_SIZE]));
            }

            @Override
            public MockResponse peek() {
                // what a tunnel's CONNECT is answered with
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        proxy.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getPort()));
        oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
        if (controller != null) controller.pause().stop().destroy();
        proxy.shutdown();
        host.close();
    }

    /** A key pair and certificate for the test file's hosts, made with the JDK's keytool. */
    private static SSLContext localTls() throws Exception {
        File dir = Files.createTempDirectory("autocheck-tls").toFile();
        File store = new File(dir, "local.p12");
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "local", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=www.example",
                "-ext", "SAN=dns:www.example,dns:cdn.example", "-storetype", "PKCS12",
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
        SSLContext context = SSLContext.getInstance("TLSv1.2", "SunJSSE");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    @Test
    public void speedTestRatesTheDownloadAndPingShowsPacketLoss() throws Exception {
        controller = Robolectric.buildActivity(LocalCheckActivity.class).setup();
        LocalCheckActivity activity = controller.get();
        activity.findViewById(R.id.speed).performClick();
        CheckDevice.idle();
        SpeedCheckFragment page = (SpeedCheckFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // the loss ping runs beside the speed test (45 probes, about 45 s)
        page.package_loss_rate_button.performClick();

        float[] peak = {0};
        CheckDevice.waitFor("rating", () -> {
            peak[0] = Math.max(peak[0], page.avageSpeed);
            return page.avageSpeedTextView.getText().length() > 0;
        });
        assertEquals("www.example/apk/MstarUpgrade.bin", served);
        assertTrue("gauge moved", peak[0] > 0);
        // 4 MiB over the 151 samples of 200 ms, in the page's unit: 4 * 5 / 151 = 0.13 (poor)
        assertEquals(String.format(activity.getString(R.string.net_avage_speed), 0.13f,
                activity.getString(R.string.speed_jiaocha)), page.avageSpeedTextView.getText().toString());

        TextView loss = activity.findViewById(R.id.package_loss_rate_text);
        CheckDevice.waitFor("packet loss", () -> loss.getText().length() > 0);
        assertEquals(String.format(activity.getString(R.string.loss_package_rate), " 0%"),
                loss.getText().toString());
    }
}
