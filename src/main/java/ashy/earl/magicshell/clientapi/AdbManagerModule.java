/*
 * Wraps the remote adb module, reached under the name "adb", in a lazily created singleton. Each
 * call forwards to the binder after a module presence check and a minimum version check, and
 * failures come back as false, null or 0. Local AdbCallback listeners live in mCallbacks. One
 * shared IAdbCallback.Stub is registered with the remote side while at least one listener exists
 * and is unregistered when the last one goes. Remote events are posted to the main loop captured
 * in the constructor. There each event is checked against the currently registered stub before
 * going to every listener.
 */
package ashy.earl.magicshell.clientapi;

import android.os.IBinder;
import android.os.RemoteException;

import ashy.earl.common.app.App;
import ashy.earl.common.closure.Earl;
import ashy.earl.common.closure.Method2_0;
import ashy.earl.common.closure.Method3_0;
import ashy.earl.common.closure.Params2;
import ashy.earl.common.closure.Params3;
import ashy.earl.common.task.MessageLoop;
import ashy.earl.common.util.ModifyList;
import ashy.earl.magicshell.module.IAdbCallback;
import ashy.earl.magicshell.module.IAdbManagerModule;
import ashy.earl.magicshell.module.PairDevice;

import java.util.List;

public class AdbManagerModule extends ClientModule<IAdbManagerModule> {
    /**
     * volatile keeps the double-checked locking in get() sound across threads.
     */
    private static volatile AdbManagerModule sSelf;
    private final ModifyList<AdbCallback> mCallbacks = new ModifyList<>();
    private final MessageLoop mMainLoop;
    /**
     * The stub currently registered remotely, or null when none is. It also serves as the identity
     * token the on* handlers compare against, to drop events from a stub that has been replaced or
     * unregistered.
     */
    private IAdbCallback.Stub mCallback;

    public static AdbManagerModule get() {
        if (sSelf != null) return sSelf;
        synchronized (AdbManagerModule.class) {
            if (sSelf == null) sSelf = new AdbManagerModule();
        }
        return sSelf;
    }

    private AdbManagerModule() {
        super("adb");
        // Captured once. All AdbCallback methods are later delivered on this loop.
        mMainLoop = App.getMainLoop();
    }

    @Override
    protected IAdbManagerModule asInterfaceLocked(IBinder binder) {
        return IAdbManagerModule.Stub.asInterface(binder);
    }

    /**
     * Like the other pairing and key calls here, this needs module version 105.
     */
    public boolean allowDebugging(boolean alwaysAllow, String publicKey) {
        if (mModule == null) {
            logError("allowDebugging", "service not available!", null);
            return false;
        }
        if (!checkModuleVersion("allowDebugging", 105)) return false;
        try {
            return mModule.allowDebugging(alwaysAllow, publicKey);
        } catch (RemoteException e) {
            logError("allowDebugging", null, e);
            return false;
        }
    }

    public boolean denyDebugging() {
        if (mModule == null) {
            logError("denyDebugging", "service not available!", null);
            return false;
        }
        if (!checkModuleVersion("denyDebugging", 105)) return false;
        try {
            return mModule.denyDebugging();
        } catch (RemoteException e) {
            logError("denyDebugging", null, e);
            return false;
        }
    }

    public boolean clearDebuggingKeys() {
        if (mModule == null) {
            logError("clearDebuggingKeys", "service not available!", null);
            return false;
        }
        if (!checkModuleVersion("clearDebuggingKeys", 105)) return false;
        try {
            return mModule.clearDebuggingKeys();
        } catch (RemoteException e) {
            logError("clearDebuggingKeys", null, e);
            return false;
        }
    }

    /**
     * A missing module, a rejected version or a RemoteException all give null, which callers
     * cannot tell apart from a null remote result.
     */
    public List<PairDevice> getPairedDevices() {
        if (mModule == null) {
            logError("getPairedDevices", "service not available!", null);
            return null;
        }
        if (!checkModuleVersion("getPairedDevices", 105)) return null;
        try {
            return mModule.getPairedDevices();
        } catch (RemoteException e) {
            logError("getPairedDevices", null, e);
            return null;
        }
    }

    public boolean unpairDevice(String fingerprint) {
        if (mModule == null) {
            logError("unpairDevice", "service not available!", null);
            return false;
        }
        if (!checkModuleVersion("unpairDevice", 105)) return false;
        try {
            return mModule.unpairDevice(fingerprint);
        } catch (RemoteException e) {
            logError("unpairDevice", null, e);
            return false;
        }
    }

    public boolean enablePairingByQrCode(String serviceName, String password) {
        if (mModule == null) {
            logError("enablePairingByQrCode", "service not available!", null);
            return false;
        }
        if (!checkModuleVersion("enablePairingByQrCode", 105)) return false;
        try {
            return mModule.enablePairingByQrCode(serviceName, password);
        } catch (RemoteException e) {
            logError("enablePairingByQrCode", null, e);
            return false;
        }
    }

    /**
     * Failures return 0, which cannot be told apart from a remote port value of 0.
     */
    public int getAdbWirelessPort() {
        if (mModule == null) {
            logError("getAdbWirelessPort", "service not available!", null);
            return 0;
        }
        if (!checkModuleVersion("getAdbWirelessPort", 105)) return 0;
        try {
            return mModule.getAdbWirelessPort();
        } catch (RemoteException e) {
            logError("getAdbWirelessPort", null, e);
            return 0;
        }
    }

    public boolean disablePairing() {
        if (mModule == null) {
            logError("disablePairing", "service not available!", null);
            return false;
        }
        if (!checkModuleVersion("disablePairing", 105)) return false;
        try {
            return mModule.disablePairing();
        } catch (RemoteException e) {
            logError("disablePairing", null, e);
            return false;
        }
    }

    /**
     * Needs module version 118, one lower than denyWirelessDebugging.
     */
    public boolean allowWirelessDebugging(boolean alwaysAllow, String bssid) {
        if (mModule == null) {
            logError("allowWirelessDebugging", "service not available!", null);
            return false;
        }
        if (!checkModuleVersion("allowWirelessDebugging", 118)) return false;
        try {
            return mModule.allowWirelessDebugging(alwaysAllow, bssid);
        } catch (RemoteException e) {
            logError("allowWirelessDebugging", null, e);
            return false;
        }
    }

    public boolean denyWirelessDebugging() {
        if (mModule == null) {
            logError("denyWirelessDebugging", "service not available!", null);
            return false;
        }
        if (!checkModuleVersion("denyWirelessDebugging", 119)) return false;
        try {
            return mModule.denyWirelessDebugging();
        } catch (RemoteException e) {
            logError("denyWirelessDebugging", null, e);
            return false;
        }
    }

    /**
     * Adding the first listener triggers remote registration. If the module is unavailable at that
     * moment, the listener is kept but no stub is registered until a later add or remove runs
     * updateCallback again.
     */
    public void addCallback(AdbCallback callback) {
        mCallbacks.add(callback);
        updateCallback();
    }

    /**
     * Removing the last listener unregisters the shared stub.
     */
    public void removeCallback(AdbCallback callback) {
        mCallbacks.remove(callback);
        updateCallback();
    }

    /**
     * Acts only on two states: an empty list with a stub unregisters it, and a non-empty list
     * without a stub registers a new one. For example, add A registers, add B does nothing, remove
     * A does nothing, and remove B unregisters.
     */
    private void updateCallback() {
        if (mModule == null) {
            logError("updateCallback", "service not available!", null);
            return;
        }
        if (!checkModuleVersion("disablePairing", 105)) return;
        if (mCallbacks.isEmpty() && mCallback != null) {
            try {
                mModule.unregisterCallback(mCallback);
            } catch (RemoteException e) {
                logError("unregisterCallback", null, e);
            }
            // Cleared even when unregister throws, so events still arriving from the old stub fail
            // the identity check in the handlers.
            mCallback = null;
            return;
        }
        if (!mCallbacks.isEmpty() && mCallback == null) {
            // Each method passes the stub itself as the first argument, so the handler can tell
            // which registration sent the event.
            IAdbCallback.Stub cb = new IAdbCallback.Stub() {
                @Override public void onPairing(int pairingCode) {
                    mMainLoop.postTask(Earl.bind(onPairing, AdbManagerModule.this, this, pairingCode));
                }

                @Override public void onPairingResult(PairDevice device) {
                    mMainLoop.postTask(Earl.bind(onPairingResult, AdbManagerModule.this, this, device));
                }

                @Override public void onPairedDevicesChanged(List<PairDevice> pairedDevices) {
                    mMainLoop.postTask(Earl.bind(onPairedDevicesChanged, AdbManagerModule.this, this,
                            pairedDevices));
                }

                @Override public void onStatusChanged(int running, int reason) {
                    mMainLoop.postTask(Earl.bind(onStatusChanged, AdbManagerModule.this, this, running, reason));
                }
            };
            try {
                // mCallback is set only after registration succeeds. On RemoteException it stays
                // null, so the next add or remove tries again.
                mModule.registerCallback(cb, 2);
                mCallback = cb;
            } catch (RemoteException e) {
                logError("registerCallback", null, e);
            }
        }
    }

    /**
     * Runs on the main loop. For example, if stub S1 was unregistered and S2 registered, a late S1
     * event posted earlier fails cb != mCallback and is dropped.
     */
    private void onPairing(IAdbCallback cb, int pairingCode) {
        if (cb != mCallback) return;
        for (AdbCallback callback : mCallbacks) callback.onPairing(pairingCode);
    }

    /**
     * Same stale-stub check, then the result goes to each listener.
     */
    private void onPairingResult(IAdbCallback cb, PairDevice device) {
        if (cb != mCallback) return;
        for (AdbCallback callback : mCallbacks) callback.onPairingResult(device);
    }

    private void onPairedDevicesChanged(IAdbCallback cb, List<PairDevice> pairedDevices) {
        if (cb != mCallback) return;
        for (AdbCallback callback : mCallbacks) callback.onPairedDevicesChanged(pairedDevices);
    }

    private void onStatusChanged(IAdbCallback cb, int running, int reason) {
        if (cb != mCallback) return;
        for (AdbCallback callback : mCallbacks) callback.onStatusChanged(running, reason);
    }

    /**
     * Listener interface whose methods are all called on the main loop captured at construction.
     */
    public interface AdbCallback {
        void onPairing(int pairingCode);

        void onPairingResult(PairDevice device);

        void onPairedDevicesChanged(List<PairDevice> pairedDevices);

        void onStatusChanged(int running, int reason);
    }

    /**
     * Static adaptors that Earl.bind pairs with this module and the sending stub. run takes p1 as
     * the stub and the remaining params as event arguments for the private handler.
     */
    private static final Method2_0<AdbManagerModule, Void, IAdbCallback, Integer>
            onPairing = new Method2_0<AdbManagerModule, Void, IAdbCallback, Integer>
            (AdbManagerModule.class, "onPairing") {
        @Override public Void run(AdbManagerModule arg, Params2<IAdbCallback, Integer> params) {
            arg.onPairing(params.p1, u(params.p2));
            return null;
        }
    };

    private static final Method2_0<AdbManagerModule, Void, IAdbCallback, PairDevice>
            onPairingResult = new Method2_0<AdbManagerModule, Void, IAdbCallback, PairDevice>
            (AdbManagerModule.class, "onPairingResult") {
        @Override public Void run(AdbManagerModule arg, Params2<IAdbCallback, PairDevice> params) {
            arg.onPairingResult(params.p1, params.p2);
            return null;
        }
    };

    private static final Method2_0<AdbManagerModule, Void, IAdbCallback, List<PairDevice>>
            onPairedDevicesChanged = new Method2_0<AdbManagerModule, Void, IAdbCallback, List<PairDevice>>
            (AdbManagerModule.class, "onPairedDevicesChanged") {
        @Override public Void run(AdbManagerModule arg, Params2<IAdbCallback, List<PairDevice>> params) {
            arg.onPairedDevicesChanged(params.p1, params.p2);
            return null;
        }
    };

    /**
     * Three-parameter variant: the stub, then running and reason, forwarded to onStatusChanged.
     */
    private static final Method3_0<AdbManagerModule, Void, IAdbCallback, Integer, Integer>
            onStatusChanged = new Method3_0<AdbManagerModule, Void, IAdbCallback, Integer, Integer>
            (AdbManagerModule.class, "onPairedDevicesChanged") {
        @Override public Void run(AdbManagerModule arg, Params3<IAdbCallback, Integer, Integer> params) {
            arg.onStatusChanged(params.p1, u(params.p2), u(params.p3));
            return null;
        }
    };
}
