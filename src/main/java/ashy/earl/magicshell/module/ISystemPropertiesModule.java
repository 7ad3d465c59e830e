/*
 * Defines a Binder IPC contract for reading and writing string properties by key: get takes a
 * fallback value, and set reports success as a boolean. Stub.asInterface returns the local Stub
 * for a same-process binder, or otherwise a Proxy that writes the interface token and string
 * arguments into a Parcel and makes a blocking transact. On the receiving side, Stub.onTransact
 * verifies the token, reads the strings back in the same order and writes either the returned
 * string or a 1/0 int after a no-exception header. Default answers null and false without any IPC.
 */
package ashy.earl.magicshell.module;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISystemPropertiesModule extends IInterface {
    String DESCRIPTOR = "ashy.earl.magicshell.module.ISystemPropertiesModule";

    String get(String key, String defaultValue) throws RemoteException;

    boolean set(String key, String value) throws RemoteException;

    abstract class Stub extends Binder implements ISystemPropertiesModule {
        static final int TRANSACTION_get = 2;
        static final int TRANSACTION_set = 1;

        public Stub() {
            this.attachInterface(this, "ashy.earl.magicshell.module.ISystemPropertiesModule");
        }

        public static ISystemPropertiesModule asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("ashy.earl.magicshell.module.ISystemPropertiesModule");
            if (localInterface != null && localInterface instanceof ISystemPropertiesModule) {
                return (ISystemPropertiesModule)localInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 to 16777215 require a matching interface token. The descriptor query code is
            // above that range and skips the check.
            if (code >= 1 && code <= 0xFFFFFF) {
                data.enforceInterface("ashy.earl.magicshell.module.ISystemPropertiesModule");
            }
            // 1598968902 is INTERFACE_TRANSACTION
            if (code != 1598968902) {
                // Code 1 dispatches to set and code 2 to get. Any other code is handed to
                // Binder.onTransact.
                if (code != 1) {
                    if (code != 2) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    // The key is read first, then the default value. The default is passed through
                    // to the implementation, which decides what to return when the key is unset.
                    String value = this.get(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(value);
                    return true;
                }
                // The boolean result is written as 1 or 0, and the Proxy turns any nonzero int
                // back into true.
                boolean result = this.set(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            // Only the descriptor query code reaches here. The reply carries just the descriptor
            // string.
            reply.writeString("ashy.earl.magicshell.module.ISystemPropertiesModule");
            return true;
        }

        /**
         * Each call obtains pooled Parcels, writes token and arguments, transacts with flags 0,
         * which blocks for the reply, and recycles both Parcels in finally.
         */
        private static class Proxy
        implements ISystemPropertiesModule {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public String get(String key, String defaultValue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("ashy.earl.magicshell.module.ISystemPropertiesModule");
                    data.writeString(key);
                    // The fallback travels with the request, so the remote side can return it when
                    // the key has no value.
                    data.writeString(defaultValue);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    // Whatever string the Stub wrote is returned as is, including null.
                    String value = reply.readString();
                    return value;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "ashy.earl.magicshell.module.ISystemPropertiesModule";
            }

            @Override
            public boolean set(String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("ashy.earl.magicshell.module.ISystemPropertiesModule");
                    data.writeString(key);
                    data.writeString(value);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    // The Stub wrote 1 or 0, so a successful set reads as 1, which gives true.
                    int result = reply.readInt();
                    boolean success = false;
                    if (result != 0) {
                        success = true;
                    }
                    return success;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }

    /**
     * Implements the contract without IPC: get always returns null regardless of defaultValue, and
     * set always returns false.
     */
    class Default
    implements ISystemPropertiesModule {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public String get(String key, String defaultValue) throws RemoteException {
            return null;
        }

        @Override
        public boolean set(String key, String value) throws RemoteException {
            return false;
        }
    }

}
