/*
 * Defines a Binder callback through which a state code and a FatalError object are delivered, both
 * as one-way calls. Stub.asInterface yields the local object within one process, or a Proxy that
 * parcels the call. onTransact on the receiving end validates the token, unpacks the arguments and
 * calls the abstract methods. A FatalError travels as a presence int followed by its own parcel
 * form; the _Parcel helpers write and read it so that null survives the trip. This Proxy ignores
 * the result of transact and has no default fallback.
 */
package com.dorsazo.module.netcore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.dorsazo.data.FatalError;

public interface INetCoreCallback extends android.os.IInterface {
    /**
     * writeInterfaceToken and enforceInterface both use this string, so sender and receiver must
     * agree on it exactly.
     */
    public static final String DESCRIPTOR = "com.dorsazo.module.netcore.INetCoreCallback";

    void onChanged(int state) throws RemoteException;

    void onFatalError(FatalError error) throws RemoteException;

    public static abstract class Stub extends Binder implements INetCoreCallback {
        static final int TRANSACTION_onChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onFatalError = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static INetCoreCallback asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof INetCoreCallback) {
                return (INetCoreCallback) iin;
            }
            return new Stub.Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every call transaction carries the interface token, known or not
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // INTERFACE_TRANSACTION lies above LAST_CALL_TRANSACTION, so descriptor queries
                // skip the token check above.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onChanged: {
                    onChanged(data.readInt());
                    return true;
                }
                case TRANSACTION_onFatalError: {
                    // Reads the presence int first: 0 yields a null error, and anything else
                    // builds one through FatalError.CREATOR.
                    onFatalError(_Parcel.readTypedObject(data, FatalError.CREATOR));
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements INetCoreCallback {
            private IBinder mRemote;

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
            public void onChanged(int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(state);
                    // Flag 1 makes this one-way, and the boolean returned by transact is not
                    // consulted here.
                    mRemote.transact(Stub.TRANSACTION_onChanged, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onFatalError(FatalError error) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeToParcel receives flags 0, and the 1-or-0 marker written first tells
                    // the reader whether an object follows.
                    _Parcel.writeTypedObject(data, error, 0);
                    mRemote.transact(Stub.TRANSACTION_onFatalError, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    static class _Parcel {
        private static <T> T readTypedObject(
                Parcel parcel, Parcelable.Creator<T> c) {
            // Any non-zero marker counts as present, though the writer only ever emits 1.
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        private static <T extends Parcelable> void writeTypedObject(
                Parcel parcel, T value, int parcelableFlags) {
            // For example, a null error becomes the single int 0, and readTypedObject then returns
            // null without touching CREATOR.
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    /**
     * Ignores both notifications and has no binder, since asBinder returns null.
     */
    class Default implements INetCoreCallback {
        @Override
        public void onChanged(int state) throws RemoteException {}

        @Override
        public void onFatalError(FatalError error) throws RemoteException {}

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
