/*
 * Receives playback callbacks for one cached-item play request and passes them on to subclass
 * methods. The service calls into InnerBinder, which forwards to playStateChanged or playError on
 * this listener. Those either call the abstract onPlayStateChanged/onPlayError directly or post
 * them as tasks to the MessageLoop chosen at construction. The binder and the listener share
 * mListener, which destory clears so that later remote calls are dropped. State changes are
 * deduplicated under the listener's lock, while errors are forwarded every time.
 */
package com.dorsazo.player.client;

import android.os.RemoteException;

import ashy.earl.common.closure.Earl;
import ashy.earl.common.closure.Method1_0;
import ashy.earl.common.closure.Method2_0;
import ashy.earl.common.closure.Params1;
import ashy.earl.common.closure.Params2;
import ashy.earl.common.task.MessageLoop;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class PlayCachedItemListener
{
    @Retention(RetentionPolicy.SOURCE)
    public @interface State
    {
    }

    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_ERROR = 4;
    public static final int STATE_PLAY_END = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Error
    {
    }

    public static final int ERROR_NOT_CACHED = 1;
    public static final int ERROR_SERVICE_NOT_READY = 2;
    public static final int ERROR_REMOTE = 3;
    public static final int ERROR_PAUSED = 4;
    public static final int ERROR_PLAYER_NOT_IN_FRONT = 5;
    public static final int ERROR_PARAMS = 6;
    public static final int ERROR_BREAK_BY_NEW_TASK = 7;
    public static final int ERROR_WRONG_SCHEDULE = 8;
    public static final int ERROR_PLAY_ERROR = 9;
    public static final int ERROR_CANT_FIND = 10;

    /**
     * Unrecognised values fall through to "unknow-" plus the number, so 9 gives "unknow-9".
     */
    public static String stateToString(@State int state)
    {
        switch (state) {
            case STATE_IDLE: return "idle";
            case STATE_PREPARING: return "preparing";
            case STATE_PREPARED: return "prepared";
            case STATE_STARTED: return "started";
            case STATE_ERROR: return "error";
            case STATE_PLAY_END: return "play-end";
        }
        return "unknow-" + state;
    }

    /**
     * Uses the same fallback as stateToString, so 42 yields "unknow-42".
     */
    public static String errorToString(@Error int error)
    {
        switch (error) {
            case ERROR_NOT_CACHED: return "not-cached";
            case ERROR_SERVICE_NOT_READY: return "service-not-ready";
            case ERROR_REMOTE: return "remote";
            case ERROR_PAUSED: return "paused";
            case ERROR_PLAYER_NOT_IN_FRONT: return "player-not-in-front";
            case ERROR_PARAMS: return "params";
            case ERROR_BREAK_BY_NEW_TASK: return "break-by-new-task";
            case ERROR_WRONG_SCHEDULE: return "wrong-schedule";
            case ERROR_PLAY_ERROR: return "play-error";
            case ERROR_CANT_FIND: return "can't-find";
        }
        return "unknow-" + error;
    }

    /**
     * Static closure descriptor used with Earl.bind in playStateChanged; when the posted task
     * runs, it calls the abstract onPlayStateChanged on the bound listener with the bound state.
     */
    public static final Method1_0<PlayCachedItemListener, Void, Integer>
        onPlayStateChanged = new Method1_0<PlayCachedItemListener, Void, Integer>(
                PlayCachedItemListener.class, "onPlayStateChanged") {
            @Override
            public Void run(PlayCachedItemListener target, Params1<Integer> p)
            {
                target.onPlayStateChanged(u(p.p1));
                return null;
            }
    };

    /**
     * Counterpart for errors: when the task runs, the bound error code and reason string are
     * passed to onPlayError on the bound listener.
     */
    public static final Method2_0<PlayCachedItemListener, Void, Integer, String>
            onPlayError = new Method2_0<PlayCachedItemListener, Void, Integer, String>(
                PlayCachedItemListener.class, "onPlayError")
    {
        @Override
        public Void run(PlayCachedItemListener target, Params2<Integer, String> p)
        {
            target.onPlayError(u(p.p1), p.p2);
            return null;
        }
    };

    public abstract void onPlayStateChanged(@State int state);
    public abstract void onPlayError(@Error int error, String reason);

    /**
     * Stub handed to the service through getBinder. It keeps a strong reference to its listener
     * until destory nulls it; after that, incoming calls return without effect.
     */
    private static final class InnerBinder extends IPlayCachedItemListener.Stub
    {
        private PlayCachedItemListener mListener;
        public InnerBinder(PlayCachedItemListener l)
        {
            mListener = l;
        }

        public synchronized void destory()
        {
            mListener = null;
        }

        @Override
        public void onPlayStateChanged(int state) throws RemoteException
        {
            // The reference is copied under the lock and the listener is called outside it, so a
            // concurrent destory cannot null it mid-call and listener code never runs while
            // holding the binder's monitor.
            final PlayCachedItemListener l;
            synchronized (this) {
                l = mListener;
            }
            if (l == null) {
                return;
            }
            l.playStateChanged(state);
        }

        @Override
        public void onPlayError(int error, String reason) throws RemoteException
        {
            final PlayCachedItemListener l;
            synchronized (this) {
                l = mListener;
            }
            if (l == null) {
                return;
            }
            l.playError(error, reason);
        }
    }
    /**
     * Created once per listener; every getBinder call returns this same binder instance.
     */
    private InnerBinder mBinder = new InnerBinder(this);
    private int mState = STATE_IDLE;
    /**
     * When null, callbacks run synchronously on whatever thread calls playStateChanged/playError,
     * which includes binder threads for remote calls.
     */
    private final MessageLoop mCallbackLoop;

    protected PlayCachedItemListener()
    {
        // Captures whatever MessageLoop.current() returns at construction time, so construct the
        // listener on the thread whose loop should receive callbacks.
        mCallbackLoop = MessageLoop.current();
    }

    protected PlayCachedItemListener(MessageLoop callbackLoop)
    {
        mCallbackLoop = callbackLoop;
    }

    void playStateChanged(@State final int state)
    {
        // Repeated states are swallowed: two STATE_ERROR reports in a row dispatch
        // onPlayStateChanged only once. The check and the update share the lock with getState.
        synchronized (this) {
            if (mState == state) {
                return;
            }
            mState = state;
        }

        if (mCallbackLoop == null) {
            onPlayStateChanged(state);
        } else {
            mCallbackLoop.postTask(Earl.bind(onPlayStateChanged, this, state).task());
        }
    }

    /**
     * Unlike state changes, every error is forwarded, including identical repeats.
     */
    void playError(@Error final int error, final String reason)
    {
        if (mCallbackLoop == null) {
            onPlayError(error, reason);
        } else {
            mCallbackLoop.postTask(Earl.bind(onPlayError, this, error, reason).task());
        }
    }

    public synchronized @State int getState()
    {
        return mState;
    }
    public IPlayCachedItemListener getBinder() { return mBinder; }
    /**
     * Only detaches the binder from this listener; mState and any tasks already posted to the
     * callback loop are left as they are.
     */
    public void destory()
    {
        mBinder.destory();
    }
}
