/*
 * Binder interface for a callback that a client hands to the service so the service can ask the
 * client to install a module. Stub runs in the process that implements the callback: it checks the
 * interface token, unparcels an optional ModuleInfo and writes back an int result. Proxy runs in
 * the caller and writes the token, a presence marker and the module fields, then reads the
 * exception header and the result. asInterface returns the local object for a same-process binder
 * and a Proxy otherwise. A fallback implementation set once covers unhandled calls, and Default
 * returns 0.
 */
package ashy.earl.magicshell;

public interface IRootCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements ashy.earl.magicshell.IRootCallback {
        /**
         * Token written by the proxy and checked by the stub; both ends must use this exact
         * string.
         */
        private static final java.lang.String DESCRIPTOR = "ashy.earl.magicshell.IRootCallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Lets queryLocalInterface return this object, so same-process callers skip
            // parcelling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ashy.earl.magicshell.IRootCallback interface,
         * generating a proxy if needed.
         */
        public static ashy.earl.magicshell.IRootCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A local interface means a direct call; otherwise a Proxy parcels each call.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ashy.earl.magicshell.IRootCallback))) {
                return ((ashy.earl.magicshell.IRootCallback) iin);
            }
            return new ashy.earl.magicshell.IRootCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                // Checks the token, then reads the presence marker: 1 is followed by the
                // ModuleInfo fields and 0 means null.
                case TRANSACTION_installModule: {
                    data.enforceInterface(descriptor);
                    ashy.earl.magicshell.ModuleInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = ashy.earl.magicshell.ModuleInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    int _result = this.installModule(_arg0);
                    // The no-exception header precedes the int result, matching the order the
                    // proxy reads in.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default: {
                    // Unknown codes, including any from a peer that numbers methods differently,
                    // go to the Binder default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ashy.earl.magicshell.IRootCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            /**
             * Fallback used when transact returns false; it is set once through setDefaultImpl.
             */
            public static ashy.earl.magicshell.IRootCallback sDefaultImpl;

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int installModule(ashy.earl.magicshell.ModuleInfo info) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The marker and field layout must match what onTransact reads: 1 then the
                    // fields, or 0 for null.
                    if ((info != null)) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_installModule, _data, _reply, 0);
                    // Falls back only if the remote side did not handle the code and a fallback is
                    // set.
                    if (!_status && ashy.earl.magicshell.IRootCallback.Stub.getDefaultImpl() != null) {
                        return ashy.earl.magicshell.IRootCallback.Stub.getDefaultImpl().installModule(info);
                    }
                    // Rethrows an exception reported by the stub before the int result is read;
                    // both parcels are recycled in finally.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * A second non-null registration throws; passing null returns false and changes nothing.
         */
        public static boolean setDefaultImpl(ashy.earl.magicshell.IRootCallback impl) {
            if (ashy.earl.magicshell.IRootCallback.Stub.Proxy.sDefaultImpl != null) {
                throw new java.lang.IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                ashy.earl.magicshell.IRootCallback.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ashy.earl.magicshell.IRootCallback getDefaultImpl() {
            return ashy.earl.magicshell.IRootCallback.Stub.Proxy.sDefaultImpl;
        }

        /**
         * The only call code; it must equal the code used by the peer's stub.
         */
        static final int TRANSACTION_installModule = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    int installModule(ashy.earl.magicshell.ModuleInfo info) throws android.os.RemoteException;

    /**
     * No-op callback that reports 0 for every install request and has no binder.
     */
    class Default implements IRootCallback {
        @Override
        public int installModule(ashy.earl.magicshell.ModuleInfo info) throws android.os.RemoteException {
            return 0;
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
