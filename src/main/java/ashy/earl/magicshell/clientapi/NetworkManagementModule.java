/*
 * Client-side wrapper around the remote network-management module: it reads and changes interface
 * enable state, link state and MTU, and relays interface, address and route events to local
 * listeners. Each query reads the current binder from mModule once and returns false when none is
 * bound. A RemoteException from a query is swallowed and also gives false. Events arrive on the
 * binder stub mObserver, which posts each one to the main loop through a static Method object; the
 * matching private method then walks mListeners. The observer is registered remotely only while
 * listeners exist, by addListener or by onServiceChangeLocked, and is unregistered when the last
 * listener goes.
 */
package ashy.earl.magicshell.clientapi;

import android.net.LinkAddress;
import android.net.RouteInfo;
import android.os.IBinder;
import android.os.RemoteException;

import ashy.earl.common.app.App;
import ashy.earl.common.closure.Earl;
import ashy.earl.common.closure.Method1_0;
import ashy.earl.common.closure.Method2_0;
import ashy.earl.common.closure.Params1;
import ashy.earl.common.closure.Params2;
import ashy.earl.common.task.MessageLoop;
import ashy.earl.common.util.ModifyList;
import ashy.earl.magicshell.IMagicShellService;
import ashy.earl.magicshell.module.INetworkManagementEventObserver;
import ashy.earl.magicshell.module.INetworkManagementModule;

public class NetworkManagementModule extends ClientModule<INetworkManagementModule> {
    /**
     * Version sent with mObserver on every registerObserver call, both when the first listener is
     * added and when a new service arrives.
     */
    private static final int CLIENT_VERSION = 2;

    /**
     * Lazily created single instance; volatile so the unsynchronized read in get() sees a fully
     * built object.
     */
    private static volatile NetworkManagementModule sSelf;

    /**
     * Every observer callback is posted here, so listener code runs on the main loop and not on
     * the binder thread that delivered the event.
     */
    private final MessageLoop mMainLoop;

    /**
     * Each callback runs on the main loop, once for each listener present in mListeners when the
     * posted task runs.
     */
    public interface NetworkManagementListener {

        void interfaceStatusChanged(String iface, boolean up);
        void interfaceLinkStateChanged(String iface, boolean up);
        void interfaceAdded(String iface);
        void interfaceRemoved(String iface);
        void addressUpdated(String iface, LinkAddress address);
        void addressRemoved(String iface, LinkAddress address);
        void routeRemoved(RouteInfo route);
        void routeUpdated(RouteInfo route);
    }

    /**
     * Local listeners; the remote observer is needed only while this list is non-empty.
     */
    private ModifyList<NetworkManagementListener> mListeners;

    /**
     * True while mObserver is registered with the remote module, so addListener registers only
     * once and removeListener unregisters only what was registered. It is cleared whenever the
     * service or module is lost, because a new module needs a fresh registration.
     */
    private boolean mListenerRegisted;

    /**
     * Private so that get() creates at most one instance, and the module is therefore registered
     * with MagicShellClient only once.
     */
    private NetworkManagementModule() {
        super("network-management", false);

        mMainLoop = App.getMainLoop();
        mListeners = new ModifyList<>();

        MagicShellClient sc = MagicShellClient.get();
        sc.registerModule(this);
    }

    /**
     * Double-checked locking: the fast path reads sSelf once into a local, and only a null result
     * takes the class lock and re-checks, so two racing first callers still build a single
     * instance.
     */
    public static NetworkManagementModule get() {
        NetworkManagementModule self = sSelf;
        if (self != null) {
            return self;
        }
        synchronized (NetworkManagementModule.class) {
            if (sSelf == null) {
                sSelf = new NetworkManagementModule();
            }
        }
        return sSelf;
    }

    @Override
    protected INetworkManagementModule asInterfaceLocked(IBinder service) {
        return INetworkManagementModule.Stub.asInterface(service);
    }

    /**
     * Losing the service or the module clears the flag, so the next connection registers again. On
     * a new connection the observer is registered only if listeners were added earlier, even while
     * no module was bound. A RemoteException leaves the flag false, so the next addListener
     * retries.
     */
    @Override
    protected void onServiceChangeLocked(IMagicShellService svc) {
        if (svc == null || mModule == null) {
            mListenerRegisted = false;
            return;
        }

        int size = mListeners.size();
        if (size > 0) {
            try {
                mModule.registerObserver(mObserver, CLIENT_VERSION);
                mListenerRegisted = true;
            } catch (RemoteException e) {
                mListenerRegisted = false;
            }
        }
    }

    /**
     * Gives the remote answer, or false when no module is bound or the call throws
     * RemoteException, so false alone does not tell a disabled interface from an unreachable
     * service.
     */
    public boolean getEnableState(String iface) {
        INetworkManagementModule module = mModule;
        if (module == null) {
            logError("getEnableState", "service not available!", null);
            return false;
        }

        try {
            return module.getEnableState(iface);
        } catch (RemoteException e) {
        }
        return false;
    }

    /**
     * Same contract as getEnableState: false also stands for a missing module or a failed remote
     * call.
     */
    public boolean getLinkState(String iface) {
        INetworkManagementModule module = mModule;
        if (module == null) {
            logError("getLinkState", "service not available!", null);
            return false;
        }

        try {
            return module.getLinkState(iface);
        } catch (RemoteException e) {
        }
        return false;
    }

    /**
     * Maps the flag onto two remote calls, setInterfaceUp for true and setInterfaceDown for false.
     */
    public boolean setInterfaceState(String iface, boolean enable) {
        INetworkManagementModule module = mModule;
        if (module == null) {
            logError("setInterfaceState", "service not available!", null);
            return false;
        }

        try {
            if (enable) {
                return module.setInterfaceUp(iface);
            }
            return module.setInterfaceDown(iface);
        } catch (RemoteException e) {
        }
        return false;
    }

    public boolean setMtu(String iface, int mtu) {
        // The version check comes first; if checkModuleVersion fails for 91, false is returned
        // before the module is even read.
        if (!checkModuleVersion("bind", 91)) {
            return false;
        }
        INetworkManagementModule module = mModule;
        if (module == null) {
            logError("setMtu", "service not available!", null);
            return false;
        }

        try {
            return module.setMtu(iface, mtu);
        } catch (RemoteException e) {
        }
        return false;
    }

    /**
     * The listener is stored before the module check, so with no module the call returns false but
     * the listener stays and is served once onServiceChangeLocked registers the observer.
     */
    public boolean addListener(NetworkManagementListener l) {
        if (l == null) {
            throw new IllegalArgumentException("listener must not be null");
        }

        mListeners.add(l);

        INetworkManagementModule module = mModule;
        if (module == null) {
            logError("addListener", "service not available!", null);
            return false;
        }
        // Registration happens at most once for all listeners; a RemoteException keeps the flag
        // false and returns false, yet the listener remains in the list.
        if (!mListeners.isEmpty() && !mListenerRegisted) {
            try {
                module.registerObserver(mObserver, CLIENT_VERSION);
                mListenerRegisted = true;
            } catch (RemoteException e) {
                return false;
            }
        }
        return true;
    }

    public boolean removeListener(NetworkManagementListener l) {
        if (l == null) {
            throw new IllegalArgumentException("listener must not be null");
        }

        // Removal happens before the module check, so the listener is dropped even when false is
        // returned for a missing module.
        mListeners.remove(l);

        INetworkManagementModule module = mModule;
        if (module == null) {
            logError("removeListener", "service not available!", null);
            return false;
        }
        // Only removing the last listener unregisters the observer; the flag is cleared before the
        // remote call, so it stays false even if the call throws and false is returned.
        if (mListeners.isEmpty()) {
            if (mListenerRegisted) {
                mListenerRegisted = false;
                try {
                    module.unregisterObserver(mObserver);
                } catch (RemoteException e) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Binder stub handed to the remote module; each callback only binds its arguments to the
     * matching static Method object with this instance and posts the result to mMainLoop.
     */
    private final INetworkManagementEventObserver.Stub mObserver =
            new INetworkManagementEventObserver.Stub() {

        @Override
        public void interfaceStatusChanged(String iface, boolean up) {
            mMainLoop.postTask(Earl.bind(NetworkManagementModule.interfaceStatusChanged,
                    NetworkManagementModule.this, iface, up));
        }

        @Override
        public void interfaceLinkStateChanged(String iface, boolean up) {
            mMainLoop.postTask(Earl.bind(NetworkManagementModule.interfaceLinkStateChanged,
                    NetworkManagementModule.this, iface, up));
        }

        @Override
        public void interfaceAdded(String iface) {
            mMainLoop.postTask(Earl.bind(NetworkManagementModule.interfaceAdded,
                    NetworkManagementModule.this, iface));
        }

        @Override
        public void interfaceRemoved(String iface) {
            mMainLoop.postTask(Earl.bind(NetworkManagementModule.interfaceRemoved,
                    NetworkManagementModule.this, iface));
        }

        @Override
        public void addressUpdated(String iface, LinkAddress address) {
            mMainLoop.postTask(Earl.bind(NetworkManagementModule.addressUpdated,
                    NetworkManagementModule.this, iface, address));
        }

        @Override
        public void addressRemoved(String iface, LinkAddress address) {
            mMainLoop.postTask(Earl.bind(NetworkManagementModule.addressRemoved,
                    NetworkManagementModule.this, iface, address));
        }

        @Override
        public void routeRemoved(RouteInfo route) {
            mMainLoop.postTask(Earl.bind(NetworkManagementModule.routeRemoved,
                    NetworkManagementModule.this, route));
        }

        @Override
        public void routeUpdated(RouteInfo route) {
            mMainLoop.postTask(Earl.bind(NetworkManagementModule.routeUpdated,
                    NetworkManagementModule.this, route));
        }
    };

    /**
     * Static Method objects that Earl.bind pairs with this instance and the event arguments; run
     * passes the stored parameters to the private method of the same name and returns null for the
     * Void result.
     */
    private static final Method2_0<NetworkManagementModule, Void, String, Boolean>
            interfaceStatusChanged = new Method2_0<NetworkManagementModule, Void, String, Boolean>(
            NetworkManagementModule.class,
            "interfaceStatusChanged") {
        @Override
        public Void run(NetworkManagementModule receiver, Params2<String, Boolean> p) {
            receiver.interfaceStatusChanged(p.p1, u(p.p2));
            return null;
        }
    };

    private static final Method2_0<NetworkManagementModule, Void, String, Boolean>
            interfaceLinkStateChanged = new Method2_0<NetworkManagementModule, Void, String, Boolean>(
            NetworkManagementModule.class,
            "interfaceLinkStateChanged") {
        @Override
        public Void run(NetworkManagementModule receiver, Params2<String, Boolean> p) {
            receiver.interfaceLinkStateChanged(p.p1, u(p.p2));
            return null;
        }
    };

    /**
     * One-argument form for interface events: only the interface name travels in p.p1.
     */
    private static final Method1_0<NetworkManagementModule, Void, String>
            interfaceAdded = new Method1_0<NetworkManagementModule, Void, String>(
            NetworkManagementModule.class,
            "interfaceAdded") {
        @Override
        public Void run(NetworkManagementModule receiver, Params1<String> p) {
            receiver.interfaceAdded(p.p1);
            return null;
        }
    };

    private static final Method1_0<NetworkManagementModule, Void, String>
            interfaceRemoved = new Method1_0<NetworkManagementModule, Void, String>(
            NetworkManagementModule.class,
            "interfaceRemoved") {
        @Override
        public Void run(NetworkManagementModule receiver, Params1<String> p) {
            receiver.interfaceRemoved(p.p1);
            return null;
        }
    };

    /**
     * Address events carry the interface name in p1 and the LinkAddress in p2, passed on
     * unchanged.
     */
    private static final Method2_0<NetworkManagementModule, Void, String, LinkAddress>
            addressUpdated = new Method2_0<NetworkManagementModule, Void, String, LinkAddress>(
            NetworkManagementModule.class,
            "addressUpdated") {
        @Override
        public Void run(NetworkManagementModule receiver, Params2<String, LinkAddress> p) {
            receiver.addressUpdated(p.p1, p.p2);
            return null;
        }
    };

    private static final Method2_0<NetworkManagementModule, Void, String, LinkAddress>
            addressRemoved = new Method2_0<NetworkManagementModule, Void, String, LinkAddress>(
            NetworkManagementModule.class,
            "addressRemoved") {
        @Override
        public Void run(NetworkManagementModule receiver, Params2<String, LinkAddress> p) {
            receiver.addressRemoved(p.p1, p.p2);
            return null;
        }
    };

    /**
     * Route events carry a single RouteInfo in p1.
     */
    private static final Method1_0<NetworkManagementModule, Void, RouteInfo>
            routeRemoved = new Method1_0<NetworkManagementModule, Void, RouteInfo>(
            NetworkManagementModule.class,
            "routeRemoved") {
        @Override
        public Void run(NetworkManagementModule receiver, Params1<RouteInfo> p) {
            receiver.routeRemoved(p.p1);
            return null;
        }
    };

    private static final Method1_0<NetworkManagementModule, Void, RouteInfo>
            routeUpdated = new Method1_0<NetworkManagementModule, Void, RouteInfo>(
            NetworkManagementModule.class,
            "routeUpdated") {
        @Override
        public Void run(NetworkManagementModule receiver, Params1<RouteInfo> p) {
            receiver.routeUpdated(p.p1);
            return null;
        }
    };

    /**
     * Runs on the main loop; the early return covers an empty list, which can happen when the last
     * listener was removed after the event was posted.
     */
    private void interfaceStatusChanged(String iface, boolean up) {
        if (mListeners.isEmpty()) {
            return;
        }

        for (NetworkManagementListener l : mListeners) {
            l.interfaceStatusChanged(iface, up);
        }
    }

    private void interfaceLinkStateChanged(String iface, boolean up) {
        if (mListeners.isEmpty()) {
            return;
        }

        for (NetworkManagementListener l : mListeners) {
            l.interfaceLinkStateChanged(iface, up);
        }
    }

    private void interfaceAdded(String iface) {
        if (mListeners.isEmpty()) {
            return;
        }

        for (NetworkManagementListener l : mListeners) {
            l.interfaceAdded(iface);
        }
    }

    private void interfaceRemoved(String iface) {
        if (mListeners.isEmpty()) {
            return;
        }

        for (NetworkManagementListener l : mListeners) {
            l.interfaceRemoved(iface);
        }
    }

    private void addressUpdated(String iface, LinkAddress address) {
        if (mListeners.isEmpty()) {
            return;
        }

        for (NetworkManagementListener l : mListeners) {
            l.addressUpdated(iface, address);
        }
    }

    private void addressRemoved(String iface, LinkAddress address) {
        if (mListeners.isEmpty()) {
            return;
        }

        for (NetworkManagementListener l : mListeners) {
            l.addressRemoved(iface, address);
        }
    }

    private void routeRemoved(RouteInfo route) {
        if (mListeners.isEmpty()) {
            return;
        }

        for (NetworkManagementListener l : mListeners) {
            l.routeRemoved(route);
        }
    }

    /**
     * Same pattern as the other dispatchers: every listener receives the same RouteInfo object.
     */
    private void routeUpdated(RouteInfo route) {
        if (mListeners.isEmpty()) {
            return;
        }

        for (NetworkManagementListener l : mListeners) {
            l.routeUpdated(route);
        }
    }

    /**
     * No-op implementation, so callers can subclass it and override only the events they need.
     */
    public static class SimpleNetworkManagementListener implements NetworkManagementListener {

        @Override
        public void interfaceStatusChanged(String iface, boolean up) {
        }

        @Override
        public void interfaceLinkStateChanged(String iface, boolean up) {
        }

        @Override
        public void interfaceAdded(String iface) {
        }

        @Override
        public void interfaceRemoved(String iface) {
        }

        @Override
        public void addressUpdated(String iface, LinkAddress address) {
        }

        @Override
        public void addressRemoved(String iface, LinkAddress address) {
        }

        @Override
        public void routeRemoved(RouteInfo route) {
        }

        @Override
        public void routeUpdated(RouteInfo route) {
        }
    }

}
