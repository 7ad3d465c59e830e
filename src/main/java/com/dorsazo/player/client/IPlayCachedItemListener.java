/*
 * Binder IPC interface for two play callbacks, a state change and an error. Proxy, on the calling
 * side, writes the interface token and arguments into a Parcel and sends them one-way. Stub, on
 * the receiving side, checks the token in onTransact and calls the matching method, so argument
 * order in Proxy and Stub must stay the same. If transact returns false, Proxy falls back to the
 * process-wide default implementation registered once through setDefaultImpl. Default does
 * nothing.
 */
package com.dorsazo.player.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPlayCachedItemListener extends IInterface {
    void onPlayError(int type, String message) throws RemoteException;

    void onPlayStateChanged(int state) throws RemoteException;

    public static abstract class Stub extends Binder implements IPlayCachedItemListener {
        private static final String DESCRIPTOR = "com.dorsazo.player.client.IPlayCachedItemListener";
        static final int TRANSACTION_onPlayError = 2;
        static final int TRANSACTION_onPlayStateChanged = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder living in this process returns its own object from queryLocalInterface, so
         * calls skip parceling; any other binder is wrapped in a Proxy, and a null binder gives
         * null.
         */
        public static IPlayCachedItemListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IPlayCachedItemListener)) {
                return new Proxy(obj);
            }
            return (IPlayCachedItemListener) iin;
        }

        @Override // android.os.Binder, android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 is a state change and 2 an error; the large constant answers with the
            // descriptor string, and unknown codes go to Binder's default handling.
            if (code != 1) {
                if (code != 2) {
                    if (code != 1598968902) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // enforceInterface throws when the caller's token differs from DESCRIPTOR; the int
                // is read before the string, matching the order Proxy.onPlayError writes them.
                data.enforceInterface(DESCRIPTOR);
                onPlayError(data.readInt(), data.readString());
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            onPlayStateChanged(data.readInt());
            return true;
        }

        private static class Proxy implements IPlayCachedItemListener {
            /**
             * Static, so one fallback implementation serves every Proxy of this interface.
             */
            public static IPlayCachedItemListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.dorsazo.player.client.IPlayCachedItemListener
            public void onPlayStateChanged(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(state);
                    // Flag 1 makes the call one-way, so no reply Parcel is used and the caller
                    // does not wait for the callee; the default implementation runs only when
                    // transact returns false.
                    if (this.mRemote.transact(1, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onPlayStateChanged(state);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws; it must not be touched afterwards.
                    _data.recycle();
                }
            }

            @Override // com.dorsazo.player.client.IPlayCachedItemListener
            public void onPlayError(int code, String des) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeString(des);
                    if (this.mRemote.transact(2, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onPlayError(code, des);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * After one successful set, any further call throws, even with null; before that, null is
         * ignored and returns false.
         */
        public static boolean setDefaultImpl(IPlayCachedItemListener impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static IPlayCachedItemListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    public static class Default implements IPlayCachedItemListener {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.dorsazo.player.client.IPlayCachedItemListener
        public void onPlayStateChanged(int state) throws RemoteException {
        }

        @Override // com.dorsazo.player.client.IPlayCachedItemListener
        public void onPlayError(int code, String des) throws RemoteException {
        }
    }
}
