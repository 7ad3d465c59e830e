/*
 * Turns Android package broadcasts into callbacks for listeners, each of which asks for a bit mask
 * of reasons. One shared instance, obtained through get, keeps the listener list. Every add or
 * remove recomputes the union of the wanted reasons and registers one receiver on the application
 * context for just the matching actions. When a broadcast arrives, the receiver maps its action to
 * one reason and packs the package name, uid, flags and changed components into an ExtraInfo. It
 * then passes that ExtraInfo to each listener whose mask shares a bit with that reason.
 */
package ashy.earl.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PackageChangeHelper {

    /**
     * Reason values are distinct single bits, so several can be ORed into one listener mask and
     * tested with a bitwise AND.
     */
    public static final int REASON_ADDED = 0x1;

    public static final int REASON_REPLACED = 0x4;

    public static final int REASON_REMOVED = 0x8;

    public static final int REASON_FULLY_REMOVED = 0x10;

    public static final int REASON_CHANGED = 0x20;

    public static final int REASON_DATA_CLEARED = 0x40;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Reason {
    }

    /**
     * Equals 0x7D (1+4+8+16+32+64); a listener using it receives every reason this class can
     * report.
     */
    public static final int REASON_ALL = REASON_ADDED | REASON_REPLACED | REASON_REMOVED |
            REASON_FULLY_REMOVED | REASON_CHANGED | REASON_DATA_CLEARED;

    /**
     * Flag bits form their own bit space, separate from the reasons, and are carried in
     * ExtraInfo.flag; several can be set at once.
     */
    public static final int FLAG_REPLACING = 1;

    public static final int FLAG_DATA_REMOVED = 1 << 1;

    public static final int FLAG_DONT_KILL_APP = 1 << 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Flag {
    }

    private final Context mAppContext;

    private static final String TAG = "Package";

    /**
     * Volatile so that a thread reading a non-null value outside the lock in get also sees a fully
     * constructed instance.
     */
    private static volatile PackageChangeHelper sSelf;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null. Only the
     * first caller's context is used, reduced to its application context so the shared instance
     * never keeps a shorter-lived context.
     */
    public static PackageChangeHelper get(Context context) {
        PackageChangeHelper ins = sSelf;
        if (ins != null) return ins;
        synchronized (PackageChangeHelper.class) {
            if (sSelf == null) {
                sSelf = new PackageChangeHelper(context.getApplicationContext());
            }
        }
        return sSelf;
    }

    private PackageChangeHelper(Context context) {
        mAppContext = context;
    }

    /**
     * Snapshot of one received broadcast; changeList is filled only for REASON_CHANGED and is null
     * for every other reason.
     */
    public static class ExtraInfo {
        public final int reason;
        public final String pkgName;
        public final int uid;
        public final int flag;
        public final String[] changeList;

        public ExtraInfo(@Reason int reason, int uid, @Flag int flag, String pkgName,
                         String[] changeList) {
            this.reason = reason;
            this.uid = uid;
            this.flag = flag;
            this.pkgName = pkgName;
            this.changeList = changeList;
        }

        public boolean isReplacing() {
            return (flag & FLAG_REPLACING) != 0;
        }

        public boolean isDataRemoved() {
            return (flag & FLAG_DATA_REMOVED) != 0;
        }

        public boolean isDontKillApp() {
            return (flag & FLAG_DONT_KILL_APP) != 0;
        }

    }

    /**
     * intoReason is the mask of reasons this listener wants; a mask of 0 never matches and adds
     * nothing to the registered filter.
     */
    public abstract static class PackageListener {
        public final int intoReason;

        protected PackageListener(@Reason int reason) {
            this.intoReason = reason;
        }

        protected abstract void onPackageChagned(ExtraInfo info);
    }

    /**
     * info.reason holds a single bit, or 0 for an action not mapped below, which no listener
     * matches. Example: a listener mask 0x9 (ADDED|REMOVED) ANDed with reason 0x8 gives 0x8, so
     * that listener is called.
     */
    private void notifyPakageChanged(ExtraInfo info) {
        for (PackageListener p : mListeners) {
            if ((p.intoReason & info.reason) != 0) { // match
                p.onPackageChagned(info);
            }
        }
    }

    /**
     * Tracks whether mPackageReceiver is currently registered, so that unregisterReceiver is
     * called only while it is.
     */
    private boolean mPackageBroadcastRegisted = false;

    private ModifyList<PackageListener> mListeners = new ModifyList<>();

    /**
     * Each add recomputes the wanted reasons and may re-register the receiver with a wider filter.
     */
    public void addListener(PackageListener listener) {
        mListeners.add(listener);
        updateReceiver();
    }

    /**
     * Each remove recomputes the wanted reasons and unregisters the receiver once no listener
     * wants anything.
     */
    public void removeListener(PackageListener listener) {
        mListeners.remove(listener);
        updateReceiver();
    }


    /**
     * Union of reasons the receiver was last registered for; it starts at 0, matching the
     * unregistered state.
     */
    private int mCurrentReason;

    // Re-registers the receiver so that it only listens to the reasons wanted by current listeners.
    private void updateReceiver() {
        int reason = 0;
        for (PackageListener p : mListeners) {
            reason |= p.intoReason;
        }

        // Unchanged union means the current filter already fits; for example, a second listener
        // that also wants only REASON_ADDED causes no re-registration.
        if (mCurrentReason == reason) {
            return;
        }
        mCurrentReason = reason;


        if (reason == 0) {
            if (!mPackageBroadcastRegisted) return;
            mPackageBroadcastRegisted = false;
            mAppContext.unregisterReceiver(mPackageReceiver);
        } else {
            // Drops the old registration before registering with the new filter, so the receiver
            // is never registered twice with different filters.
            if (mPackageBroadcastRegisted) {
                mAppContext.unregisterReceiver(mPackageReceiver);
            }
            mPackageBroadcastRegisted = true;
            IntentFilter filter = new IntentFilter();
            if ((reason & REASON_ADDED) != 0) {
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            }
            if ((reason & REASON_REPLACED) != 0) {
                filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            }
            if ((reason & REASON_REMOVED) != 0) {
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            }
            if ((reason & REASON_FULLY_REMOVED) != 0) {
                filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
            }
            if ((reason & REASON_CHANGED) != 0) {
                filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            }
            if ((reason & REASON_DATA_CLEARED) != 0) {
                filter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
            }
            // Package broadcasts carry a "package:" data URI; a filter without this scheme would
            // not match them.
            filter.addDataScheme("package");
            mAppContext.registerReceiver(mPackageReceiver, filter);
        }
    }


    private BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (L.loggable(TAG, Log.DEBUG)) {
                L.d(TAG, intent.getAction() + "");
            }

            final String action = intent.getAction();
            // The data string has the form "package:<name>", so the prefix is cut off; with no
            // data the name stays null.
            String pkgName = intent.getDataString();
            if (pkgName != null && pkgName.startsWith("package:")) {
                pkgName = pkgName.substring("package:".length());
            }
            // A missing uid extra yields 0.
            final int uid = intent.getIntExtra(Intent.EXTRA_UID, 0);

            int reason = 0;
            int flag = 0;
            String[] changeList = null;
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                reason = REASON_ADDED;

                if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    flag = flag | FLAG_REPLACING;
                }
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                reason = REASON_REPLACED;
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                reason = REASON_REMOVED;
                if (intent.getBooleanExtra(Intent.EXTRA_DATA_REMOVED, false)) {
                    flag = flag | FLAG_DATA_REMOVED;
                }
                if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    flag = flag | FLAG_REPLACING;
                }
            } else if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action)) {
                reason = REASON_FULLY_REMOVED;
                // A full removal always reports that data is gone, so the flag is assigned rather
                // than read from an extra.
                flag = FLAG_DATA_REMOVED;
            } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                reason = REASON_CHANGED;
                changeList = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_COMPONENT_NAME_LIST);
                if (intent.getBooleanExtra(Intent.EXTRA_DONT_KILL_APP, false)) {
                    // Assigned outright, since no other flag is set for this action.
                    flag = FLAG_DONT_KILL_APP;
                }
            } else if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
                reason = REASON_DATA_CLEARED;
            }

            // Runs on the thread that delivers the broadcast, which is the main thread because no
            // handler is given at registration.
            notifyPakageChanged(new ExtraInfo(reason, uid, flag, pkgName, changeList));
        }
    };
}
