/*
 * Binder IPC interface for a player service: one call starts playback of a cached item with a
 * callback listener, and four calls fetch strings or a CacheUsage list. Proxy, on the client side,
 * marshals each call into a Parcel and sends it with a transaction code from 1 to 5.
 * Stub.onTransact, on the service side, decodes the same code, checks the interface token and
 * dispatches, so both sides must keep codes and read/write order in step. playCachedItem is
 * one-way, while the getters are synchronous and read a reply that may carry an exception from the
 * service. When transact returns false, Proxy uses the default implementation set once through
 * setDefaultImpl.
 */
package com.dorsazo.player.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dorsazo.player.client.data.CacheUsage;
import com.dorsazo.player.client.data.PlayInfo;

import java.util.List;

public interface IPlayerServiceNew extends IInterface {
    List<CacheUsage> getCacheUsages() throws RemoteException;

    String getHistroyErrorInfo() throws RemoteException;

    String getLinkMoveLayoutInfo() throws RemoteException;

    String getPlayTemplateLst() throws RemoteException;

    void playCachedItem(PlayInfo playInfo, IPlayCachedItemListener iPlayCachedItemListener) throws RemoteException;

    public static abstract class Stub extends Binder implements IPlayerServiceNew {
        private static final String DESCRIPTOR = "com.dorsazo.player.client.IPlayerServiceNew";
        static final int TRANSACTION_getCacheUsages = 4;
        static final int TRANSACTION_getHistroyErrorInfo = 3;
        static final int TRANSACTION_getLinkMoveLayoutInfo = 5;
        static final int TRANSACTION_getPlayTemplateLst = 2;
        static final int TRANSACTION_playCachedItem = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object directly when the binder lives in this process, otherwise wraps
         * it in a Proxy; a null binder gives null.
         */
        public static IPlayerServiceNew asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IPlayerServiceNew)) {
                return new Proxy(obj);
            }
            return (IPlayerServiceNew) iin;
        }

        @Override // android.os.Binder, android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 to 5 map to playCachedItem, getPlayTemplateLst, getHistroyErrorInfo,
            // getCacheUsages and getLinkMoveLayoutInfo; the large constant answers with the
            // descriptor, and any other code goes to Binder's default handling.
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            if (code != 5) {
                                if (code != 1598968902) {
                                    return super.onTransact(code, data, reply, flags);
                                }
                                reply.writeString(DESCRIPTOR);
                                return true;
                            }
                            data.enforceInterface(DESCRIPTOR);
                            String _result = getLinkMoveLayoutInfo();
                            // writeNoException must come before the result, because Proxy calls
                            // readException first and only then reads the value.
                            reply.writeNoException();
                            reply.writeString(_result);
                            return true;
                        }
                        data.enforceInterface(DESCRIPTOR);
                        List<CacheUsage> _result2 = getCacheUsages();
                        reply.writeNoException();
                        // writeTypedList writes the list size and then each CacheUsage, which
                        // Proxy reads back with createTypedArrayList and CacheUsage.CREATOR.
                        reply.writeTypedList(_result2);
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    String _result3 = getHistroyErrorInfo();
                    reply.writeNoException();
                    reply.writeString(_result3);
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                String _result4 = getPlayTemplateLst();
                reply.writeNoException();
                reply.writeString(_result4);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            // The leading int is a null flag: 0 means no PlayInfo, otherwise a PlayInfo follows.
            // The listener binder is turned back into an interface, a Proxy when it comes from
            // another process, so callbacks travel back over Binder. No reply is written because
            // the call is one-way.
            playCachedItem(data.readInt() != 0 ? PlayInfo.CREATOR.createFromParcel(data) : null, IPlayCachedItemListener.Stub.asInterface(data.readStrongBinder()));
            return true;
        }

        private static class Proxy implements IPlayerServiceNew {
            /**
             * Static, so one fallback implementation serves every Proxy of this interface.
             */
            public static IPlayerServiceNew sDefaultImpl;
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

            @Override // com.dorsazo.player.client.IPlayerServiceNew
            public void playCachedItem(PlayInfo info, IPlayCachedItemListener l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Writes 1 before the PlayInfo or 0 for null, the flag Stub reads first.
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Sends the listener's binder so the service can call it back; a null listener
                    // is sent as a null binder.
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    // Flag 1 makes this one-way, so no reply Parcel is passed and an exception
                    // thrown in the service does not come back here.
                    if (this.mRemote.transact(1, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().playCachedItem(info, l);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.dorsazo.player.client.IPlayerServiceNew
            public String getPlayTemplateLst() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flag 0 makes the call synchronous: transact blocks until the reply is
                    // filled, then readException rethrows any exception the service wrote before
                    // the string is read.
                    if (this.mRemote.transact(2, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readString();
                    }
                    String getPlayTemplateLst = Stub.getDefaultImpl().getPlayTemplateLst();
                    return getPlayTemplateLst;
                } finally {
                    // Both Parcels go back to the pool here, on the early return and when an
                    // exception is thrown alike.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.dorsazo.player.client.IPlayerServiceNew
            public String getHistroyErrorInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(3, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readString();
                    }
                    String histroyErrorInfo = Stub.getDefaultImpl().getHistroyErrorInfo();
                    return histroyErrorInfo;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.dorsazo.player.client.IPlayerServiceNew
            public List<CacheUsage> getCacheUsages() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(4, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // Rebuilds the list from the size and items that Stub's writeTypedList
                        // wrote.
                        return _reply.createTypedArrayList(CacheUsage.CREATOR);
                    }
                    List<CacheUsage> cacheUsages = Stub.getDefaultImpl().getCacheUsages();
                    return cacheUsages;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.dorsazo.player.client.IPlayerServiceNew
            public String getLinkMoveLayoutInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(5, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readString();
                    }
                    String linkMoveLayoutInfo = Stub.getDefaultImpl().getLinkMoveLayoutInfo();
                    return linkMoveLayoutInfo;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * After one successful set, any further call throws, even with null; before that, null is
         * ignored and returns false.
         */
        public static boolean setDefaultImpl(IPlayerServiceNew impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static IPlayerServiceNew getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Every getter returns null and playCachedItem does nothing.
     */
    public static class Default implements IPlayerServiceNew {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.dorsazo.player.client.IPlayerServiceNew
        public void playCachedItem(PlayInfo info, IPlayCachedItemListener l) throws RemoteException {
        }

        @Override // com.dorsazo.player.client.IPlayerServiceNew
        public String getPlayTemplateLst() throws RemoteException {
            return null;
        }

        @Override // com.dorsazo.player.client.IPlayerServiceNew
        public String getHistroyErrorInfo() throws RemoteException {
            return null;
        }

        @Override // com.dorsazo.player.client.IPlayerServiceNew
        public List<CacheUsage> getCacheUsages() throws RemoteException {
            return null;
        }

        @Override // com.dorsazo.player.client.IPlayerServiceNew
        public String getLinkMoveLayoutInfo() throws RemoteException {
            return null;
        }
    }
}
