/*
 * Client for a remote phone-subscription module that returns SubscriptionInfo records for all
 * subscriptions, the active ones, or one given subscription id. Each query first passes
 * checkModuleVersion with 138, then reads the inherited mModule proxy into a local. It returns
 * null on any failure, so a null result can't be told apart from a null answer from the remote
 * side.
 */
package ashy.earl.magicshell.clientapi;

import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.SubscriptionInfo;

import ashy.earl.magicshell.module.IPhoneSubscriptionModule;

import java.util.List;

/**
 * phone subscription manager client module.
 */
public class SubscriptionManagerModule extends ClientModule<IPhoneSubscriptionModule> {

    private static volatile SubscriptionManagerModule sSelf;

    /**
     * Protected, so subclasses can construct instances outside get(); only instances made through
     * get() are shared.
     */
    protected SubscriptionManagerModule() {
        super("phone-subscription", true);
    }

    public static SubscriptionManagerModule get() {
        if (sSelf != null) {
            return sSelf;
        }
        synchronized (SubscriptionManagerModule.class) {
            if (sSelf == null) {
                sSelf = new SubscriptionManagerModule();
            }
        }
        return sSelf;
    }

    @Override
    protected IPhoneSubscriptionModule asInterfaceLocked(IBinder binder) {
        return IPhoneSubscriptionModule.Stub.asInterface(binder);
    }

    public List<SubscriptionInfo> getAllSubInfoList() {
        // The version gate runs before the availability check, the reverse of the order in the
        // surface-control client.
        if (!checkModuleVersion("getAllSubInfoList", 138)) {
            return null;
        }

        IPhoneSubscriptionModule module = mModule;
        if (module == null) {
            logError("getAllSubInfoList", "service not available!", null);
            return null;
        }
        try {
            // A RemoteException yields null without a log entry, unlike the unavailable-module
            // path.
            return module.getAllSubInfoList();
        } catch (RemoteException e) {
            return null;
        }
    }

    public List<SubscriptionInfo> getActiveSubscriptionInfoList() {
        if (!checkModuleVersion("getActiveSubscriptionInfoList", 138)) {
            return null;
        }
        IPhoneSubscriptionModule module = mModule;
        if (module == null) {
            logError("getActiveSubscriptionInfoList", "service not available!", null);
            return null;
        }
        try {
            return module.getActiveSubscriptionInfoList();
        } catch (RemoteException e) {
            return null;
        }

    }

    /**
     * Get the SubscriptionInfo for the given subscription id. May return null.
     */
    public SubscriptionInfo getActiveSubscriptionInfo(int subId) {
        if (!checkModuleVersion("getActiveSubscriptionInfo", 138)) {
            return null;
        }
        IPhoneSubscriptionModule module = mModule;
        if (module == null) {
            logError("getActiveSubscriptionInfo", "service not available!", null);
            return null;
        }
        try {
            // Besides what the remote side returns, null also comes back on version, availability
            // or binder failure.
            return module.getActiveSubscriptionInfo(subId);
        } catch (RemoteException e) {
            return null;
        }
    }
}
