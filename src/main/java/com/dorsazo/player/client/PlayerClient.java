/*
 * Process-wide client for the player service. A lazily created singleton binds through the Client
 * base class, and its public calls forward to the IPlayerServiceNew proxy obtained when the
 * connection is made. Calls that need newer service features first compare the installed service
 * package's version code against a minimum, and that code is cached until the service dies.
 * Playback requests are wrapped in PlayInfo and sent through playCachedItem, which reports local
 * failures to the optional listener as an error state followed by an error code.
 */
package com.dorsazo.player.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import ashy.earl.common.app.App;
import ashy.earl.common.util.Client;

import com.dorsazo.player.client.data.AnimationInfo;
import com.dorsazo.player.client.data.CacheUsage;
import com.dorsazo.player.client.data.PlayInfo;

import java.util.List;

public class PlayerClient extends Client<IPlayerServiceNew>
{
    public @interface PlayerVersion
    {
        String version();
        int versionCode();
    }

    public static final String LOG_TAG = "PlayerClient";

    private static final String SERVICE_PKG = "com.dorsazo.player";
    private static final String SERVICE_NAME = "com.dorsazo.player.server.PlayerServiceNew";

    /**
     * Volatile so that the unsynchronised fast path in get sees a fully constructed instance
     * published by the locked path.
     */
    private static volatile PlayerClient sSelf;
    /**
     * -1 means the version has not been read yet or was unavailable.
     */
    private int mPlayerVersion = -1;

    private PlayerClient()
    {
        super(SERVICE_PKG, SERVICE_NAME, LOG_TAG);
    }

    static Context appContext()
    {
        return App.getAppContext();
    }

    @Override
    protected void onStateChanged(int newState)
    {

    }

    @Override
    protected IPlayerServiceNew onServiceConnectedLocked(IBinder s) throws RemoteException
    {
        return IPlayerServiceNew.Stub.asInterface(s);
    }

    @Override
    protected void onServiceDiedLocked()
    {
        // Forgets the cached version so the next version check reads the package version again
        // rather than trusting a value from before the service died.
        mPlayerVersion = -1;
    }

    public static PlayerClient get()
    {
        if (sSelf != null) {
            return sSelf;
        }
        synchronized (PlayerClient.class) {
            if (sSelf == null) {
                sSelf = new PlayerClient();
            }
        }
        return sSelf;
    }

    public void initPlayerClient(Context context)
    {
        connectService(context);
    }

    public void releasePlayerClient()
    {
        release();
    }

    /**
     * Null is returned for an old service, a missing connection and a remote failure alike, so
     * callers cannot tell these cases apart.
     */
    public String getTemplateInfoLst()
    {
        if (isLowVersionPlayer("getTemplateInfoLst", 30056800)) {
            return null;
        }
        try {
            IPlayerServiceNew ps = service();
            if(ps == null) return null;
            return ps.getPlayTemplateLst();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getTemplateErrorInfo()
    {
        if (isLowVersionPlayer("getTemplateErrorInfo", 30056800)) {
            return null;
        }
        try {
            IPlayerServiceNew ps = service();
            if(ps == null) return null;
            return ps.getHistroyErrorInfo();
        }catch (RemoteException e){
            e.printStackTrace();
        }
        return null;
    }

    public String getLinkMoveLayoutInfo()
    {
        if (isLowVersionPlayer("getLinkMoveLayoutInfo", 30060300)) {
            return null;
        }
        try {
            IPlayerServiceNew ps = service();
            if(ps == null) return null;
            return ps.getLinkMoveLayoutInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<CacheUsage> getCacheUsage()
    {
        if (isLowVersionPlayer("getCacheUsage", 30056800)) {
            return null;
        }
        try {
            IPlayerServiceNew ps = service();
            if (ps == null) {
                return null;
            }
            return ps.getCacheUsages();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void resumePlay(
            AnimationInfo animation,
            PlayCachedItemListener listener
    ){
        // Only the first PlayInfo argument differs between resumePlay, playPre and playNext (4, 2
        // and 1); item and play control stay null.
        playCachedItem(new PlayInfo(
                4,
                null, animation, null),
                listener
        );
    }

    public void playPre(
            AnimationInfo animation,
            PlayCachedItemListener listener
    ){
        playCachedItem(new PlayInfo(
                2,
                null, animation, null),
                listener
        );
    }

    public void playNext(
            AnimationInfo animation,
            PlayCachedItemListener listener
    ){
        playCachedItem(new PlayInfo(
                1,
                null, animation, null),
                listener
        );
    }

    public void playSection(
            PlayInfo.ItemInfo item,
            AnimationInfo animation,
            PlayInfo.PlayControl playControl,
            PlayCachedItemListener listener
    ) {
        playCachedItem(new PlayInfo(
                        3,
                        item, animation, playControl),
                listener
        );
    }

    /**
     * Fire-and-forget: no listener is passed, so a missing service or a remote failure goes
     * unreported.
     */
    public void playNextLinkmove()
    {
        if (isLowVersionPlayer("playNextLinkmove", 2002149)) {
            return;
        }
        playCachedItem(new PlayInfo(
                        5,
                        null, null, null),
                null
        );
    }

    /**
     * Reads the version code lazily on first use. If the package info is unavailable, the cache
     * stays -1, so each later call retries the lookup and, because -1 is below any positive
     * minimum, reports the service as too old. For example, with 30056799 installed, a 30056800
     * requirement logs an error and returns true.
     */
    private boolean isLowVersionPlayer(String method, int requiredVersion)
    {
        synchronized (this) {
            if (mPlayerVersion == -1) {
                mPlayerVersion = getPlayerVersionCode();
            }
            if (mPlayerVersion < requiredVersion) {
                Log.e(LOG_TAG, method + " required player version[" + requiredVersion
                    + "], current is:" + mPlayerVersion);
                return true;
            }
            return false;
        }
    }

    private void playCachedItem(PlayInfo playInfo, PlayCachedItemListener listener)
    {
        // service() may return null while disconnected. In that case the listener receives
        // STATE_ERROR followed by ERROR_SERVICE_NOT_READY with the reason "service-not-ready",
        // both through the same dispatch path as remote callbacks.
        IPlayerServiceNew ps = service();
        if (ps == null) {
            if (listener != null) {
                listener.playStateChanged(PlayCachedItemListener.STATE_ERROR);
                listener.playError(PlayCachedItemListener.ERROR_SERVICE_NOT_READY,
                        PlayCachedItemListener.errorToString(
                                PlayCachedItemListener.ERROR_SERVICE_NOT_READY
                        ));
            }
            return;
        }
        try {
            // The listener's binder lets the service call back; with no listener, the service gets
            // null and no callbacks arrive.
            ps.playCachedItem(playInfo, listener == null ? null : listener.getBinder());
        } catch (RemoteException e) {
            // The reason passed to the listener is the exception message, which can be null.
            if (listener != null) {
                listener.playStateChanged(PlayCachedItemListener.STATE_ERROR);
                listener.playError(PlayCachedItemListener.ERROR_REMOTE, e.getMessage());
            }
        }
    }

    private int getPlayerVersionCode()
    {
        // Returns the version code of the service package as reported by getServerInfo, or -1 when
        // getServerInfo returns null.
        PackageInfo pi = getServerInfo(0);
        return pi == null ? -1 : pi.versionCode;
    }
}
