/*
 * Wraps the remote ethernet module for app code. Each getter and setter reads mModule once into a
 * local and calls it. When the binder is absent or the call throws, it logs and returns a default.
 * Events travel from one IEthernetListener stub, registered with the module for all local
 * listeners, through a task posted to the main loop, to each entry of a ModifyList. The stub is
 * registered when a listener is added while the module is present, or on a new service if
 * listeners wait. It is unregistered when the last listener leaves. The singleton registers itself
 * with MagicShellClient in its constructor.
 */
package ashy.earl.magicshell.clientapi;

import android.os.IBinder;
import android.os.RemoteException;

import ashy.earl.common.app.App;
import ashy.earl.common.closure.Earl;
import ashy.earl.common.closure.Method2_0;
import ashy.earl.common.closure.Params2;
import ashy.earl.common.task.MessageLoop;
import ashy.earl.common.util.ModifyList;
import ashy.earl.magicshell.IMagicShellService;
import ashy.earl.magicshell.module.IEthernetListener;
import ashy.earl.magicshell.module.IEthernetManagerModule;
import ashy.earl.magicshell.module.net.IpConfiguration;

/**
 * Client-side wrapper for the remote "ethernet" module. Without the module, reads answer null,
 * false or 0 (disconnected) and writes answer false.
 */
public class EthernetManagerModule extends ClientModule<IEthernetManagerModule> {
    /**
     * Version passed with every registerListener call.
     */
    private static final int CLIENT_VERSION = 1;

    /**
     * volatile for the double-checked locking in get(): a thread that sees non-null also sees a
     * fully built instance.
     */
    private static volatile EthernetManagerModule sSelf;

    /**
     * Captured once; every remote event is posted here, so Listener methods run on that loop and
     * not on a binder thread.
     */
    private final MessageLoop mMainLoop;

    /**
     * Called on the main loop. Connect states are 0 disconnected, 1 connecting, 2 connected.
     */
    public interface Listener {
        void onAvailabilityChanged(String iface, boolean isAvailable);

        void onLinkStateChanged(String iface, boolean up);

        void onEnableChanged(String iface, boolean up);

        void onConnectStateChanged(String iface, int connectState);
    }

    /**
     * A ModifyList so a listener can add or remove listeners from inside a callback while a
     * dispatch loop walks the list.
     */
    private final ModifyList<Listener> mListeners = new ModifyList<>();

    /**
     * Tells whether mListener is registered with the current module; cleared on every service
     * change so a new connection registers again.
     */
    private boolean mListenerRegisted;

    private EthernetManagerModule() {
        super("ethernet", false);
        mMainLoop = App.getMainLoop();
        // registerModule() hands over the service at once if MagicShell is already connected.
        MagicShellClient.get().registerModule(this);
    }

    public static EthernetManagerModule get() {
        // Fast path without taking the lock once the instance exists.
        EthernetManagerModule self = sSelf;
        if (self != null) {
            return self;
        }
        synchronized (EthernetManagerModule.class) {
            if (sSelf == null) {
                sSelf = new EthernetManagerModule();
            }
        }
        return sSelf;
    }

    @Override
    protected IEthernetManagerModule asInterfaceLocked(IBinder binder) {
        // Turns the raw module binder into the typed proxy used by every call below.
        return IEthernetManagerModule.Stub.asInterface(binder);
    }

    @Override
    protected void onServiceChangeLocked(IMagicShellService service) {
        // A new connection has no registration yet: register again when listeners wait.
        mListenerRegisted = false;
        // Nothing to register when the service went away, the module binder is missing or no one
        // listens; the flag stays false, so a later addListener() registers.
        if (service == null || mModule == null || mListeners.isEmpty()) {
            return;
        }
        try {
            mModule.registerListener(mListener, CLIENT_VERSION);
            mListenerRegisted = true;
        } catch (RemoteException e) {
            logError("registerListener", null, e);
        }
    }

    public IpConfiguration getConfiguration() {
        // Read once into a local so the module cannot turn null between the check and the call if
        // the service dies meanwhile; every method below does the same.
        IEthernetManagerModule module = mModule;
        if (module == null) {
            logError("getConfiguration", SERVICE_NOT_AVAILABLE, null);
            return null;
        }
        try {
            return module.getConfiguration();
        } catch (RemoteException e) {
            logError("getConfiguration", null, e);
        }
        // Reached only after a RemoteException, for example when MagicShell dies mid-call.
        return null;
    }

    public boolean setConfiguration(IpConfiguration config) {
        IEthernetManagerModule module = mModule;
        if (module == null) {
            logError("setConfiguration", SERVICE_NOT_AVAILABLE, null);
            return false;
        }
        try {
            return module.setConfiguration(config);
        } catch (RemoteException e) {
            logError("setConfiguration", null, e);
        }
        return false;
    }

    /**
     * 0 disconnected, 1 connecting, 2 connected; 0 as well when the module is missing.
     */
    public int getEthernetConnectState() {
        IEthernetManagerModule module = mModule;
        if (module == null) {
            logError("getEthernetConnectState", SERVICE_NOT_AVAILABLE, null);
            return 0;
        }
        try {
            return module.getEthernetConnectState();
        } catch (RemoteException e) {
            logError("getEthernetConnectState", null, e);
        }
        return 0;
    }

    public boolean getEthernetEnabledState() {
        IEthernetManagerModule module = mModule;
        if (module == null) {
            logError("getEthernetEnabledState", SERVICE_NOT_AVAILABLE, null);
            return false;
        }
        try {
            return module.getEthernetEnabledState();
        } catch (RemoteException e) {
            logError("getEthernetEnabledState", null, e);
        }
        return false;
    }

    public boolean setEthernetEnabled(boolean enable) {
        IEthernetManagerModule module = mModule;
        if (module == null) {
            logError("setEthernetEnabled", SERVICE_NOT_AVAILABLE, null);
            return false;
        }
        try {
            return module.setEthernetEnabled(enable);
        } catch (RemoteException e) {
            logError("setEthernetEnabled", null, e);
        }
        return false;
    }

    /**
     * A listener added while MagicShell is away is registered once it connects.
     */
    public boolean addListener(Listener l) {
        if (l == null) {
            throw new IllegalArgumentException("listener must not be null");
        }
        // Added before the module check, so the listener is kept even when false is returned. A
        // false return means the stub is not registered yet, not that the listener was refused.
        mListeners.add(l);

        IEthernetManagerModule module = mModule;
        if (module == null) {
            logError("addListener", SERVICE_NOT_AVAILABLE, null);
            return false;
        }
        // One registration serves all local listeners, so only the first add on a connection
        // reaches the remote side.
        if (!mListenerRegisted) {
            try {
                module.registerListener(mListener, CLIENT_VERSION);
                mListenerRegisted = true;
            } catch (RemoteException e) {
                // The flag stays false, so the next addListener() tries again.
                return false;
            }
        }
        return true;
    }

    public boolean removeListener(Listener l) {
        if (l == null) {
            throw new IllegalArgumentException("listener must not be null");
        }
        // Removed before the module check, so the listener is gone locally even when false is
        // returned.
        mListeners.remove(l);

        IEthernetManagerModule module = mModule;
        if (module == null) {
            logError("removeListener", SERVICE_NOT_AVAILABLE, null);
            return false;
        }
        // Unregisters only once the last listener has left. For example, with two listeners,
        // removing one keeps the stub registered.
        if (mListeners.isEmpty() && mListenerRegisted) {
            // Cleared before the remote call, so a failed unregister is not retried and the next
            // add registers afresh.
            mListenerRegisted = false;
            try {
                module.unregisterListener(mListener);
            } catch (RemoteException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * The remote module calls this stub on a binder thread; each method only posts a task, so no
     * Listener code runs there.
     */
    private final IEthernetListener.Stub mListener = new IEthernetListener.Stub() {
        @Override
        public void onAvailabilityChanged(String iface, boolean isAvailable) {
            mMainLoop.postTask(Earl.bind(availabilityChanged, EthernetManagerModule.this, iface,
                    isAvailable));
        }

        @Override
        public void onLinkStateChanged(String iface, boolean up) {
            mMainLoop.postTask(Earl.bind(linkStateChanged, EthernetManagerModule.this, iface, up));
        }

        @Override
        public void onEnableChanged(String iface, boolean enabled) {
            mMainLoop.postTask(Earl.bind(enableChanged, EthernetManagerModule.this, iface, enabled));
        }

        @Override
        public void onConnectStateChanged(String iface, int state) {
            mMainLoop.postTask(Earl.bind(connectStateChanged, EthernetManagerModule.this, iface,
                    state));
        }
    };

    /**
     * Each of these four static methods runs on the main loop with this instance as receiver and
     * fans one event out to every current listener.
     */
    private static final Method2_0<EthernetManagerModule, Void, String, Boolean>
            availabilityChanged = new Method2_0<EthernetManagerModule, Void, String, Boolean>(
            EthernetManagerModule.class, "onAvailabilityChanged") {
        @Override
        public Void run(EthernetManagerModule receiver, Params2<String, Boolean> p) {
            // A listener removed inside a callback leaves a hole that ModifyList skips, so it gets
            // nothing more from this walk; one added waits for the next event.
            for (Listener l : receiver.mListeners) {
                l.onAvailabilityChanged(p.p1, u(p.p2));
            }
            return null;
        }
    };

    private static final Method2_0<EthernetManagerModule, Void, String, Boolean>
            linkStateChanged = new Method2_0<EthernetManagerModule, Void, String, Boolean>(
            EthernetManagerModule.class, "onLinkStateChanged") {
        @Override
        public Void run(EthernetManagerModule receiver, Params2<String, Boolean> p) {
            for (Listener l : receiver.mListeners) {
                l.onLinkStateChanged(p.p1, u(p.p2));
            }
            return null;
        }
    };

    private static final Method2_0<EthernetManagerModule, Void, String, Boolean>
            enableChanged = new Method2_0<EthernetManagerModule, Void, String, Boolean>(
            EthernetManagerModule.class, "onEnableChanged") {
        @Override
        public Void run(EthernetManagerModule receiver, Params2<String, Boolean> p) {
            for (Listener l : receiver.mListeners) {
                l.onEnableChanged(p.p1, u(p.p2));
            }
            return null;
        }
    };

    private static final Method2_0<EthernetManagerModule, Void, String, Integer>
            connectStateChanged = new Method2_0<EthernetManagerModule, Void, String, Integer>(
            EthernetManagerModule.class, "onConnectStateChanged") {
        @Override
        public Void run(EthernetManagerModule receiver, Params2<String, Integer> p) {
            for (Listener l : receiver.mListeners) {
                l.onConnectStateChanged(p.p1, u(p.p2));
            }
            return null;
        }
    };
}
