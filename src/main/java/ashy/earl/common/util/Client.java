/*
 * Keeps a binding to a service of another package alive. connectService() stores the application
 * context once, listens for changes to that package and calls bind(), which checks that the
 * package is installed, enabled and, when a signature is given, signed with it before
 * bindService(). The ServiceConnection callbacks and reconnect() move the state and set or clear
 * the service that subclasses build from the binder. Every state change goes through setState(),
 * which updates mState under the lock and then calls onStateChanged() and the listeners outside
 * it. release() undoes connectService() and ends in state 0.
 */
package ashy.earl.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.RemoteException;

import ashy.earl.common.app.App;
import ashy.earl.common.task.MessageLoop;

/**
 * Client of a service in another package: binds pkg/serviceClass, checks that the peer package
 * is signed with the given certificate (when one is given) and keeps the binding up. Its state is
 * 0 released, 1 connecting, 2 bound and waiting for the service, 3 connected, 4 peer not
 * installed, 5 peer disabled, 6 can't bind (no such service, refused or wrong signature). A change
 * of the peer package makes it connect again. Subclasses turn the binder into the service under
 * the client's lock (the ...Locked methods).
 */
public abstract class Client<S> {
    private static final int STATE_RELEASED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_BOUND = 2;
    private static final int STATE_CONNECTED = 3;
    private static final int STATE_NOT_INSTALLED = 4;
    private static final int STATE_DISABLED = 5;
    private static final int STATE_CANT_BIND = 6;

    public interface ServiceListener {
        void onStateChanged(int state);
    }

    protected final MessageLoop mMainLoop = App.getMainLoop();
    private final String mPkg;
    private final String mServiceClass;
    private final String mName;
    private final String mTag;
    private final Signature mSignature;
    private final ModifyList<ServiceListener> mListeners = new ModifyList<>();
    private Context mContext;
    private PackageChangeHelper.PackageListener mPackageListener;
    /**
     * True from just before bindService() until unbind(); onServiceConnected() ignores callbacks
     * while it is false, so a late connection after release or a failed bind sets no service.
     */
    private boolean mBound;
    private int mState = STATE_RELEASED;
    private S mService;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The state is chosen under the lock but set after leaving it, so listeners never run
            // while holding the client's lock.
            int state = STATE_CONNECTED;
            synchronized (Client.this) {
                if (!mBound) return;
                try {
                    mService = onServiceConnectedLocked(binder);
                } catch (RemoteException e) {
                    L.w(mTag, e, mName + " service connected with error");
                    mService = null;
                    state = STATE_CANT_BIND;
                }
            }
            setState(state);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service object is dropped and onServiceDiedLocked() runs, but the binding is
            // kept.
            serviceDied();
            // the system binds it again when the peer restarts
            setState(STATE_BOUND);
        }

        @Override
        public void onBindingDied(ComponentName name) {
            // A dead binding is undone and bound again from scratch, with all of bind()'s checks.
            reconnect();
        }
    };

    public Client(String pkg, String serviceClass, String tag) {
        this(pkg, serviceClass, tag, tag, null);
    }

    public Client(String pkg, String serviceClass, String name, String tag, Signature signature) {
        mPkg = pkg;
        mServiceClass = serviceClass;
        mName = name;
        mTag = tag;
        mSignature = signature;
    }

    protected abstract S onServiceConnectedLocked(IBinder binder) throws RemoteException;

    protected abstract void onServiceDiedLocked();

    protected void onStateChanged(int state) {
    }

    public void connectService(Context context) {
        synchronized (this) {
            // Only the first call takes effect until release(); later calls keep the existing
            // context and listener.
            if (mContext != null) return;
            mContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            mPackageListener = new PackageChangeHelper.PackageListener(
                    PackageChangeHelper.REASON_ALL) {
                @Override
                protected void onPackageChagned(PackageChangeHelper.ExtraInfo info) {
                    // Any change reported for the peer package rebinds, which runs the install,
                    // enabled and signature checks again.
                    if (mPkg.equals(info.pkgName)) reconnect();
                }
            };
        }
        PackageChangeHelper.get(mContext).addListener(mPackageListener);
        bind();
    }

    public void release() {
        Context context;
        synchronized (this) {
            context = mContext;
            // Calling release() before connectService(), or a second time, does nothing.
            if (context == null) return;
            mContext = null;
        }
        PackageChangeHelper.get(context).removeListener(mPackageListener);
        unbind(context);
        setState(STATE_RELEASED);
    }

    public synchronized S service() {
        return mService;
    }

    public synchronized int getState() {
        return mState;
    }

    /** A listener added while the client is connected learns that state at once; the others don't. */
    public void addServiceListener(ServiceListener listener) {
        mListeners.add(listener);
        if (getState() == STATE_CONNECTED) listener.onStateChanged(STATE_CONNECTED);
    }

    /**
     * The peer's package info, or null when it isn't installed.
     */
    protected PackageInfo getServerInfo(int flags) {
        // Before connectService() this uses App's context, so App.appOnCreate() must have run.
        Context context = mContext != null ? mContext : App.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(mPkg, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void reconnect() {
        Context context;
        synchronized (this) {
            context = mContext;
        }
        // After release() there is nothing to rebind.
        if (context == null) return;
        unbind(context);
        bind();
    }

    @SuppressWarnings("deprecation")
    private void bind() {
        Context context;
        synchronized (this) {
            context = mContext;
        }
        if (context == null) return;
        // Each check below that fails ends in state 4, 5 or 6 without binding.
        setState(STATE_CONNECTING);
        PackageInfo info = getServerInfo(PackageManager.GET_SIGNATURES);
        if (info == null) {
            setState(STATE_NOT_INSTALLED);
            return;
        }
        // Missing application info is treated as enabled.
        if (info.applicationInfo != null && !info.applicationInfo.enabled) {
            setState(STATE_DISABLED);
            return;
        }
        // The check passes when any one of the package's signatures equals the expected one.
        if (mSignature != null && !signedWith(info.signatures, mSignature)) {
            L.w(mTag, null, mName + " " + mPkg + " isn't signed as expected");
            setState(STATE_CANT_BIND);
            return;
        }
        Intent intent = new Intent().setClassName(mPkg, mServiceClass);
        boolean bound;
        try {
            synchronized (this) {
                // Set before bindService() so that a connection delivered for this bind is
                // accepted.
                mBound = true;
            }
            bound = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            L.w(mTag, e, mName + " can't bind " + mPkg + "/" + mServiceClass);
            bound = false;
        }
        if (!bound) {
            // A failed bind still goes through unbind() to clear mBound and unregister the
            // connection.
            unbind(context);
            setState(STATE_CANT_BIND);
            return;
        }
        synchronized (this) {
            // If a callback has already moved the state, for example to 3 because the service
            // connected first, it is not set back to 2.
            if (mState != STATE_CONNECTING) return;
        }
        setState(STATE_BOUND);
    }

    private static boolean signedWith(Signature[] signatures, Signature expected) {
        if (signatures == null) return false;
        for (Signature s : signatures) {
            if (expected.equals(s)) return true;
        }
        return false;
    }

    private void unbind(Context context) {
        boolean wasBound;
        synchronized (this) {
            wasBound = mBound;
            mBound = false;
        }
        if (wasBound) {
            try {
                context.unbindService(mConnection);
            } catch (IllegalArgumentException ignore) {
                // never bound
            }
        }
        // The service is cleared even when nothing was bound.
        serviceDied();
    }

    private void serviceDied() {
        synchronized (this) {
            // onServiceDiedLocked() runs only when a service was set, so once per connection.
            if (mService == null) return;
            mService = null;
            onServiceDiedLocked();
        }
    }

    private void setState(int state) {
        synchronized (this) {
            // Setting the same state again notifies no one.
            if (mState == state) return;
            mState = state;
        }
        // onStateChanged() is called before the listeners, on whatever thread changed the state.
        onStateChanged(state);
        for (ServiceListener listener : mListeners) {
            listener.onStateChanged(state);
        }
    }
}
