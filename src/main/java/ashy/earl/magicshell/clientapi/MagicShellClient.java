package ashy.earl.magicshell.clientapi;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import ashy.earl.common.util.Client;
import ashy.earl.magicshell.IMagicShellService;

import java.util.ArrayList;

/**
 * The one connection to MagicShell: binds ashy.earl.magicshell/.MagicShellService and hands the
 * service to every registered ClientModule, which then fetches its own module binder. States are
 * those of Client (3 = connected).
 */
public class MagicShellClient extends Client<IMagicShellService> {
    public static final String MAGIC_SHELL_PKG = "ashy.earl.magicshell";
    public static final String MAGIC_SHELL_SERVICE = "ashy.earl.magicshell.MagicShellService";
    private static final int STATE_CONNECTED = 3;

    private static volatile MagicShellClient sSelf;

    private final ArrayList<ClientModule<?>> mModules = new ArrayList<>();
    private final ArrayList<Runnable> mWaitingRunnables = new ArrayList<>();
    private Context mContext;
    private IBinder mBinder;
    private volatile int mVersion;

    /**
     * Runs on a binder thread as soon as MagicShell dies, before the main loop hears of it.
     */
    private final IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            ArrayList<ClientModule<?>> modules;
            synchronized (MagicShellClient.this) {
                modules = new ArrayList<>(mModules);
            }
            for (ClientModule<?> module : modules) {
                module.onServiceDiedBinderThread();
            }
        }
    };

    private MagicShellClient() {
        super(MAGIC_SHELL_PKG, MAGIC_SHELL_SERVICE, "MagicShellClient");
    }

    public static MagicShellClient get() {
        if (sSelf != null) return sSelf;
        synchronized (MagicShellClient.class) {
            if (sSelf == null) sSelf = new MagicShellClient();
        }
        return sSelf;
    }

    /**
     * Each module is registered once; it gets the service at once when connected.
     */
    public synchronized void registerModule(ClientModule<?> module) {
        if (module.used) return;
        module.used = true;
        mModules.add(module);
        if (mContext != null) module.initLocked(mContext);
        IMagicShellService service = service();
        if (service != null) module.setServiceLocked(service);
    }

    /**
     * Starts the connection; later calls are ignored until release().
     */
    public void installMagicShell(Context context) {
        synchronized (this) {
            if (mContext == null) {
                mContext = context.getApplicationContext() != null
                        ? context.getApplicationContext() : context;
                for (ClientModule<?> module : mModules) {
                    module.initLocked(mContext);
                }
            }
        }
        connectService(context);
    }

    @Override
    public void release() {
        super.release();
        synchronized (this) {
            if (mContext == null) return;
            mContext = null;
            for (ClientModule<?> module : mModules) {
                module.destory();
            }
        }
    }

    /**
     * The module version of the connected MagicShell, 0 while not connected.
     */
    public int getVersion() {
        return mVersion;
    }

    /**
     * Turns on the modules' error logs and MagicShell's own debug output (now or on connection).
     */
    public void setDebug(boolean debug) {
        ClientModule.sEnableDebug = debug;
        IMagicShellService service = service();
        if (service == null) return;
        try {
            service.setDebug(debug);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the runnable now when connected, else on the main thread once connected.
     */
    public static void runWhenReady(Runnable runnable) {
        MagicShellClient client = get();
        synchronized (client) {
            if (client.getState() != STATE_CONNECTED) {
                client.mWaitingRunnables.add(runnable);
                return;
            }
        }
        runnable.run();
    }

    @Override
    protected IMagicShellService onServiceConnectedLocked(IBinder binder) throws RemoteException {
        IMagicShellService service = IMagicShellService.Stub.asInterface(binder);
        mVersion = service.getModuleVersion();
        if (ClientModule.sEnableDebug) service.setDebug(true);
        binder.linkToDeath(mDeathRecipient, 0);
        mBinder = binder;
        for (ClientModule<?> module : mModules) {
            module.setServiceLocked(service);
        }
        return service;
    }

    @Override
    protected void onServiceDiedLocked() {
        mVersion = 0;
        if (mBinder != null) {
            mBinder.unlinkToDeath(mDeathRecipient, 0);
            mBinder = null;
        }
        for (ClientModule<?> module : mModules) {
            module.setServiceLocked(null);
        }
    }

    @Override
    protected void onStateChanged(int state) {
        ArrayList<Runnable> runnables;
        synchronized (this) {
            if (state != STATE_CONNECTED || getState() != STATE_CONNECTED) return;
            runnables = new ArrayList<>(mWaitingRunnables);
            mWaitingRunnables.clear();
        }
        for (Runnable runnable : runnables) {
            runnable.run();
        }
    }
}
