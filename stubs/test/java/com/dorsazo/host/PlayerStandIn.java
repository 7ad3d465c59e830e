package com.dorsazo.host;

import android.os.RemoteException;

import com.dorsazo.player.client.IPlayCachedItemListener;
import com.dorsazo.player.client.IPlayerServiceNew;
import com.dorsazo.player.client.data.CacheUsage;
import com.dorsazo.player.client.data.PlayInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the player app (package com.dorsazo.player, service
 * com.dorsazo.player.server.PlayerServiceNew, IPlayerServiceNew). Nothing is played: the cache
 * usage is counted from the files in its cache directory (one "all" entry for that storage), the
 * template list, the error history and the linkage layout are what a test gave it, and play
 * requests are recorded (answered "not cached" while the cache is empty). Registered by HostGlue.
 */
public class PlayerStandIn extends IPlayerServiceNew.Stub {
    public static final String PKG = "com.dorsazo.player";
    public static final String SERVICE = "com.dorsazo.player.server.PlayerServiceNew";
    /** Newer than every version the client checks for. */
    public static final int VERSION_CODE = 30060300;

    private static final int STATE_STARTED = 3;
    private static final int STATE_ERROR = 4;
    private static final int ERROR_NOT_CACHED = 1;

    public final File cacheDir;
    private final JSONArray mTemplates = new JSONArray();
    private final JSONArray mErrors = new JSONArray();
    private String mLinkMoveLayout;
    public final List<PlayInfo> playRequests = new ArrayList<>();

    public PlayerStandIn(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    /** A template the player has scheduled, as the player lists it (playType is its kind). */
    public synchronized void addTemplate(JSONObject template) {
        mTemplates.put(template);
    }

    /** An error the player met, a JSON object kept as a string, as the player records it. */
    public synchronized void addError(JSONObject error) {
        mErrors.put(error.toString());
    }

    public synchronized void setLinkMoveLayout(String layout) {
        mLinkMoveLayout = layout;
    }

    @Override
    public List<CacheUsage> getCacheUsages() {
        long[] sizeCount = new long[2];
        count(cacheDir, sizeCount);
        List<CacheUsage> usages = new ArrayList<>();
        usages.add(new CacheUsage(0, cacheDir.getPath(), "all", 0, 0, 0, 0, sizeCount[0],
                (int) sizeCount[1]));
        return usages;
    }

    @Override
    public synchronized String getHistroyErrorInfo() {
        return mErrors.toString();
    }

    @Override
    public synchronized String getLinkMoveLayoutInfo() {
        return mLinkMoveLayout;
    }

    @Override
    public synchronized String getPlayTemplateLst() {
        return mTemplates.toString();
    }

    @Override
    public void playCachedItem(PlayInfo playInfo, IPlayCachedItemListener listener)
            throws RemoteException {
        synchronized (this) {
            playRequests.add(playInfo);
        }
        if (listener == null) return;
        long[] sizeCount = new long[2];
        count(cacheDir, sizeCount);
        if (sizeCount[1] == 0) {
            listener.onPlayStateChanged(STATE_ERROR);
            listener.onPlayError(ERROR_NOT_CACHED, "nothing cached");
        } else {
            listener.onPlayStateChanged(STATE_STARTED);
        }
    }

    private static void count(File f, long[] sizeCount) {
        File[] files = f.listFiles();
        if (files == null) return;
        for (File c : files) {
            if (c.isDirectory()) {
                count(c, sizeCount);
            } else {
                sizeCount[0] += c.length();
                sizeCount[1]++;
            }
        }
    }
}
