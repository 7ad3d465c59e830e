package com.dorsazo.host;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * STAND-IN for the signage cloud the device talks to. A local HTTP server (okhttp's
 * MockWebServer) on 127.0.0.1 that answers what the app sends:
 * - GET  / (its base URL): 200, and GET of its static resources (an image and a video);
 * - GET  /get_system_live_nodes: {"rst":"ok","data":{"GC":[node],"US":[node],"CS":[cs node],
 *   "extra_urls":[{"STATICS_URL":..,"VIDEO_STATICS_URL":..}]}}: the GC and US nodes are itself,
 *   the CS (long connection) node is a TCP listener of its own on 127.0.0.1, the extra URLs are
 *   its static resources;
 * - POST /geo/api_digital_signage/json, form fields method, params (JSON) and auth_token, with
 *   methods get_bind_verify_code, custom_bind_sreen_by_verify_code, screen_unbind,
 *   check_ds_syssubapk_uptversion and send_commercials_trigger. Answers are
 *   {"rst":"ok","data":[...]} or {"rst":"fail","error_code":n,"error_msg":"..."}.
 * It keeps the screens registered with it, their bind state and verify codes, the tokens it gave
 * out, the system APKs published to it and the triggers it was sent. Listeners (the device's
 * server app) hear of each screen change. Started by HostGlue.
 */
public class SignageCloud {
    public static final String API_PATH = "/geo/api_digital_signage/json";
    public static final int ERROR_TOKEN = 1001;
    public static final int ERROR_PARAMS = 1002;
    public static final int ERROR_NO_SCREEN = 2001;
    public static final int ERROR_BAD_CODE = 2002;
    public static final int ERROR_BOUND = 2003;
    public static final int ERROR_CODE_EXPIRED = 6008;
    public static final int ERROR_CODE_USED = 6033;
    public static final int ERROR_METHOD = 9999;

    public interface ScreenListener {
        void onScreenChanged(JSONObject screen);
    }

    private final MockWebServer mServer = new MockWebServer();
    private final LinkedHashMap<String, byte[]> mStatics = new LinkedHashMap<>();
    private ServerSocket mCsNode;
    private final SecureRandom mRandom = new SecureRandom();
    private final LinkedHashMap<Long, JSONObject> mScreens = new LinkedHashMap<>();
    private final HashMap<Long, String> mVerifyCodes = new HashMap<>();
    private final HashMap<Long, String> mExpiredCodes = new HashMap<>();
    private final HashMap<Long, String> mUsedCodes = new HashMap<>();
    private final HashMap<String, Long> mTokens = new HashMap<>();
    private final List<JSONObject> mSysApks = new ArrayList<>();
    private final List<ScreenListener> mListeners = new ArrayList<>();
    /** The triggers sent with send_commercials_trigger, each its params. */
    public final List<JSONObject> triggers = new ArrayList<>();

    public SignageCloud() {
        mStatics.put("/static/logo.png", placeholder(2048));
        mStatics.put("/video/intro.mp4", placeholder(64 * 1024));
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
    }

    public void start() throws IOException {
        mServer.start(InetAddress.getByName("127.0.0.1"), 0);
        ServerSocket cs = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        synchronized (this) {
            mCsNode = cs;
        }
        Thread accept = new Thread(() -> {
            while (!cs.isClosed()) {
                try (Socket ignored = cs.accept()) {
                    // a client reached the node; this stand-in has nothing to push to it
                } catch (IOException e) {
                    return;
                }
            }
        }, "cloud-cs-node");
        accept.setDaemon(true);
        accept.start();
    }

    /** The cloud goes down: its HTTP server and its CS node refuse connections from now on. */
    public void shutdown() throws IOException {
        synchronized (this) {
            if (mCsNode != null) mCsNode.close();
        }
        mServer.shutdown();
    }

    /** http://127.0.0.1:port, the base URL of the lookup and of the GC node. */
    public String baseUrl() {
        String url = mServer.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    public int port() {
        return mServer.getPort();
    }

    /** The nodes get_system_live_nodes answers, by node name. */
    public synchronized JSONObject liveNodes() {
        try {
            JSONObject gc = new JSONObject().put("node_id", "gc-local").put("ip_addr", "127.0.0.1")
                    .put("port", port()).put("base_url", baseUrl());
            JSONObject us = new JSONObject(gc.toString()).put("node_id", "us-local");
            JSONObject cs = new JSONObject().put("node_id", "cs-local").put("ip_addr", "127.0.0.1")
                    .put("c_domain", "127.0.0.1").put("c_host", "127.0.0.1")
                    .put("c_port", mCsNode == null ? 0 : mCsNode.getLocalPort());
            return new JSONObject().put("GC", new JSONArray().put(gc)).put("US", new JSONArray().put(us))
                    .put("CS", new JSONArray().put(cs));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A screen the cloud knows (its JSON as the cloud sends it); replaces one with that id. */
    public void registerScreen(JSONObject screen) {
        synchronized (this) {
            mScreens.put(screen.optLong("screen_id"), screen);
        }
        notifyScreen(screen);
    }

    public synchronized JSONObject screen(long id) {
        JSONObject screen = mScreens.get(id);
        return screen == null ? null : copy(screen);
    }

    /** The screen registered for the device with that did, or null. */
    public synchronized JSONObject screenOfDevice(String did) {
        for (JSONObject screen : mScreens.values()) {
            if (screen.optString("device_did").equals(did)) return copy(screen);
        }
        return null;
    }

    /** A token for the user's API calls; calls with a token the cloud never gave out fail. */
    public synchronized String issueToken(long userId) {
        String token = String.format(Locale.ROOT, "%016x", mRandom.nextLong());
        mTokens.put(token, userId);
        return token;
    }

    /** A system APK release, listed by check_ds_syssubapk_uptversion. */
    public synchronized void publishSysApk(JSONObject apk) {
        mSysApks.add(apk);
    }

    public synchronized void addScreenListener(ScreenListener listener) {
        mListeners.add(listener);
    }

    private MockResponse handle(RecordedRequest request) {
        String path = request.getPath();
        try {
            if ("GET".equals(request.getMethod()) && "/get_system_live_nodes".equals(path)) {
                JSONObject extra = new JSONObject();
                String[] names = {"STATICS_URL", "VIDEO_STATICS_URL"};
                int i = 0;
                for (String file : mStatics.keySet()) extra.put(names[i++], baseUrl() + file);
                return json(new JSONObject().put("rst", "ok").put("data",
                        liveNodes().put("extra_urls", new JSONArray().put(extra))));
            }
            if ("GET".equals(request.getMethod()) && "/".equals(path)) {
                return new MockResponse().setBody("signage cloud");
            }
            if ("GET".equals(request.getMethod()) && mStatics.containsKey(path)) {
                return new MockResponse().setBody(new Buffer().write(mStatics.get(path)));
            }
            if ("POST".equals(request.getMethod()) && API_PATH.equals(path)) {
                HttpUrl form = HttpUrl.get("http://form/?" + request.getBody().readUtf8());
                return json(api(form.queryParameter("method"), form.queryParameter("params"),
                        form.queryParameter("auth_token")));
            }
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(500);
        }
        return new MockResponse().setResponseCode(404);
    }

    private JSONObject api(String method, String params, String token) throws JSONException {
        Long userId;
        synchronized (this) {
            userId = token == null ? null : mTokens.get(token);
        }
        if (userId == null) return fail(ERROR_TOKEN, "invalid auth_token");
        JSONObject p;
        try {
            p = new JSONObject(params == null ? "" : params);
        } catch (JSONException e) {
            return fail(ERROR_PARAMS, "params not json");
        }
        if (method == null) method = "";
        switch (method) {
            case "get_bind_verify_code":
                return verifyCode(p.optLong("screen_id"));
            case "custom_bind_sreen_by_verify_code":
                return bind(p.optString("screen_key"), p.optString("verify_code"),
                        p.optInt("force"), userId);
            case "screen_unbind":
                return unbind(p.optString("screen_key"));
            case "check_ds_syssubapk_uptversion":
                synchronized (this) {
                    return ok(new JSONArray(mSysApks));
                }
            case "send_commercials_trigger":
                synchronized (this) {
                    if (!mScreens.containsKey(p.optLong("screen_id"))) {
                        return fail(ERROR_NO_SCREEN, "no such screen");
                    }
                    triggers.add(p);
                }
                return ok(new JSONObject().put("screen_id", p.optLong("screen_id")));
            default:
                return fail(ERROR_METHOD, "unknown method " + method);
        }
    }

    /** The screen's current verify code expires: binding with it answers ERROR_CODE_EXPIRED. */
    public synchronized void expireVerifyCode(long screenId) {
        String code = mVerifyCodes.remove(screenId);
        if (code != null) mExpiredCodes.put(screenId, code);
    }

    /** A new twelve-digit code for an unbound screen; it replaces the screen's earlier one. */
    private synchronized JSONObject verifyCode(long screenId) throws JSONException {
        JSONObject screen = mScreens.get(screenId);
        if (screen == null) return fail(ERROR_NO_SCREEN, "no such screen");
        String code = String.format(Locale.ROOT, "%012d", (mRandom.nextLong() >>> 1) % 1_000_000_000_000L);
        mVerifyCodes.put(screenId, code);
        return ok(new JSONObject().put("verify_code", code));
    }

    /**
     * A bound screen is bound again only with force 1. The code is used up: binding with it
     * again answers ERROR_CODE_USED, or binds with force 1. An expired code answers
     * ERROR_CODE_EXPIRED.
     */
    private JSONObject bind(String key, String code, int force, long userId) throws JSONException {
        JSONObject screen;
        synchronized (this) {
            screen = byKey(key);
            if (screen == null) return fail(ERROR_NO_SCREEN, "no such screen");
            long id = screen.optLong("screen_id");
            if (!code.isEmpty() && code.equals(mExpiredCodes.get(id))) {
                return fail(ERROR_CODE_EXPIRED, "verify code expired");
            }
            boolean used = !code.isEmpty() && code.equals(mUsedCodes.get(id));
            if (used && force != 1) return fail(ERROR_CODE_USED, "verify code already used");
            if (!used && (code.isEmpty() || !code.equals(mVerifyCodes.get(id)))) {
                return fail(ERROR_BAD_CODE, "wrong verify code");
            }
            if (screen.optBoolean("bind") && force != 1) return fail(ERROR_BOUND, "screen already bound");
            if (!used) mUsedCodes.put(id, mVerifyCodes.remove(id));
            screen.put("bind", true).put("bind_user_id", userId);
            screen = copy(screen);
        }
        notifyScreen(screen);
        return ok(new JSONObject());
    }

    /** status 1 when the screen was bound and is now unbound, 0 when it wasn't bound. */
    private JSONObject unbind(String key) throws JSONException {
        JSONObject screen;
        synchronized (this) {
            screen = byKey(key);
            if (screen == null) return fail(ERROR_NO_SCREEN, "no such screen");
            if (!screen.optBoolean("bind")) return ok(new JSONObject().put("status", 0));
            screen.put("bind", false).put("bind_user_id", 0);
            screen = copy(screen);
        }
        notifyScreen(screen);
        return ok(new JSONObject().put("status", 1));
    }

    private JSONObject byKey(String key) {
        for (Map.Entry<Long, JSONObject> e : mScreens.entrySet()) {
            if (e.getValue().optString("screen_key").equals(key)) return e.getValue();
        }
        return null;
    }

    private void notifyScreen(JSONObject screen) {
        List<ScreenListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mListeners);
        }
        for (ScreenListener l : listeners) l.onScreenChanged(copy(screen));
    }

    /** A plain resource of n bytes. */
    private static byte[] placeholder(int n) {
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) bytes[i] = (byte) i;
        return bytes;
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("rst", "ok").put("data", new JSONArray().put(data));
    }

    private static JSONObject fail(int code, String msg) throws JSONException {
        return new JSONObject().put("rst", "fail").put("error_code", code).put("error_msg", msg);
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }
}
