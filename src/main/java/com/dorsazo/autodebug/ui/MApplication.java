/*
 * Builds process-wide shared state that other classes read through static fields. The constructor
 * stores the application context and resources, registers a MagicShell service listener, builds
 * one cached OkHttpClient, obtains the screen, network and player clients, and parses screen info.
 * remoteHandler and stableHandler start as null and are filled in later by the screens that own
 * them, so this constructor must run before any of these fields is read.
 */
package com.dorsazo.autodebug.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import ashy.earl.magicshell.clientapi.MagicShellClient;

import com.dorsazo.autodebug.bean.javabean.ReleaseAppInfo;
import com.dorsazo.autodebug.bean.javabean.ScreenInfo;
import com.dorsazo.autodebug.impl.BluetoothCheckCommunicationListener;
import com.dorsazo.autodebug.util.CommonUtils;
import com.dorsazo.net.NetCore;
import com.dorsazo.player.client.PlayerClient;
import com.dorsazo.screen.ScreenClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class MApplication {

    public final String TAG = "autuodebug";
    public static final String  storageFilePath = "/data/data/com.dorsazo.autodebug/";
    public static Context mContext;
    /**
     * Assigned when the class loads, before any constructor runs; the constructor only calls
     * initPlayerClient on it.
     */
    public static PlayerClient sPlayerClient = PlayerClient.get();
    public static NetCore netCore;


    public static BluetoothCheckCommunicationListener mBluetoothCheckCommunicationListener;
    public static OkHttpClient mOkHttpClient;

    public static ScreenInfo screenInfo;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static String BASEURL;
    public static String CENV = "pub";
    public static String MIMPORT = "&^%$#PLA";

    public static double LIMIT_FREE_SPACE = 200;

    public static ArrayList<ReleaseAppInfo> releaseAppInfos = null;

    public static Handler remoteHandler = null;
    public static Handler stableHandler = null;

    public static boolean isMagicShellConnected = false;

    /**
     * Static so the listener is created and registered with MagicShellClient only once per
     * process, even if MApplication is constructed more than once.
     */
    private static MagicShellClient.ServiceListener sServiceListener = null;


    public static final String UUID = "00001101-0000-1000-8000-00805F9B34FB";

    public static Resources mResources = null;

    public static ScreenClient screenManager = null;

    public MApplication(Context con) {
        // Order matters: mContext must hold the application context before initPlayerClient
        // receives it, and screenManager must be assigned before getScreenInfoAndParse reads it.
        // Each construction also resets releaseAppInfos to null.
        this.mContext = con.getApplicationContext();
        mResources = con.getResources();
        initMagicShell(con);

        initOkHttpClient();

        releaseAppInfos = null;
        screenManager = ScreenClient.get();
        netCore = NetCore.get();
        sPlayerClient.initPlayerClient(mContext);

        screenInfo = CommonUtils.getScreenInfoAndParse(screenManager);
    }

    public void initMagicShell(Context con) {
        MagicShellClient client = MagicShellClient.get();
        client.installMagicShell(con);
        if (sServiceListener == null) {
            sServiceListener = new MagicShellClient.ServiceListener() {
                @Override
                public void onStateChanged(int state) {
                    // Only state 3 sets the flag, and nothing in this class sets it back to false.
                    if(state == 3) {
                        isMagicShellConnected = true;
                    }
                }
            };
            client.addServiceListener(sServiceListener);
        }
    }

    private void initOkHttpClient() {
        // A client built by an earlier construction is reused, so the cache and interceptor are
        // set up once.
        if (mOkHttpClient != null) {
            return;
        }
        File sdcache = new File("/sdcard", "cache_xx");
        // 100 * 1024 * 1024 = 104857600 bytes of disk cache in /sdcard/cache_xx.
        int cacheSize = 100 * 1024 * 1024;

        Cache cache = new Cache(sdcache, cacheSize);

        // 网络拦截器：改写响应的缓存头
        mOkHttpClient = new OkHttpClient().newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain
                                .request());

                        // As a network interceptor this rewrites the server's response before
                        // OkHttp's cache sees it, so cached responses get max-age 2419200 seconds
                        // (2419200 / 86400 = 28 days) whatever the server sent.
                        Response response1 = response.newBuilder()
                                .removeHeader("Pragma")
                                .removeHeader("Cache-Control")
                                // cache for 28 days
                                .header("Cache-Control", "public, max-age=2419200")
                                .build();
                        return response1;
                    }
                })
                .cache(cache)
                .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                .build();


    }

}
