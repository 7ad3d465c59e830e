/*
 * Keeps the last seen connected network: whether there is one, its type name and its extra info.
 * On each connectivity broadcast it re-reads the active network and notifies listeners only when
 * one of those three values differs. The singleton is built on the first get() from the app
 * context and registers its receiver then, so changes are tracked from that moment on. Listeners
 * sit in a ModifyList, so one added during a notification waits until that pass ends.
 */
package ashy.earl.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ashy.earl.common.app.App;

/**
 * Watches the active network through ConnectivityManager and tells its listeners, on the main
 * thread, when the network comes or goes or changes.
 */
public class NetworkChangeHelper {
    public interface NetworkListener {
        void onNetworkChanged(boolean hasActiveNetwork, String type, String name);
    }

    /**
     * Created once in get() and kept; nothing here unregisters the receiver.
     */
    private static NetworkChangeHelper sSelf;

    private final ConnectivityManager mConnectivityManager;
    private final ModifyList<NetworkListener> mListeners = new ModifyList<>();
    private boolean mHasActive;
    private String mType;
    private String mName;

    public static synchronized NetworkChangeHelper get() {
        if (sSelf == null) sSelf = new NetworkChangeHelper(App.getAppContext());
        return sSelf;
    }

    private NetworkChangeHelper(Context context) {
        mConnectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The starting state is read now so that a first broadcast reporting the same network does
        // not notify.
        NetworkInfo info = activeNetwork();
        mHasActive = info != null;
        mType = info == null ? null : info.getTypeName();
        mName = info == null ? null : info.getExtraInfo();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private NetworkInfo activeNetwork() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        // A network that exists but is not connected, such as one still connecting, counts as
        // none.
        return info != null && info.isConnected() ? info : null;
    }

    private void update() {
        NetworkInfo info = activeNetwork();
        boolean hasActive = info != null;
        String type = info == null ? null : info.getTypeName();
        String name = info == null ? null : info.getExtraInfo();
        // Only the compare-and-store is locked; listeners are called after the lock is released,
        // with the values read here.
        synchronized (this) {
            // All three values must match to skip. For example, WIFI with extra info "a" changing
            // to WIFI with "b" differs only in name and still notifies.
            if (hasActive == mHasActive && java.util.Objects.equals(type, mType)
                    && java.util.Objects.equals(name, mName)) {
                return;
            }
            mHasActive = hasActive;
            mType = type;
            mName = name;
        }
        for (NetworkListener listener : mListeners) {
            listener.onNetworkChanged(hasActive, type, name);
        }
    }

    public boolean hasActiveNetwork() {
        // Asks ConnectivityManager afresh instead of using the cached flag, so it can change
        // before listeners hear of it.
        return activeNetwork() != null;
    }

    public void addNetworkListener(NetworkListener listener) {
        mListeners.add(listener);
    }
}
