/*
 * Defines a Binder callback channel through which a service pushes app records, upgrade records, a
 * white list and environment-switch stages to a listener that may live in another process. A
 * caller wraps an IBinder with Stub.asInterface. Across processes this yields a Proxy that
 * flattens each call into a Parcel tagged with the descriptor and a transaction code, then hands
 * it to the remote binder without asking for a reply. The receiving Stub.onTransact reads the same
 * fields in the same order and dispatches to the subclass's methods. A process-wide default
 * implementation, settable once, receives calls that the remote side reports as unhandled.
 */
package com.dorsazo.module.pkg;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dorsazo.data.AppInfo;
import com.dorsazo.data.UpgradeInfo;
import com.dorsazo.data.WhiteList;

import java.util.List;

public interface IPkgCallback extends IInterface {
    public static abstract class Stub extends Binder implements IPkgCallback {
        /**
         * Written first into every request and checked by enforceInterface on receipt, so both
         * sides must use this exact string; asInterface also looks it up to find a local object.
         */
        private static final String DESCRIPTOR = "com.dorsazo.module.pkg.IPkgCallback";
        /**
         * Each code ties a Proxy method to an onTransact case; changing a value on only one side
         * would route calls to the wrong method.
         */
        static final int TRANSACTION_onNewAppInfo = 1;
        static final int TRANSACTION_onNewUpdateInfo = 2;
        static final int TRANSACTION_onNewWhiteList = 3;
        static final int TRANSACTION_onSwitchEnv = 4;

        private static class Proxy implements IPkgCallback {
            /**
             * Shared by all Proxy instances of this interface and assigned only through
             * Stub.setDefaultImpl.
             */
            public static IPkgCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Writes type, then a presence int (1 followed by the record, or 0 for null), then the
             * whole list; case 1 of onTransact reads in exactly this order, so any reordering must
             * be made on both sides.
             */
            public void onNewAppInfo(int type, AppInfo appInfo, List<AppInfo> fullList) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(type);
                    if (appInfo != null) {
                        data.writeInt(1);
                        appInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeTypedList(fullList);
                    // No reply parcel is passed, so nothing comes back from the remote method; the
                    // same call is repeated on the default only when transact returns false and a
                    // default has been set.
                    if (this.mRemote.transact(1, data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onNewAppInfo(type, appInfo, fullList);
                } finally {
                    // Runs even when transact throws, so the obtained parcel is always returned to
                    // the pool.
                    data.recycle();
                }
            }

            public void onNewUpdateInfo(int type, UpgradeInfo updateInfo, List<UpgradeInfo> fullList) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(type);
                    if (updateInfo != null) {
                        data.writeInt(1);
                        updateInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeTypedList(fullList);
                    if (this.mRemote.transact(2, data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onNewUpdateInfo(type, updateInfo, fullList);
                } finally {
                    data.recycle();
                }
            }

            public void onNewWhiteList(WhiteList whiteList) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (whiteList != null) {
                        data.writeInt(1);
                        whiteList.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(3, data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onNewWhiteList(whiteList);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Each string may be null, since writeString and readString carry null through
             * unchanged.
             */
            public void onSwitchEnv(String env, String stage, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(env);
                    data.writeString(stage);
                    data.writeString(msg);
                    if (this.mRemote.transact(4, data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onSwitchEnv(env, stage, msg);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Registering under the descriptor lets asInterface in the same process return this object
         * directly instead of wrapping it in a Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when queryLocalInterface finds an
         * IPkgCallback, and otherwise a new Proxy around the binder.
         */
        public static IPkgCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queryLocalInterface = obj.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IPkgCallback)) ? new Proxy(obj) : (IPkgCallback) queryLocalInterface;
        }

        public static IPkgCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Succeeds at most once per process: after a success any further call throws
         * IllegalStateException, while a null argument returns false and leaves the slot empty.
         */
        public static boolean setDefaultImpl(IPkgCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * For the single code excluded by the first test, the reply carries only the descriptor;
         * codes 1 to 4 check the descriptor, unpack arguments and dispatch, and other codes go to
         * Binder's own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1598968902) {
                AppInfo appInfo = null;
                UpgradeInfo upgradeInfo = null;
                WhiteList whiteList = null;
                switch (code) {
                    case 1:
                        data.enforceInterface(DESCRIPTOR);
                        // The code variable is reused to hold the type argument; the switch has
                        // already chosen this case, so dispatch is unaffected.
                        code = data.readInt();
                        if (data.readInt() != 0) {
                            appInfo = AppInfo.CREATOR.createFromParcel(data);
                        }
                        // The list is read after the optional record, matching the Proxy write
                        // order; a null list written by writeTypedList comes back as null here.
                        onNewAppInfo(code, appInfo, data.createTypedArrayList(AppInfo.CREATOR));
                        return true;
                    case 2:
                        data.enforceInterface(DESCRIPTOR);
                        code = data.readInt();
                        if (data.readInt() != 0) {
                            upgradeInfo = UpgradeInfo.CREATOR.createFromParcel(data);
                        }
                        onNewUpdateInfo(code, upgradeInfo, data.createTypedArrayList(UpgradeInfo.CREATOR));
                        return true;
                    case 3:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            whiteList = WhiteList.CREATOR.createFromParcel(data);
                        }
                        onNewWhiteList(whiteList);
                        return true;
                    case 4:
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, so the three strings are read in
                        // the order env, stage, msg in which the Proxy wrote them.
                        onSwitchEnv(data.readString(), data.readString(), data.readString());
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }
    }

    /**
     * Every method is a no-op and asBinder returns null, so an instance can act as a default
     * implementation or as a listener that ignores all events.
     */
    public static class Default implements IPkgCallback {
        public IBinder asBinder() {
            return null;
        }

        public void onNewAppInfo(int type, AppInfo appInfo, List<AppInfo> fullList) throws RemoteException {
        }

        public void onNewUpdateInfo(int type, UpgradeInfo updateInfo, List<UpgradeInfo> fullList) throws RemoteException {
        }

        public void onNewWhiteList(WhiteList whiteList) throws RemoteException {
        }

        public void onSwitchEnv(String env, String stage, String msg) throws RemoteException {
        }
    }

    void onNewAppInfo(int type, AppInfo appInfo, List<AppInfo> fullList) throws RemoteException;

    void onNewUpdateInfo(int type, UpgradeInfo upgradeInfo, List<UpgradeInfo> fullList) throws RemoteException;

    void onNewWhiteList(WhiteList whiteList) throws RemoteException;

    void onSwitchEnv(String env, String stage, String msg) throws RemoteException;
}
