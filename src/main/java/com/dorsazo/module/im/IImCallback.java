/*
 * Defines a Binder callback carrying two one-way notifications: a state code, and a sender/text
 * message pair. Stub.asInterface turns an IBinder into either the same-process object or a Proxy
 * that parcels each call and sends it with transact. On the receiving side, onTransact checks the
 * interface token, reads the arguments back in the same order and calls the abstract methods. A
 * single process-wide default implementation, settable once, handles calls that a remote side
 * reports as unhandled.
 */
package com.dorsazo.module.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IImCallback extends IInterface {
    public void onStateChanged(int state) throws RemoteException;

    public void onNewMsg(String fromJid, String msg) throws RemoteException;

    public abstract static class Stub extends Binder implements IImCallback {
        /**
         * The proxy writes this token and enforceInterface checks it, so both processes must carry
         * the same string or the incoming call is rejected with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.dorsazo.module.im.IImCallback";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in method order, and onTransact dispatches on
         * the code alone, so sender and receiver must share this numbering.
         */
        static final int TRANSACTION_onStateChanged = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onNewMsg = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering itself lets queryLocalInterface find this object, so callers in the same
            // process skip parceling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IImCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            return iface != null && iface instanceof IImCallback
                    ? (IImCallback)iface
                    : new Stub.Proxy(obj);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case TRANSACTION_onStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    onStateChanged(data.readInt());
                    return true;
                }
                case TRANSACTION_onNewMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates the two readString calls left to right, which matches the
                    // fromJid-then-msg order the proxy writes.
                    onNewMsg(data.readString(), data.readString());
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    // Answers descriptor queries, such as getInterfaceDescriptor on a remote
                    // binder, without any token check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static boolean setDefaultImpl(IImCallback impl) {
            // Only one default may ever be installed: a second call throws even when impl is null,
            // while a first call with null just returns false.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IImCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IImCallback {
            private IBinder mRemote;
            public static IImCallback sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onStateChanged(int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(state);
                    // Flag 1 is FLAG_ONEWAY, so no reply parcel is passed and the caller does not
                    // wait. Only when transact returns false and a default is set does the call
                    // run on the default implementation instead.
                    if (!this.mRemote.transact(Stub.TRANSACTION_onStateChanged, data, null, 1)
                            && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onStateChanged(state);
                        return;
                    }
                } finally {
                    // Recycling in finally returns the pooled parcel even when transact throws.
                    data.recycle();
                }
            }

            @Override
            public void onNewMsg(String fromJid, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(fromJid);
                    data.writeString(msg);
                    if (!this.mRemote.transact(Stub.TRANSACTION_onNewMsg, data, null, 1)
                            && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onNewMsg(fromJid, msg);
                        return;
                    }
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * Ignores every call and has no binder of its own, since asBinder returns null.
     */
    public static class Default implements IImCallback {
        public void onStateChanged(int state) throws RemoteException {
        }

        public void onNewMsg(String fromJid, String msg) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
