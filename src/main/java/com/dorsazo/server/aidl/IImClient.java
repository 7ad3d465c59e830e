/*
 * Defines two one-way Binder calls that each carry two strings. Proxy writes the interface token
 * and the strings and sends them with FLAG_ONEWAY. If transact returns false and a default
 * implementation was registered through Stub.setDefaultImpl, Proxy makes the same call on that
 * object instead. Stub.onTransact verifies the token inside each case, reads the strings in the
 * order they were written and calls the abstract methods; asInterface picks the local Stub or
 * wraps a remote binder in a Proxy.
 */
package com.dorsazo.server.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IImClient extends IInterface {
    //--- Default implementation for IImClient.
    public static class Default implements IImClient {
        @Override public void onReceiveMessage(String oriJid, String message) throws RemoteException {
        }
        @Override public void onImStatusChange(String oldStatus, String newStatus) throws RemoteException {
        }
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
    //--- Stub class for IImClient.
    public static abstract class Stub extends Binder implements IImClient {
        //--- Magic Transaction Code for each function.
        static final int TRANSACTION_onImStatusChange = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onReceiveMessage = (IBinder.FIRST_CALL_TRANSACTION + 1);

        //--- Construction function and magic function.
        private static final String DESCRIPTOR = "com.dorsazo.server.aidl.IImClient";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        //--- Cast a IBinder into functional Interface.
        public static com.dorsazo.server.aidl.IImClient asInterface(IBinder obj) {
            if((obj==null)) {
                return null;
            }
            // A local Stub is returned as is; anything else becomes a Proxy over the binder.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface!=null && (iface instanceof com.dorsazo.server.aidl.IImClient)) {
                return ((com.dorsazo.server.aidl.IImClient)iface);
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
            // There is no range check before the switch here, so each user case must call
            // enforceInterface itself, and a new case has to do the same.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onImStatusChange: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.onImStatusChange(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onReceiveMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.onReceiveMessage(_arg0, _arg1);
                    return true;
                }
            }
            // Codes not handled above, including unknown ones, go to Binder's default handling.
            return super.onTransact(code , data , reply , flags);
        }

        //--- Implement function proxy.
        private static class Proxy implements com.dorsazo.server.aidl.IImClient {
            //--- Default implementation instance.
            public static com.dorsazo.server.aidl.IImClient sDefaultImpl;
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
            @Override public void onImStatusChange(String oldStatus, String newStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    //--- Push arguments into parcel.
                    _data.writeString(oldStatus);
                    _data.writeString(newStatus);
                    // transact returns false when the receiver did not handle the code, and only
                    // that result triggers the fallback below.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onImStatusChange , _data , null , android.os.IBinder.FLAG_ONEWAY);
                    //--- Function implemented by default implementation.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        // The return stays inside try, so finally still recycles the Parcel.
                        Stub.getDefaultImpl().onImStatusChange(oldStatus, newStatus);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }
            @Override public void onReceiveMessage(String oriJid, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    //--- Push arguments into parcel.
                    _data.writeString(oriJid);
                    _data.writeString(message);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onReceiveMessage , _data , null , android.os.IBinder.FLAG_ONEWAY);
                    //--- Function implemented by default implementation.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onReceiveMessage(oriJid, message);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }
        }

        //--- Magic functions for default instance.
        public static boolean setDefaultImpl(com.dorsazo.server.aidl.IImClient impl) {
            // Allows one non-null default per process. For example, setDefaultImpl(null) returns
            // false and leaves the field unset, so a later setDefaultImpl(x) still returns true,
            // and a second non-null call then throws.
            if (Stub.Proxy.sDefaultImpl != null) throw new IllegalStateException("setDefaultImpl() called twice");
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        /**
         * Returns null until setDefaultImpl has stored a non-null default.
         */
        public static com.dorsazo.server.aidl.IImClient getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    //--- ImClient interface.
    public void onReceiveMessage(String oriJid , String message) throws RemoteException;
    public void onImStatusChange(String oldStatus , String newStatus) throws RemoteException;
}
