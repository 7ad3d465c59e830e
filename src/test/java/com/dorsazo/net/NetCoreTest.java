/*
 * Exercises NetCore.requestApi against a local MockWebServer that plays two nodes, told apart by
 * the path prefixes /a and /b on one port. ServerImpl supplies the lookup holding both nodes, a
 * fixed token and the default config, and records each reported call as "method/state". The first
 * test checks the form-encoded POST body and the parsing of a node's answer. The second checks
 * that an HTTP error and an API error each arrive as a NetCoreException with its type and code,
 * and that the next call after a failure goes to the other node. Each test gets a fresh server,
 * ServerImpl and NetCore.
 */
package com.dorsazo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import ashy.earl.common.app.App;

import com.dorsazo.data.ClientInfo;
import com.dorsazo.data.DnsInfo;
import com.dorsazo.data.EnvInfo;
import com.dorsazo.data.Lookup;
import com.dorsazo.data.NetCoreConfig;
import com.dorsazo.data.ScreenInfo;
import com.dorsazo.data.TimeSyncInfo;
import com.dorsazo.data.Token;
import com.dorsazo.data.UserInfo;
import com.dorsazo.dns.IDns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetCoreTest {
    private static final String PATH = "/geo/api_digital_signage/json";

    private MockWebServer mServer;
    private ServerImpl mImpl;
    private NetCore mNetCore;

    @Before
    public void setUp() throws Exception {
        // The App is initialised with the Robolectric application before NetCore is built.
        App.appOnCreate(RuntimeEnvironment.getApplication());
        mServer = new MockWebServer();
        // Bound to loopback on port 0, so the system picks a free port, which getPort reads back
        // for the node URLs.
        mServer.start(InetAddress.getByName("127.0.0.1"), 0);
        String base = "http://127.0.0.1:" + mServer.getPort();
        // Both nodes are of type GC on the same host and differ only by path prefix, so the
        // recorded request path shows which node was used. All delays are zero.
        mImpl = new ServerImpl(new Lookup(Arrays.asList(
                new Lookup.Node("GC", "a", "", 0, base + "/a", "", "", 0),
                new Lookup.Node("GC", "b", "", 0, base + "/b", "", "", 0)),
                new Lookup.Delay(0, 0, 0, 0)));
        mNetCore = new NetCore(mImpl);
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
    }

    @Test
    public void requestApiParsesTheNodeAnswer() throws Exception {
        // The answer carries an extra "unknown" field, and parsing must still succeed.
        mServer.enqueue(new MockResponse().setBody("{\"rst\":\"ok\",\"data\":[{\"screen_id\":42,"
                + "\"screen_key\":\"k-42\",\"screen_name\":\"Hall\",\"orientation\":2,"
                + "\"bind\":true,\"bind_user_id\":7,\"shop_id\":9,\"unknown\":\"x\"}]}"));

        Object result = mNetCore.requestApi("GC", PATH, "get_screen_info", "{\"screen_id\":42}",
                new NetCoreKotlinSerialParser(ScreenInfo.Companion.serializer()),
                ErrorHandler.DEFALT_NODE_ERROR);

        ScreenInfo info = (ScreenInfo) result;
        assertEquals(42L, info.id);
        assertEquals("k-42", info.key);
        assertEquals("Hall", info.name);
        assertEquals(2, info.orientation);
        assertTrue(info.bind);
        assertEquals(7L, info.bindUid);
        assertEquals(9L, info.shopId);

        RecordedRequest request = mServer.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/a" + PATH, request.getPath());
        String body = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        // The body is form-encoded. Once decoded, it holds the method, the params JSON and the
        // auth_token taken from fetchToken.
        assertEquals("method=get_screen_info&params={\"screen_id\":42}&auth_token=auth-1", body);
        // The one successful call is reported as get_screen_info/ok.
        assertEquals(Collections.singletonList("get_screen_info/ok"), mImpl.reports);
    }

    @Test
    public void failuresBecomeNetCoreExceptionAndMoveToTheNextNode() throws Exception {
        // Responses are served in queue order: the first call gets the 503, the second gets the
        // API error JSON under the default status of 200.
        mServer.enqueue(new MockResponse().setResponseCode(503).setBody("busy"));
        mServer.enqueue(new MockResponse().setBody(
                "{\"rst\":\"error\",\"error_code\":475,\"error_msg\":\"later\"}"));

        NetCoreException error = request();
        assertEquals(NetCoreException.TYPE_SERVER, error.type);
        assertEquals(503, error.code);
        assertEquals("busy", error.rawResponse);
        assertEquals("/a" + PATH, mServer.takeRequest().getPath());

        // The failed node is now sorted last, so the next call goes to the other one.
        error = request();
        assertEquals(NetCoreException.TYPE_API, error.type);
        assertEquals(475, error.code);
        assertEquals("later", error.msg);
        assertEquals("/b" + PATH, mServer.takeRequest().getPath());
        // Error states are reported as error-server/ plus the HTTP code, and error-api/ plus the
        // error_code.
        assertEquals(Arrays.asList("verify/error-server/503", "verify/error-api/475"), mImpl.reports);
    }

    private NetCoreException request() {
        try {
            // The parser passes the JSON through unchanged, since only the exception matters here.
            mNetCore.requestApi("GC", PATH, "verify", "{}", json -> json,
                    ErrorHandler.DEFALT_NODE_ERROR);
        } catch (NetCoreException e) {
            return e;
        }
        // This is reached only if requestApi returns without throwing. fail throws, so the return
        // below it never runs.
        fail("no NetCoreException");
        return null;
    }

    /**
     * Stands in for the server's netcore: a fixed lookup and token, and the reported calls kept.
     */
    private static class ServerImpl implements NetCore.NetCoreImpl {
        final Lookup lookup;
        final List<String> reports = new ArrayList<>();

        ServerImpl(Lookup lookup) {
            this.lookup = lookup;
        }

        @Override public void startup(Context context, NetCoreListener listener) {}
        @Override public void teardown() {}
        /**
         * Fetchers the tests never reach throw UnsupportedOperationException, so any call to them
         * fails the test.
         */
        @Override public EnvInfo fetchEnvInfo(long waitTime) { throw new UnsupportedOperationException(); }
        @Override public Lookup fetchLookup(long waitTime) { return lookup; }
        @Override public ClientInfo fetchClientInfo(long waitTime) { throw new UnsupportedOperationException(); }
        @Override public UserInfo fetchUserInfo(long waitTime) { throw new UnsupportedOperationException(); }
        /**
         * Its auth value auth-1 is what the request body must carry.
         */
        @Override public Token fetchToken(long waitTime) { return new Token("auth-1", "chat-1", Long.MAX_VALUE / 1000); }
        @Override public TimeSyncInfo fetchTimeSyncInfo(long waitTime) { throw new UnsupportedOperationException(); }
        @Override public DnsInfo dnsLookup(long waitTime, String domain) { throw new UnsupportedOperationException(); }
        @Override public NetCoreConfig getConfig(long waitTime) { return NetCore.DEFAULT_CONFIG; }
        /**
         * Nothing is blocked or delayed, so each request goes straight out.
         */
        @Override public boolean shouldBlockApi(String method) { return false; }
        @Override public boolean shouldDelayApi(String method) { return false; }
        @Override public void invalidToken(long waitTime) {}
        @Override public Provider getSecurityProvider() { throw new UnsupportedOperationException(); }
        @Override public List<IDns> genDnsResolvers(List<String> dnsServers) { return Collections.emptyList(); }

        @Override
        public Map<String, X509Certificate> loadCaCerts(Map<String, ? extends X509Certificate> oldCerts) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void reportApiCall(String method, int upBytes, int downBytes, int upTime,
                                  int downTime, String state) {
            // Only the method and state are kept. Byte counts and times are dropped.
            reports.add(method + "/" + state);
        }
    }
}
