/*
 * Defines the Binder request interface a client uses to register a callback, fetch app records,
 * upgrade records and a white list, list and open files by package and path, switch environment
 * and submit a manual upgrade list. Stub.asInterface gives either the local object or a Proxy.
 * Each Proxy method writes the descriptor and arguments, calls transact with a reply parcel, then
 * checks the reply for a remote exception before unpacking the result. On the serving side
 * Stub.onTransact mirrors each read, calls the subclass method and writes a no-exception marker
 * followed by any result. register passes an IPkgCallback binder so the server can push events
 * back through that interface.
 */
package com.dorsazo.module.pkg;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.dorsazo.data.AppInfo;
import com.dorsazo.data.UpgradeInfo;
import com.dorsazo.data.WhiteList;

import java.util.List;

public interface IPkgModule extends IInterface {
    public static abstract class Stub extends Binder implements IPkgModule {
        private static final String DESCRIPTOR = "com.dorsazo.module.pkg.IPkgModule";
        /**
         * The values do not follow the order of these fields; each must equal the case number
         * onTransact dispatches on, for example getAppInfos uses 4 on both sides.
         */
        static final int TRANSACTION_getAppInfos = 4;
        static final int TRANSACTION_getUpdateInfos = 5;
        static final int TRANSACTION_getWhiteList = 6;
        static final int TRANSACTION_listFiles = 2;
        static final int TRANSACTION_openFile = 3;
        static final int TRANSACTION_register = 1;
        static final int TRANSACTION_setManualUpgrade = 8;
        static final int TRANSACTION_switchEnv = 7;

        private static class Proxy implements IPkgModule {
            /**
             * Shared by all Proxy instances of this interface and assigned only through
             * Stub.setDefaultImpl.
             */
            public static IPkgModule sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Sends only the descriptor; the server's list is rebuilt with createTypedArrayList,
             * so a null list on the server arrives here as null rather than empty.
             */
            public List<AppInfo> getAppInfos() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The reply is read when transact succeeds or when no default exists; the
                    // default is asked only when the remote reports the code unhandled and a
                    // default has been set.
                    if (this.mRemote.transact(4, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // Rethrows here an exception the server recorded instead of writing the
                        // no-exception marker, and must run before any result field is read.
                        reply.readException();
                        List<AppInfo> createTypedArrayList = reply.createTypedArrayList(AppInfo.CREATOR);
                        return createTypedArrayList;
                    }
                    List<AppInfo> appInfos = Stub.getDefaultImpl().getAppInfos();
                    return appInfos;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public List<UpgradeInfo> getUpdateInfos() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(5, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        List<UpgradeInfo> createTypedArrayList = reply.createTypedArrayList(UpgradeInfo.CREATOR);
                        return createTypedArrayList;
                    }
                    List<UpgradeInfo> updateInfos = Stub.getDefaultImpl().getUpdateInfos();
                    return updateInfos;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public WhiteList getWhiteList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(6, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // A leading int of 0 means the server returned null; otherwise the white
                        // list follows it in the reply.
                        WhiteList whiteList = reply.readInt() != 0 ? WhiteList.CREATOR.createFromParcel(reply) : null;
                        return whiteList;
                    }
                    WhiteList defaultWhiteList = Stub.getDefaultImpl().getWhiteList();
                    return defaultWhiteList;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * pkg then subPath are written in the order that case 2 of onTransact reads them; the
             * result is whatever string array the server wrote, null included.
             */
            public String[] listFiles(String pkg, String subPath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(pkg);
                    data.writeString(subPath);
                    if (this.mRemote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        String[] createStringArray = reply.createStringArray();
                        return createStringArray;
                    }
                    String[] listFiles = Stub.getDefaultImpl().listFiles(pkg, subPath);
                    return listFiles;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public ParcelFileDescriptor openFile(String pkg, String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(pkg);
                    data.writeString(path);
                    if (this.mRemote.transact(3, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Uses the same presence-int convention as getWhiteList: 0 yields null,
                        // otherwise the file descriptor is rebuilt from the reply.
                        ParcelFileDescriptor parcelFileDescriptor = reply.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(reply) : null;
                        return parcelFileDescriptor;
                    }
                    ParcelFileDescriptor openFile = Stub.getDefaultImpl().openFile(pkg, path);
                    return openFile;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * A null callback is sent as a null binder; on the server
             * IPkgCallback.Stub.asInterface turns it back into null, or else into the local object
             * or a callback Proxy.
             */
            public void register(IPkgCallback callback, int version) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    IBinder binder = null;
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    data.writeInt(version);
                    // This is the getter test inverted: the default handles the call only when
                    // transact returns false and a default exists, and in every other case the
                    // reply is checked for an exception.
                    if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().register(callback, version);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setManualUpgrade(List<UpgradeInfo> upgrade) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The whole list is flattened into the request; case 8 of onTransact rebuilds
                    // it as a new list on the server.
                    data.writeTypedList(upgrade);
                    if (!this.mRemote.transact(8, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setManualUpgrade(upgrade);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void switchEnv(String env) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(env);
                    if (!this.mRemote.transact(7, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().switchEnv(env);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when queryLocalInterface finds an
         * IPkgModule, and otherwise a new Proxy around the binder.
         */
        public static IPkgModule asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queryLocalInterface = obj.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IPkgModule)) ? new Proxy(obj) : (IPkgModule) queryLocalInterface;
        }

        public static IPkgModule getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Succeeds at most once per process: after a success any further call throws
         * IllegalStateException, while a null argument returns false and leaves the slot empty.
         */
        public static boolean setDefaultImpl(IPkgModule impl) {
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
         * Each case checks the descriptor before reading anything, so a request written for
         * another interface fails before any argument is consumed.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1598968902) {
                switch (code) {
                    case 1:
                        data.enforceInterface(DESCRIPTOR);
                        // The callback binder is read before the version int, matching the Proxy's
                        // writeStrongBinder then writeInt order.
                        register(com.dorsazo.module.pkg.IPkgCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 2:
                        data.enforceInterface(DESCRIPTOR);
                        // The no-exception marker is written before the result, which is the
                        // layout Proxy's readException expects; if listFiles throws, both writes
                        // are skipped and the exception propagates out of onTransact.
                        String[] listFiles = listFiles(data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeStringArray(listFiles);
                        return true;
                    case 3:
                        data.enforceInterface(DESCRIPTOR);
                        ParcelFileDescriptor openFile = openFile(data.readString(), data.readString());
                        reply.writeNoException();
                        // The presence int precedes the descriptor so the Proxy knows whether to
                        // rebuild one; a null result sends only 0.
                        if (openFile != null) {
                            reply.writeInt(1);
                            openFile.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case 4:
                        data.enforceInterface(DESCRIPTOR);
                        // writeTypedList serialises each element in turn, and a null list is
                        // written as a null marker that the Proxy turns back into null.
                        List appInfos = getAppInfos();
                        reply.writeNoException();
                        reply.writeTypedList(appInfos);
                        return true;
                    case 5:
                        data.enforceInterface(DESCRIPTOR);
                        List updateInfos = getUpdateInfos();
                        reply.writeNoException();
                        reply.writeTypedList(updateInfos);
                        return true;
                    case 6:
                        data.enforceInterface(DESCRIPTOR);
                        WhiteList whiteList = getWhiteList();
                        reply.writeNoException();
                        if (whiteList != null) {
                            reply.writeInt(1);
                            whiteList.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case 7:
                        data.enforceInterface(DESCRIPTOR);
                        switchEnv(data.readString());
                        reply.writeNoException();
                        return true;
                    case 8:
                        data.enforceInterface(DESCRIPTOR);
                        // A null list sent by the client arrives as null, so implementations see
                        // either null or a freshly built list.
                        setManualUpgrade(data.createTypedArrayList(UpgradeInfo.CREATOR));
                        reply.writeNoException();
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
            // Reached only for the single code excluded above; the reply holds just the
            // descriptor, with no no-exception marker.
            reply.writeString(DESCRIPTOR);
            return true;
        }
    }

    /**
     * Getters return null and the void methods do nothing, so code that calls a Default must
     * handle null results.
     */
    public static class Default implements IPkgModule {
        public IBinder asBinder() {
            return null;
        }

        public List<AppInfo> getAppInfos() throws RemoteException {
            return null;
        }

        public List<UpgradeInfo> getUpdateInfos() throws RemoteException {
            return null;
        }

        public WhiteList getWhiteList() throws RemoteException {
            return null;
        }

        public String[] listFiles(String pkg, String subPath) throws RemoteException {
            return null;
        }

        public ParcelFileDescriptor openFile(String pkg, String path) throws RemoteException {
            return null;
        }

        public void register(IPkgCallback callback, int version) throws RemoteException {
        }

        public void setManualUpgrade(List<UpgradeInfo> upgrade) throws RemoteException {
        }

        public void switchEnv(String env) throws RemoteException {
        }
    }

    List<AppInfo> getAppInfos() throws RemoteException;

    List<UpgradeInfo> getUpdateInfos() throws RemoteException;

    WhiteList getWhiteList() throws RemoteException;

    String[] listFiles(String pkg, String subPath) throws RemoteException;

    ParcelFileDescriptor openFile(String pkg, String path) throws RemoteException;

    /**
     * version is passed through as given; the interface places no range on it.
     */
    void register(IPkgCallback callback, int version) throws RemoteException;

    void setManualUpgrade(List<UpgradeInfo> upgrade) throws RemoteException;

    void switchEnv(String env) throws RemoteException;
}
