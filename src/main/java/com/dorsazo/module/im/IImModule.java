/*
 * Defines the Binder interface a client uses to reach the messaging module: register a callback
 * with a mode, send a message to a recipient, and query a state code. Stub.asInterface resolves an
 * IBinder to the local implementation or to a Proxy. The Proxy parcels each call, and onTransact
 * on the serving side unpacks it in the same order and dispatches to the abstract methods.
 * register and getState wait for a reply that carries the exception status and, for getState, the
 * result, whereas sendMsg is one-way. A single static default implementation covers calls the
 * remote side does not handle.
 */
package com.dorsazo.module.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IImModule extends IInterface {

    public void register(IImCallback cb, int mode) throws RemoteException;

    public void sendMsg(String toJid, String msg) throws RemoteException;

    public int getState() throws RemoteException;

    public abstract static class Stub extends Binder implements IImModule {
        private static final String DESCRIPTOR = "com.dorsazo.module.im.IImModule";
        static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_sendMsg = IBinder.FIRST_CALL_TRANSACTION + 1;
        /**
         * getState is the third method, so its code is FIRST_CALL_TRANSACTION + 2; inserting a
         * method would shift every later code on whichever side was changed.
         */
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IImModule asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            return iface != null && iface instanceof IImModule
                    ? (IImModule)iface
                    : new Stub.Proxy(obj);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case TRANSACTION_register: {
                    data.enforceInterface(DESCRIPTOR);
                    // The strong binder becomes a callback again: the local Stub if it lives in
                    // this process, a Proxy back to the caller otherwise, or null when none was
                    // sent. It is read before the int, mirroring the write order.
                    register(IImCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    // Writing the no-exception marker lets the proxy's readException return
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    // This is a one-way call, so nothing is written to reply, because the caller
                    // passes none.
                    sendMsg(data.readString(), data.readString());
                    return true;
                }
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    int state = getState();
                    // The status marker goes first and the int after it, matching the proxy's
                    // readException followed by readInt.
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static boolean setDefaultImpl(IImModule impl) {
            // Like the callback interface, this allows one install only; null is refused with
            // false only while nothing is set.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IImModule getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IImModule {
            private IBinder mRemote;
            public static IImModule sDefaultImpl;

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
            public void register(IImCallback cb, int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A Stub's asBinder is the Stub itself and a Proxy's is its remote, so the
                    // server can call back into the process that owns the callback. A null cb is
                    // sent as a null binder.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    data.writeInt(mode);
                    // Flag 0 makes this a blocking call that waits for the reply parcel.
                    if (!this.mRemote.transact(Stub.TRANSACTION_register, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().register(cb, mode);
                        return;
                    }
                    // Rethrows any exception the server recorded in the reply before returning.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendMsg(String toJid, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(toJid);
                    data.writeString(msg);
                    // This is one-way like the callbacks, so the caller gets no reply and no
                    // exception from the server's sendMsg.
                    if (!this.mRemote.transact(Stub.TRANSACTION_sendMsg, data, null, 1)
                            && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendMsg(toJid, msg);
                        return;
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getState, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        // When the remote reports the code unhandled, the default's state is
                        // returned without reading reply at all.
                        return Stub.getDefaultImpl().getState();
                    }
                    reply.readException();
                    // Reads the int after the status, in the order onTransact wrote them.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public static class Default implements IImModule {
        public void register(IImCallback cb, int mode) throws RemoteException {
        }

        public void sendMsg(String toJid, String msg) throws RemoteException {
        }

        public int getState() throws RemoteException {
            // The no-op default reports state 0.
            return 0;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
