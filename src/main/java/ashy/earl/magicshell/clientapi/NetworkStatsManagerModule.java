/*
 * Client-side access to the remote network-statistics module. Each query rejects a null template,
 * checks the module version against 91, reads the current binder from mModule once and forwards
 * the call. A failed version check, a missing module or a RemoteException all yield null, so
 * callers must handle a null result. The shorter overloads fill in defaults and delegate to the
 * full forms.
 */
package ashy.earl.magicshell.clientapi;

import android.os.IBinder;
import android.os.RemoteException;

import ashy.earl.magicshell.module.INetworkStatsManagerModule;
import ashy.earl.magicshell.module.net.NetworkStats;
import ashy.earl.magicshell.module.net.NetworkStatsHistory;
import ashy.earl.magicshell.module.net.NetworkTemplate;

import java.util.Objects;

public class NetworkStatsManagerModule extends ClientModule<INetworkStatsManagerModule> {

    /**
     * Lazily created in get() with double-checked locking; volatile makes the constructed instance
     * visible to the lock-free first read.
     */
    private static volatile NetworkStatsManagerModule sSelf;

    /**
     * Protected rather than private, so subclasses can construct it; get() still hands out one
     * shared instance.
     */
    protected NetworkStatsManagerModule() {
        super("network-stats", true);
    }

    public static NetworkStatsManagerModule get() {
        NetworkStatsManagerModule self = sSelf;
        if (self != null) {
            return self;
        }
        synchronized (NetworkStatsManagerModule.class) {
            if (sSelf == null) {
                sSelf = new NetworkStatsManagerModule();
            }
        }
        return sSelf;
    }

    @Override
    protected INetworkStatsManagerModule asInterfaceLocked(IBinder binder) {
        return INetworkStatsManagerModule.Stub.asInterface(binder);
    }

    public NetworkStats getSummaryForNetwork(NetworkTemplate template, long start, long end) {
        // A null template fails at once with NullPointerException, before the version and service
        // checks.
        Objects.requireNonNull(template);
        if (!checkModuleVersion("getSummaryForNetwork", 91)) {
            return null;
        }

        INetworkStatsManagerModule module = mModule;
        if (module == null) {
            logError("getSummaryForNetwork", "service not available!", null);
            return null;
        }

        try {
            return module.getSummaryForNetwork(template, start, end);
        } catch (RemoteException e) {
        }
        return null;
    }

    /**
     * Passes the full long range for start and end, so no time bound is applied on the client
     * side.
     */
    public NetworkStats getSummaryForNetwork(NetworkTemplate template) {
        return getSummaryForNetwork(template, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    public NetworkStats getSummaryForAllUid(NetworkTemplate template,
            long start, long end, boolean includeTags) throws SecurityException {
        Objects.requireNonNull(template);
        if (!checkModuleVersion("getSummaryForAllUid", 91)) {
            return null;
        }

        INetworkStatsManagerModule module = mModule;
        if (module == null) {
            logError("getSummaryForAllUid", "service not available!", null);
            return null;
        }

        try {
            return module.getSummaryForAllUid(template, start, end, includeTags);
        } catch (RemoteException e) {
        }
        return null;
    }

    /**
     * Whole time range, with includeTags set to true.
     */
    public NetworkStats getSummaryForAllUid(NetworkTemplate template) {
        return getSummaryForAllUid(template, Long.MIN_VALUE, Long.MAX_VALUE, true);
    }

    public NetworkStatsHistory getHistoryForNetwork(NetworkTemplate template, int fields,
            long start, long end) throws SecurityException {
        Objects.requireNonNull(template);
        if (!checkModuleVersion("getHistoryForNetwork", 91)) {
            return null;
        }

        INetworkStatsManagerModule module = mModule;
        if (module == null) {
            logError("getHistoryForNetwork", "service not available!", null);
            return null;
        }

        try {
            return module.getHistoryForNetwork(template, fields, start, end);
        } catch (RemoteException e) {
        }
        return null;
    }

    /**
     * uid, set, tag and fields go to the remote module unchanged; no range check happens here.
     */
    public NetworkStatsHistory getHistoryForUid(NetworkTemplate template, int uid, int set, int tag,
            int fields, long start, long end) throws SecurityException {
        Objects.requireNonNull(template);
        if (!checkModuleVersion("getHistoryForUid", 91)) {
            return null;
        }

        INetworkStatsManagerModule module = mModule;
        if (module == null) {
            logError("getHistoryForUid", "service not available!", null);
            return null;
        }

        try {
            return module.getHistoryForUid(template, uid, set, tag, fields, start, end);
        } catch (RemoteException e) {
        }
        return null;
    }

    public NetworkStatsHistory getHistoryForUid(NetworkTemplate template, int uid,
            long start, long end) throws SecurityException {
        // all sets, no tag, all fields
        return getHistoryForUid(template, uid, -1, 0, -1, start, end);
    }
}
