/*
 * Binder interface between a client and a service process. Stub runs in the service: onTransact
 * checks the interface token, unparcels arguments by transaction code and calls the matching
 * method, then writes a no-exception header and the result. Proxy runs in the client and mirrors
 * each method: it writes the token and arguments, calls transact, then reads the exception header
 * and the result in the same order. asInterface returns the local object for a same-process binder
 * and a Proxy otherwise. A fallback implementation, set once, is used when the remote side does
 * not handle a call, and Default gives a no-op implementation.
 */
package ashy.earl.magicshell;

public interface IMagicShellService extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements ashy.earl.magicshell.IMagicShellService {
        /**
         * The proxy writes this token first and the stub checks it, so both ends must use the same
         * string.
         */
        private static final java.lang.String DESCRIPTOR = "ashy.earl.magicshell.IMagicShellService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it, so
            // same-process callers skip parcelling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ashy.earl.magicshell.IMagicShellService interface,
         * generating a proxy if needed.
         */
        public static ashy.earl.magicshell.IMagicShellService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder lives in this process and its methods are called
            // directly; otherwise calls go through a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ashy.earl.magicshell.IMagicShellService))) {
                return ((ashy.earl.magicshell.IMagicShellService) iin);
            }
            return new ashy.earl.magicshell.IMagicShellService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers a descriptor query before any token check, since such a request carries
                // no token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getModuleVersion: {
                    // Rejects a request whose leading token is not this descriptor by throwing a
                    // SecurityException.
                    data.enforceInterface(descriptor);
                    int _result = this.getModuleVersion();
                    // The no-exception header must come before the result, because the proxy's
                    // readException reads it first.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getModule: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    android.os.IBinder _result = this.getModule(_arg0);
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                    return true;
                }
                case TRANSACTION_setDebug: {
                    data.enforceInterface(descriptor);
                    boolean _arg0;
                    // Booleans travel as ints; any non-zero value reads as true.
                    _arg0 = (0 != data.readInt());
                    this.setDebug(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_installModule: {
                    data.enforceInterface(descriptor);
                    ashy.earl.magicshell.ModuleInfo _arg0;
                    // A leading int marks presence: 1 is followed by the ModuleInfo fields and 0
                    // means null, matching the proxy's write.
                    if ((0 != data.readInt())) {
                        _arg0 = ashy.earl.magicshell.ModuleInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    int _result = this.installModule(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setRootCallback: {
                    data.enforceInterface(descriptor);
                    ashy.earl.magicshell.IRootCallback _arg0;
                    // The callback arrives as a binder and is wrapped as a local object or a
                    // proxy; a null binder gives a null callback.
                    _arg0 = ashy.earl.magicshell.IRootCallback.Stub.asInterface(data.readStrongBinder());
                    this.setRootCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getLastCrashInfo: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    ashy.earl.magicshell.CrashInfo _result = this.getLastCrashInfo(_arg0);
                    reply.writeNoException();
                    // Same presence marker as for arguments: 1 followed by the CrashInfo fields,
                    // or 0 when there is no crash info.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default: {
                    // Unknown codes fall back to the Binder default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client-side proxy; each method uses fresh parcels that are recycled in finally,
         * including on the fallback return path.
         */
        private static class Proxy implements ashy.earl.magicshell.IMagicShellService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            /**
             * Fallback called when transact reports that the remote side did not handle the code;
             * it is set only through setDefaultImpl.
             */
            public static ashy.earl.magicshell.IMagicShellService sDefaultImpl;

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int getModuleVersion() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getModuleVersion, _data, _reply, 0);
                    // A false status means the remote side did not handle the code; the call is
                    // then answered by the fallback if one is set.
                    if (!_status && ashy.earl.magicshell.IMagicShellService.Stub.getDefaultImpl() != null) {
                        return ashy.earl.magicshell.IMagicShellService.Stub.getDefaultImpl().getModuleVersion();
                    }
                    // Rethrows any exception the stub reported; it must be read before the result.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public android.os.IBinder getModule(java.lang.String name) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.os.IBinder _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The stub reads this with readString, so order and type must match.
                    _data.writeString(name);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getModule, _data, _reply, 0);
                    if (!_status && ashy.earl.magicshell.IMagicShellService.Stub.getDefaultImpl() != null) {
                        return ashy.earl.magicshell.IMagicShellService.Stub.getDefaultImpl().getModule(name);
                    }
                    _reply.readException();
                    _result = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setDebug(boolean isDebug) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encoded as 1 or 0, which the stub reads back with a non-zero test.
                    _data.writeInt(((isDebug) ? (1) : (0)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setDebug, _data, _reply, 0);
                    if (!_status && ashy.earl.magicshell.IMagicShellService.Stub.getDefaultImpl() != null) {
                        ashy.earl.magicshell.IMagicShellService.Stub.getDefaultImpl().setDebug(isDebug);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int installModule(ashy.earl.magicshell.ModuleInfo info) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((info != null)) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_installModule, _data, _reply, 0);
                    if (!_status && ashy.earl.magicshell.IMagicShellService.Stub.getDefaultImpl() != null) {
                        return ashy.earl.magicshell.IMagicShellService.Stub.getDefaultImpl().installModule(info);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setRootCallback(ashy.earl.magicshell.IRootCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder so the service can call back into this process;
                    // a null callback is sent as a null binder.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setRootCallback, _data, _reply, 0);
                    if (!_status && ashy.earl.magicshell.IMagicShellService.Stub.getDefaultImpl() != null) {
                        ashy.earl.magicshell.IMagicShellService.Stub.getDefaultImpl().setRootCallback(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ashy.earl.magicshell.CrashInfo getLastCrashInfo(int num) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                ashy.earl.magicshell.CrashInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(num);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getLastCrashInfo, _data, _reply, 0);
                    if (!_status && ashy.earl.magicshell.IMagicShellService.Stub.getDefaultImpl() != null) {
                        return ashy.earl.magicshell.IMagicShellService.Stub.getDefaultImpl().getLastCrashInfo(num);
                    }
                    _reply.readException();
                    // A 0 marker means the service returned no crash info, so null is returned.
                    if ((0 != _reply.readInt())) {
                        _result = ashy.earl.magicshell.CrashInfo.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * The fallback can be set only once: a second call with a non-null fallback already set
         * throws. A null argument returns false and leaves the fallback unset, so it can still be
         * set later.
         */
        public static boolean setDefaultImpl(ashy.earl.magicshell.IMagicShellService impl) {
            if (ashy.earl.magicshell.IMagicShellService.Stub.Proxy.sDefaultImpl != null) {
                throw new java.lang.IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                ashy.earl.magicshell.IMagicShellService.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ashy.earl.magicshell.IMagicShellService getDefaultImpl() {
            return ashy.earl.magicshell.IMagicShellService.Stub.Proxy.sDefaultImpl;
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and follow declaration order; both ends must
         * agree, so reordering breaks calls between builds that differ.
         */
        static final int TRANSACTION_getModuleVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getModule = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setDebug = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_installModule = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setRootCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getLastCrashInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    }

    int getModuleVersion() throws android.os.RemoteException;

    android.os.IBinder getModule(java.lang.String name) throws android.os.RemoteException;

    void setDebug(boolean isDebug) throws android.os.RemoteException;

    int installModule(ashy.earl.magicshell.ModuleInfo info) throws android.os.RemoteException;

    void setRootCallback(ashy.earl.magicshell.IRootCallback callback) throws android.os.RemoteException;

    /**
     * The num argument is passed to the service unchanged, and null is returned when the service
     * has no crash info.
     */
    ashy.earl.magicshell.CrashInfo getLastCrashInfo(int num) throws android.os.RemoteException;

    /**
     * No-op implementation: value methods return 0 or null, and asBinder returns null, so it has
     * no binder to pass across processes.
     */
    class Default implements IMagicShellService {
        @Override
        public int getModuleVersion() throws android.os.RemoteException {
            return 0;
        }

        @Override
        public android.os.IBinder getModule(java.lang.String name) throws android.os.RemoteException {
            return null;
        }

        @Override
        public void setDebug(boolean isDebug) throws android.os.RemoteException {
        }

        @Override
        public int installModule(ashy.earl.magicshell.ModuleInfo info) throws android.os.RemoteException {
            return 0;
        }

        @Override
        public void setRootCallback(ashy.earl.magicshell.IRootCallback callback) throws android.os.RemoteException {
        }

        @Override
        public ashy.earl.magicshell.CrashInfo getLastCrashInfo(int num) throws android.os.RemoteException {
            return null;
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
