/*
 * Defines three two-way Binder calls: registering an IImClient callback object, reading a status
 * string, and sending two strings. Unlike the callback interfaces, Proxy passes a reply Parcel and
 * flags 0, so each call blocks until the receiver has run. readException then rethrows any failure
 * reported in the reply, and getImStatus reads its string after that. registerClient sends the
 * client's binder, which the receiving Stub turns back into an IImClient, giving the receiver an
 * object it can call back. When transact returns false, Proxy falls back to the default set
 * through Stub.setDefaultImpl.
 */
package com.dorsazo.server.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IImService extends IInterface {
    //--- Default implementation for IImService.
    public static class Default implements IImService {
        @Override public void registerClient(IImClient imClient) throws RemoteException {
        }
        @Override public String getImStatus() throws RemoteException {
            return null;
        }
        @Override public void sendMessage(String jid , String message) throws RemoteException {
        }
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
    //--- Stub class for IImService.
    public static abstract class Stub extends Binder implements IImService {
        //--- Magic Transaction Code for each function.
        static final int TRANSACTION_registerClient = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getImStatus = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_sendMessage = (IBinder.FIRST_CALL_TRANSACTION + 2);

        //--- Construction function and magic function.
        private static final String DESCRIPTOR = "com.dorsazo.server.aidl.IImService";

        /**
         * attachInterface lets asInterface return this object directly to callers in the same
         * process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        //--- Cast a IBinder into functional Interface.
        public static com.dorsazo.server.aidl.IImService asInterface(IBinder obj) {
            if((obj==null)) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface!=null && (iface instanceof com.dorsazo.server.aidl.IImService)) {
                return ((com.dorsazo.server.aidl.IImService)iface);
            }
            return new Proxy(obj);
        }

        //--- Return ServiceInstance's IBinder.
        @Override
        public IBinder asBinder() {
            return this;
        }

        //--- Do transact through magic code.
        @Override
        public boolean onTransact(int code , Parcel data , Parcel reply , int flags) throws RemoteException {
            // Each user case checks the token itself before reading anything.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerClient: {
                    data.enforceInterface(DESCRIPTOR);
                    // The binder read here is the one Proxy wrote. asInterface turns null into
                    // null, a local binder into its Stub, and a remote one into an IImClient
                    // Proxy.
                    com.dorsazo.server.aidl.IImClient _arg0 = com.dorsazo.server.aidl.IImClient.Stub.asInterface(data.readStrongBinder());
                    this.registerClient(_arg0);
                    // Marks the call as successful, which Proxy's readException consumes before
                    // anything else.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getImStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getImStatus();
                    reply.writeNoException();
                    // The result is written after the success mark because Proxy reads it in that
                    // same order.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.sendMessage(_arg0, _arg1);
                    // Even a call with no result writes the success mark, since Proxy always calls
                    // readException.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code , data , reply , flags);
        }

        //--- Implement function proxy.
        private static class Proxy implements com.dorsazo.server.aidl.IImService {
            //--- Default implementation instance.
            public static com.dorsazo.server.aidl.IImService sDefaultImpl;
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
            @Override public void registerClient(IImClient imClient) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    //--- Push arguments into parcel.
                    _data.writeStrongBinder((((imClient!=null))?(imClient.asBinder()):(null)));
                    // Flags 0 makes the call synchronous, so the reply holds the receiver's
                    // outcome when transact returns.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_registerClient , _data , _reply , 0);
                    //--- Function implemented by default implementation.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        // The default gets the original IImClient object, not its binder.
                        Stub.getDefaultImpl().registerClient(imClient);
                        return;
                    }
                    // Rethrows an exception the receiver wrote into the reply; otherwise returns
                    // normally.
                    _reply.readException();
                } finally {
                    // Both Parcels are recycled in finally, including when the fallback returns
                    // early.
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override public String getImStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getImStatus , _data , _reply , 0);
                    //--- Function implemented by default implementation.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        // The default's result is returned directly and the reply Parcel is never
                        // read.
                        return Stub.getDefaultImpl().getImStatus();
                    }
                    _reply.readException();
                    // The string must be read after readException, matching the order onTransact
                    // writes them.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public void sendMessage(String jid , String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    //--- Push arguments into parcel.
                    _data.writeString(jid);
                    _data.writeString(message);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_sendMessage , _data , _reply , 0);
                    //--- Function implemented by default implementation.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendMessage(jid, message);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        //--- Magic functions for default instance.
        public static boolean setDefaultImpl(com.dorsazo.server.aidl.IImService impl) {
            // Allows one non-null default per process: a second non-null call throws, while
            // passing null returns false and leaves the default unset.
            if (Stub.Proxy.sDefaultImpl != null) throw new IllegalStateException("setDefaultImpl() called twice");
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        /**
         * Returns null until a non-null default has been set.
         */
        public static com.dorsazo.server.aidl.IImService getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    //--- ImService interface.
    public void registerClient(IImClient imClient) throws RemoteException;
    public String getImStatus() throws RemoteException;
    public void sendMessage(String jid , String message) throws RemoteException;
}
