/*
 * Application subclass that, at process start, sets up the IM client, screen-info tracking and a
 * content provider, applies a stored Wi-Fi switch, and then exposes the results through static
 * getters. onCreate saves the application context, calls ImClient.init, installs the shell client
 * and calls CommonUtils.grantPermission before running initApp. Screen info is kept in a static
 * field that a ScreenClient listener refreshes. That listener also forwards each update to one
 * optional ScreenStateChangeImpl. All static state stays null or false until onCreate has run.
 */
package com.dorsazo.leansettings;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import ashy.earl.magicshell.clientapi.MagicShellClient;
import ashy.earl.magicshell.clientapi.SystemPropertiesModule;

import com.dorsazo.data.ScreenFetchState;
import com.dorsazo.data.ScreenInfo;
import com.dorsazo.im.ImClient;
import com.dorsazo.leansettings.ethernet.EthernetUtils;
import com.dorsazo.leansettings.im.RemoteCheckIM;
import com.dorsazo.leansettings.utils.CommonUtils;
import com.dorsazo.leansettings.utils.ContentResolverUtils;
import com.dorsazo.leansettings.wifi.AdolphWiFiManager;
import com.dorsazo.screen.ScreenClient;
import com.dorsazo.screen.ScreenListener;

public class App extends Application {
    private final String TAG = "App";

    private static Context sAppContext;
    private static ScreenInfo screenInfo;
    private static ImClient imClient;
    private static boolean isEngineerMode;

    public interface ScreenStateChangeImpl {
        void onScreenInfoChange(ScreenInfo screenInfo);
    }

    /**
     * Single slot: setScreenStateChangeImpl replaces any earlier listener, and null turns
     * forwarding off. A listener only receives changes that arrive after it is registered, not the
     * value already held.
     */
    private static ScreenStateChangeImpl mScreenStateChangeImpl;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        // Must come before initApp, because initImClient calls ImClient.get.
        ImClient.init(this);

        MagicShellClient.get().installMagicShell(this);
        CommonUtils.grantPermission(this);
        initApp();
    }

    private void initApp() {
        initScreenManager();
        initImClient();
        initContentResolver();
        manageWifiState();
    }

    private void initScreenManager() {
        ScreenClient screenClient = ScreenClient.get();
        // The listener is added before the current snapshot is read below. The static field
        // therefore starts with that snapshot, and each later callback replaces it.
        screenClient.addListener(new ScreenListener() {
            @Override
            public void onScreenInfoChanged(ScreenInfo screenInfo, String source) {
                Log.d(TAG, "onScreenInfoChanged: Source = " + source);
                App.screenInfo = screenInfo;
                // Updates can arrive before any listener is registered; the field is still
                // refreshed in that case.
                if (mScreenStateChangeImpl != null){
                    mScreenStateChangeImpl.onScreenInfoChange(screenInfo);
                }
            }

            @Override
            public void onScreenFetchStateChanged(ScreenFetchState screenFetchState) {
                Log.d(TAG, "onScreenFetchStateChanged: State = " + screenFetchState);
            }
        });
        screenInfo = screenClient.getScreenInfo();
    }

    private void initImClient() {
        imClient = ImClient.get();
        imClient.addListener(new RemoteCheckIM());
    }

    private void initContentResolver() {
        ContentResolverUtils mContentResolverUtils = new ContentResolverUtils(this);
        mContentResolverUtils.initContentProvider();
    }

    private void manageWifiState() {
        // Defaults to true when the property is unset, so Wi-Fi is closed only when the property
        // is explicitly false. For example, unset gives true and nothing is closed; "false" leads
        // to closeWiFi.
        boolean onoffWifi = SystemPropertiesModule.getBoolean("persist.sys.onoff.wifi", true);
        AdolphWiFiManager manager = AdolphWiFiManager.getInstance(this);
        if(! onoffWifi) {
            manager.closeWiFi();
        }
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static ScreenInfo getScreenInfo() {
        return screenInfo;
    }

    public static ImClient getImClient() {
        return imClient;
    }

    /**
     * Changed only through setEngineerMode and false until then; nothing in this class reads it.
     */
    public static boolean isEngineerMode() {
        return isEngineerMode;
    }

    public static void setEngineerMode(boolean isEngineerMode) {
        App.isEngineerMode = isEngineerMode;
    }

    public static void setScreenStateChangeImpl(ScreenStateChangeImpl screenStateChangeImpl){
        mScreenStateChangeImpl = screenStateChangeImpl;
    }

    private void setEthernet() {

        android.util.Log.d("lk", "[App] setEthernet");
        MagicShellClient.runWhenReady(new Runnable() {
            @Override
            public void run() {
                boolean isUseStaticEth = SystemPropertiesModule.getBoolean("persist.sys.static.eth", false);
                android.util.Log.d("lk", "[App] setEthernet isUseStaticEth:" + isUseStaticEth);
                if (isUseStaticEth) {
                    EthernetUtils.getSingleton().setStaticIpConfiguration();
                } else {
                    EthernetUtils.getSingleton().setDhcpIpConfiguration();
                }
            }
        });
    }
}
