/*
 * Defines a set of one-way Binder calls that carry two strings, three strings, a nullable Bundle
 * or an int to another object, possibly in another process. On the sending side Proxy writes the
 * interface token and then the arguments into a Parcel, and sends it with FLAG_ONEWAY, so each
 * call returns without waiting and reads no reply. On the receiving side Stub.onTransact checks
 * the token, reads the arguments back in the same order and dispatches to the abstract methods.
 * asInterface decides which side a caller talks to: the local Stub when the binder lives in this
 * process, otherwise a new Proxy.
 */
package com.dorsazo.server.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IDorsazoClient extends IInterface {
    //--- Default implementation for IDorsazoClient.
    public static class Default implements IDorsazoClient {
        @Override public void onBasicInfoChange(String oldDeviceId , String newDeviceId) throws RemoteException {
        }
        @Override public void onTokenChange(String type , String oldToken , String newToken) throws RemoteException {
        }
        @Override public void onServerNodeChange(Bundle serverNode) throws RemoteException {
        }
        @Override public void onServerError(int errCode) throws RemoteException {
        }
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
    //--- Stub class for IDorsazoClient.
    public static abstract class Stub extends Binder implements IDorsazoClient {
        //--- Magic Transaction Code for each function.
        static final int TRANSACTION_onBasicInfoChange = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onTokenChange = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onServerNodeChange = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onServerError = (IBinder.FIRST_CALL_TRANSACTION + 3);

        //--- Construction function and magic function.
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on this binder
            // returns it and asInterface can skip the Proxy within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        //--- Cast a IBinder into functional Interface.
        public static com.dorsazo.server.aidl.IDorsazoClient asInterface(IBinder obj) {
            // A null binder gives a null interface rather than a Proxy.
            if((obj==null)) {
                return null;
            }
            // A local Stub is returned directly, and its methods run without any parceling; a
            // remote binder, or one registered under another descriptor, yields null here and is
            // wrapped in a Proxy.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface!=null && (iface instanceof com.dorsazo.server.aidl.IDorsazoClient)) {
                return ((com.dorsazo.server.aidl.IDorsazoClient)iface);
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
            // Check the interface token for every user transaction code.
            if ((code >= TRANSACTION_onBasicInfoChange && code <= 0xffffff)) {
                // Only codes from the first user code up to 0xffffff need the token; higher
                // framework codes such as INTERFACE_TRANSACTION are answered without it.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Replies with the descriptor so a caller can ask which interface this binder
                    // implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onBasicInfoChange: {
                    // Reads the strings in the order Proxy wrote them: old id first, then new.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    // Nothing is written to reply, which matches the one-way calls whose reply
                    // Parcel is null.
                    this.onBasicInfoChange(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onTokenChange: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    this.onTokenChange(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_onServerNodeChange: {
                    // Reads the presence flag written by writeTypedObject: 0 gives a null Bundle,
                    // otherwise the Bundle follows.
                    Bundle _arg0 = _Parcel.readTypedObject(data, Bundle.CREATOR);
                    this.onServerNodeChange(_arg0);
                    return true;
                }
                case TRANSACTION_onServerError: {
                    int _arg0 = data.readInt();
                    this.onServerError(_arg0);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code , data , reply , flags);
                }
            }
        }

        //--- Implement function proxy.
        private static class Proxy implements com.dorsazo.server.aidl.IDorsazoClient {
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
            @Override public void onBasicInfoChange(String oldDeviceId, String newDeviceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    // The token goes first because the receiving Stub verifies it before reading
                    // any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    //--- Push arguments into parcel.
                    _data.writeString(oldDeviceId);
                    _data.writeString(newDeviceId);
                    // FLAG_ONEWAY with a null reply makes transact return without waiting, so
                    // exceptions thrown by the receiver are never reported back here.
                    mRemote.transact(Stub.TRANSACTION_onBasicInfoChange, _data, null,android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }
            @Override public void onTokenChange(String tokenType, String oldToken, String newToken) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    //--- Push arguments into parcel.
                    _data.writeString(tokenType);
                    _data.writeString(oldToken);
                    _data.writeString(newToken);
                    mRemote.transact(Stub.TRANSACTION_onTokenChange, _data, null,android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
            @Override public void onServerNodeChange(Bundle serverNode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    //--- Push arguments into parcel.
                    _Parcel.writeTypedObject(_data, serverNode, 0);
                    mRemote.transact(Stub.TRANSACTION_onServerNodeChange, _data, null,android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
            @Override public void onServerError(int errorCreate) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    //--- Push arguments into parcel.
                    _data.writeInt(errorCreate);
                    mRemote.transact(Stub.TRANSACTION_onServerError, _data, null,android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    //--- DorsazoClient interface.
    public static final String DESCRIPTOR = "com.dorsazo.server.aidl.IDorsazoClient";
    public void onBasicInfoChange(String oldDeviceId , String newDeviceId) throws RemoteException;
    public void onTokenChange(String tokenType , String oldToken , String newToken) throws RemoteException;
    public void onServerNodeChange(Bundle serverNode) throws RemoteException;
    public void onServerError(int errCode) throws RemoteException;
    /**
     * Helpers that encode a nullable Parcelable as an int flag followed by the object's data.
     */
    static class _Parcel {
        /**
         * This method reads a property value from the parcel. Since, it can be typed, a new object
         * instance is created within this method.
         */
        static private <T> T readTypedObject(Parcel parcel, android.os.Parcelable.Creator<T> c) {
            // For example, writeTypedObject(parcel, null, 0) writes only 0, and reading it back
            // returns null without calling the creator.
            if (parcel.readInt()!=0) {
                return c.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        /**
         * This method aids in writing a value to the provided parcel object.
         */
        static private <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int flags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}
