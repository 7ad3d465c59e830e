/*
 * Hands out four module binders by name from a map filled in the constructor, where the MAC is
 * read first because the API key and the first token are both derived from it, and the cloud
 * listener is added last. Screen changes arrive from that listener only for this device's did;
 * each is wrapped as an {"rst":"ok","data":[screen]} string and also decoded leniently into a
 * ScreenInfo. The screen, config, token and upgrade lists are written under the outer instance's
 * lock. Their listeners are called through RemoteCallbackList broadcasts made outside that lock,
 * with a callback's RemoteException ignored. Public methods let a test inject config, IM messages,
 * upgrades and manual-upgrade progress, and read back the recorded API calls, IM sends and env
 * switches.
 */
package com.dorsazo.host;

import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import ashy.earl.common.util.Util;

import com.dorsazo.data.AppInfo;
import com.dorsazo.data.ClientInfo;
import com.dorsazo.data.ConfigInfo;
import com.dorsazo.data.DnsInfo;
import com.dorsazo.data.EnvInfo;
import com.dorsazo.data.FatalError;
import com.dorsazo.data.Lookup;
import com.dorsazo.data.NetCoreConfig;
import com.dorsazo.data.ScreenFetchState;
import com.dorsazo.data.ScreenInfo;
import com.dorsazo.data.TimeSyncInfo;
import com.dorsazo.data.Token;
import com.dorsazo.data.UpgradeInfo;
import com.dorsazo.data.UserInfo;
import com.dorsazo.data.WhiteList;
import com.dorsazo.module.im.IImCallback;
import com.dorsazo.module.im.IImModule;
import com.dorsazo.module.netcore.INetCoreCallback;
import com.dorsazo.module.netcore.INetCoreModule;
import com.dorsazo.module.pkg.IPkgCallback;
import com.dorsazo.module.pkg.IPkgModule;
import com.dorsazo.module.screen.IScreenCallback;
import com.dorsazo.module.screen.IScreenModule;
import com.dorsazo.net.NetCoreListener;
import com.dorsazo.server.IDorsazoServer;
import com.dorsazo.server.base.util.JSONKt;

import kotlinx.serialization.json.Json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * STAND-IN for the device's server app (package com.dorsazo.server, service
 * com.dorsazo.server.app.DorsazoServer, IDorsazoServer). Not the real server (and not named as
 * its service class, which the client would take for a bundled server): it hands out the modules
 * "screen", "netcore", "im" and "package".
 * - screen: this device's screen as the signage cloud stand-in has it (its JSON and ScreenInfo),
 *   changed when the cloud binds or unbinds it; the config is what a test set.
 * - netcore: the env and lookup point at the cloud on 127.0.0.1; client info carries this
 *   machine's MAC (did = its MD5); the user's token is one the cloud issued.
 * - im: messages a test delivers go to the listeners; the app's sends are recorded as replies.
 * - package: the upgrade infos a test set, and the manual upgrades the app asks for, whose
 *   progress a test reports.
 * Registered by HostGlue.
 */
public class DorsazoServerStandIn extends IDorsazoServer.Stub {
    public static final String PKG = "com.dorsazo.server";
    public static final String SERVICE = "com.dorsazo.server.app.DorsazoServer";
    /** Newer than every version the clients check for. */
    public static final int VERSION = 20020200;

    private final SignageCloud mCloud;
    private final String mEnvName;
    private final long mUserId;
    private final String mMac;
    private final HashMap<String, Object> mModules = new HashMap<>();

    private ScreenFetchState mFetchState = new ScreenFetchState("none", "no screen yet", 0);
    private String mScreenStr;
    private ScreenInfo mScreenInfo;
    private ConfigInfo mConfig = ConfigInfo.Companion.getEMPTY();
    private final RemoteCallbackList<IScreenCallback> mScreenCallbacks = new RemoteCallbackList<>();

    private Token mToken;
    private final String mApiKey;
    private final HashMap<String, DnsInfo> mDnsCache = new HashMap<>();
    private final RemoteCallbackList<INetCoreCallback> mNetCallbacks = new RemoteCallbackList<>();
    /** Each API call the app reported: method, up/down bytes and times, state. */
    public final List<String> apiCalls = new ArrayList<>();

    private int mImState = 2;
    private final RemoteCallbackList<IImCallback> mImCallbacks = new RemoteCallbackList<>();
    /** The app's IM sends, "toJid: msg". */
    public final List<String> imReplies = new ArrayList<>();

    private final List<UpgradeInfo> mUpgrades = new ArrayList<>();
    private final List<UpgradeInfo> mManualUpgrades = new ArrayList<>();
    private final RemoteCallbackList<IPkgCallback> mPkgCallbacks = new RemoteCallbackList<>();
    /** The env switches the app asked for. */
    public final List<String> envSwitches = new ArrayList<>();

    public DorsazoServerStandIn(SignageCloud cloud, String envName, long userId) {
        mCloud = cloud;
        mEnvName = envName;
        mUserId = userId;
        mMac = machineMac();
        mApiKey = Util.md5(mMac + ":" + userId);
        mToken = newToken();
        mModules.put("screen", new Screen());
        mModules.put("netcore", new Net());
        mModules.put("im", new Im());
        mModules.put("package", new Pkg());
        cloud.addScreenListener(screen -> {
            if (screen.optString("device_did").equals(did())) screenChanged(screen);
        });
    }

    public String mac() {
        return mMac;
    }

    public String did() {
        return Util.md5(mMac);
    }

    public long userId() {
        return mUserId;
    }

    @Override
    public android.os.IBinder getModule(String name) {
        Object module = mModules.get(name);
        return module == null ? null : ((android.os.IInterface) module).asBinder();
    }

    @Override
    public int getVersion() {
        return VERSION;
    }

    // ---- screen ----

    private void screenChanged(JSONObject screen) {
        String str;
        ScreenInfo info;
        ScreenFetchState state;
        try {
            JSONObject withToken = new JSONObject(screen.toString());
            str = new JSONObject().put("rst", "ok").put("data", new JSONArray().put(withToken)).toString();
            info = JSONKt.getNonstrict(Json.Default).decodeFromString(ScreenInfo.Companion.serializer(),
                    withToken.toString());
            state = new ScreenFetchState("done", "", android.os.SystemClock.uptimeMillis());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (this) {
            mScreenStr = str;
            mScreenInfo = info;
            mFetchState = state;
        }
        int n = mScreenCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                mScreenCallbacks.getBroadcastItem(i).onScreenFetchStateChanged(state);
                mScreenCallbacks.getBroadcastItem(i).onScreenChanged(str, info);
            } catch (RemoteException ignore) {
            }
        }
        mScreenCallbacks.finishBroadcast();
    }

    /** The screen config the device was given (its version and entries), sent to the listeners. */
    public void setConfig(ConfigInfo config) {
        synchronized (this) {
            mConfig = config;
        }
        int n = mScreenCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                mScreenCallbacks.getBroadcastItem(i).onConfigChanged(config);
            } catch (RemoteException ignore) {
            }
        }
        mScreenCallbacks.finishBroadcast();
    }

    private class Screen extends IScreenModule.Stub {
        @Override
        public void register(IScreenCallback callback, int clientVersion) {
            if (callback != null) mScreenCallbacks.register(callback);
        }

        @Override
        public ScreenFetchState getScreenFetchState() {
            synchronized (DorsazoServerStandIn.this) {
                return mFetchState;
            }
        }

        @Override
        public ScreenInfo getScreenInfo() {
            synchronized (DorsazoServerStandIn.this) {
                return mScreenInfo;
            }
        }

        @Override
        public String getScreenStr() {
            synchronized (DorsazoServerStandIn.this) {
                return mScreenStr;
            }
        }

        @Override
        public ParcelFileDescriptor openConfigFile(String url) throws RemoteException {
            // config files are not downloaded here
            throw new RemoteException(new FileNotFoundException(url).toString());
        }

        @Override
        public ConfigInfo getConfigInfo() {
            synchronized (DorsazoServerStandIn.this) {
                return mConfig;
            }
        }

        /** Fetches the screen from the cloud again. */
        @Override
        public boolean triggerScreenChange(String reason) {
            JSONObject screen = mCloud.screenOfDevice(did());
            if (screen == null) return false;
            screenChanged(screen);
            return true;
        }
    }

    // ---- netcore ----

    private synchronized Token newToken() {
        return new Token(mCloud.issueToken(mUserId), Util.md5(mMac + System.nanoTime()), 7200);
    }

    private void netChanged(int which) {
        int n = mNetCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                mNetCallbacks.getBroadcastItem(i).onChanged(which);
            } catch (RemoteException ignore) {
            }
        }
        mNetCallbacks.finishBroadcast();
    }

    private class Net extends INetCoreModule.Stub {
        @Override
        public ClientInfo clientInfo() {
            return new ClientInfo(mMac, did(), "Android", "2");
        }

        @Override
        public synchronized DnsInfo dnsLookup(String domain) {
            DnsInfo cached = mDnsCache.get(domain);
            // no name server here: only what was put in the cache resolves
            return cached != null ? cached : new DnsInfo(domain, Collections.<String>emptyList(), 0);
        }

        @Override
        public synchronized void dnsPutCache(DnsInfo dnsInfo) {
            if (dnsInfo != null) mDnsCache.put(dnsInfo.domain, dnsInfo);
        }

        @Override
        public EnvInfo env() {
            EnvInfo.Env env = new EnvInfo.Env(mEnvName, mEnvName,
                    Collections.singletonList(mCloud.baseUrl()), Collections.<String>emptyList());
            return new EnvInfo(Collections.singletonList(env), Collections.<EnvInfo.Device>emptyList());
        }

        @Override
        public byte[] getCa(String id) {
            return null;
        }

        @Override
        public NetCoreConfig getConfig() {
            return new NetCoreConfig("none", false, false);
        }

        @Override
        public List<String> getDnsServers() {
            return Collections.emptyList();
        }

        @Override
        public FatalError getLastFatalError() {
            return FatalError.EMPTY;
        }

        @Override
        public List<String> getTrustRootCas() {
            // no CAs of its own: the client keeps the ones it has
            return null;
        }

        /** The cloud's live nodes, as the server reads them from the env's lookup. */
        @Override
        public Lookup lookup() {
            List<Lookup.Node> nodes = new ArrayList<>();
            JSONObject live = mCloud.liveNodes();
            for (Iterator<String> it = live.keys(); it.hasNext(); ) {
                String name = it.next();
                JSONArray list = live.optJSONArray(name);
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject n = list.optJSONObject(i);
                    nodes.add(new Lookup.Node(name, n.optString("node_id"), n.optString("ip_addr"),
                            n.optInt("port"), n.optString("base_url"), n.optString("c_domain"),
                            n.optString("c_host"), n.optInt("c_port")));
                }
            }
            return new Lookup(nodes, new Lookup.Delay());
        }

        @Override
        public void registCallback(INetCoreCallback callback, int version) {
            if (callback != null) mNetCallbacks.register(callback);
        }

        @Override
        public void reportApiCall(String method, int upBytes, int downBytes, int upTime,
                int downTime, String state) {
            synchronized (DorsazoServerStandIn.this) {
                apiCalls.add(String.format(Locale.ROOT, "%s %d/%d %d/%d %s", method, upBytes,
                        downBytes, upTime, downTime, state));
            }
        }

        @Override
        public boolean shouldBlockApi(String method) {
            return false;
        }

        @Override
        public boolean shouldDelayApi(String method) {
            return false;
        }

        @Override
        public TimeSyncInfo syncTime() {
            // this machine's clock is the network time here
            return new TimeSyncInfo(System.currentTimeMillis() - TimeSyncInfo.Companion.baseTime(), 0,
                    "local");
        }

        @Override
        public Token token() {
            synchronized (DorsazoServerStandIn.this) {
                return mToken;
            }
        }

        @Override
        public void tokenInvalid() {
            Token token = newToken();
            synchronized (DorsazoServerStandIn.this) {
                mToken = token;
            }
            netChanged(NetCoreListener.WHICH_TOKEN);
        }

        @Override
        public UserInfo userInfo() {
            return new UserInfo(mUserId, mApiKey);
        }
    }

    // ---- im ----

    /** A message from the IM server to this device, delivered to the registered listeners. */
    public void deliverImMessage(String fromJid, String msg) {
        int n = mImCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                mImCallbacks.getBroadcastItem(i).onNewMsg(fromJid, msg);
            } catch (RemoteException ignore) {
            }
        }
        mImCallbacks.finishBroadcast();
    }

    private class Im extends IImModule.Stub {
        @Override
        public void register(IImCallback cb, int mode) throws RemoteException {
            if (cb == null) return;
            mImCallbacks.register(cb);
            cb.onStateChanged(getState());
        }

        @Override
        public void sendMsg(String toJid, String msg) {
            synchronized (DorsazoServerStandIn.this) {
                imReplies.add(toJid + ": " + msg);
            }
        }

        @Override
        public synchronized int getState() {
            return mImState;
        }
    }

    // ---- package ----

    /** An upgrade the server found for a package; the listeners hear of it (type 1, added). */
    public void addUpgrade(UpgradeInfo info) {
        List<UpgradeInfo> all;
        synchronized (this) {
            mUpgrades.add(info);
            all = new ArrayList<>(mUpgrades);
        }
        broadcastUpgrade(1, info, all);
    }

    /**
     * Progress on the manual upgrade held for pkg (its state and extra, e.g. "downloading - 42%"):
     * the listeners hear of it (type 2, changed). False when no manual upgrade for pkg is held.
     */
    public boolean reportManualProgress(String pkg, int state, String extra) {
        UpgradeInfo changed = null;
        List<UpgradeInfo> all;
        synchronized (this) {
            for (UpgradeInfo info : mManualUpgrades) {
                if (!info.pkg.equals(pkg)) continue;
                info.setState(state);
                info.extra = extra;
                changed = info;
            }
            all = new ArrayList<>(mUpgrades);
            all.addAll(mManualUpgrades);
        }
        if (changed == null) return false;
        broadcastUpgrade(2, changed, all);
        return true;
    }

    private void broadcastUpgrade(int type, UpgradeInfo info, List<UpgradeInfo> all) {
        int n = mPkgCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                mPkgCallbacks.getBroadcastItem(i).onNewUpdateInfo(type, info, all);
            } catch (RemoteException ignore) {
            }
        }
        mPkgCallbacks.finishBroadcast();
    }

    public synchronized List<UpgradeInfo> manualUpgrades() {
        return new ArrayList<>(mManualUpgrades);
    }

    private class Pkg extends IPkgModule.Stub {
        @Override
        public List<AppInfo> getAppInfos() {
            return Collections.emptyList();
        }

        @Override
        public List<UpgradeInfo> getUpdateInfos() {
            synchronized (DorsazoServerStandIn.this) {
                List<UpgradeInfo> all = new ArrayList<>(mUpgrades);
                all.addAll(mManualUpgrades);
                return all;
            }
        }

        @Override
        public WhiteList getWhiteList() {
            return WhiteList.getEMPTY();
        }

        @Override
        public String[] listFiles(String pkg, String subPath) {
            return new String[0];
        }

        @Override
        public ParcelFileDescriptor openFile(String pkg, String path) throws RemoteException {
            throw new RemoteException(new FileNotFoundException(pkg + "/" + path).toString());
        }

        @Override
        public void register(IPkgCallback callback, int version) {
            if (callback != null) mPkgCallbacks.register(callback);
        }

        /** The app's manual upgrades replace the earlier ones. */
        @Override
        public void setManualUpgrade(List<UpgradeInfo> upgrade) {
            synchronized (DorsazoServerStandIn.this) {
                mManualUpgrades.clear();
                if (upgrade != null) mManualUpgrades.addAll(upgrade);
            }
        }

        @Override
        public void switchEnv(String env) throws RemoteException {
            synchronized (DorsazoServerStandIn.this) {
                envSwitches.add(env);
            }
            int n = mPkgCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mPkgCallbacks.getBroadcastItem(i).onSwitchEnv(env, "failed",
                            "only " + mEnvName + " here");
                } catch (RemoteException ignore) {
                }
            }
            mPkgCallbacks.finishBroadcast();
        }
    }

    /** This machine's first hardware address, as the device's MAC. */
    private static String machineMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] hw = ni.getHardwareAddress();
                if (ni.isLoopback() || hw == null || hw.length != 6) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : hw) {
                    if (sb.length() > 0) sb.append(':');
                    sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception ignore) {
            // no interfaces readable
        }
        return "02:00:00:00:00:01";
    }
}
