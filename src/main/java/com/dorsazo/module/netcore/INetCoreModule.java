/*
 * Defines the cross-process contract for a network core service, covering environment, client,
 * user and token data, DNS lookups and cache writes, CA certificates, time sync, callback
 * registration and per-API block, delay and report calls. Stub runs in the serving process: it
 * maps each incoming transaction code to the matching abstract method and writes the result into
 * the reply parcel. Proxy runs in the calling process: it writes the descriptor and arguments,
 * sends the transaction, then reads the reply in the same order Stub wrote it. Default answers
 * every call with null, false or nothing. _Parcel holds the null-flagged read and write helpers
 * that both sides share for Parcelable values.
 */
package com.dorsazo.module.netcore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.dorsazo.data.ClientInfo;
import com.dorsazo.data.DnsInfo;
import com.dorsazo.data.EnvInfo;
import com.dorsazo.data.FatalError;
import com.dorsazo.data.Lookup;
import com.dorsazo.data.NetCoreConfig;
import com.dorsazo.data.TimeSyncInfo;
import com.dorsazo.data.Token;
import com.dorsazo.data.UserInfo;

import java.util.List;

public interface INetCoreModule extends IInterface {
    /**
     * Proxy writes this string as the interface token at the head of every request, and Stub
     * checks it with enforceInterface. Both sides must use the same value, or the checked
     * transactions are rejected.
     */
    String DESCRIPTOR = "com.dorsazo.module.netcore.INetCoreModule";

    ClientInfo clientInfo() throws RemoteException;

    /**
     * The host name or key string is sent as is. A null result reaches the caller as null, because
     * a 0 flag is written in place of the object.
     */
    DnsInfo dnsLookup(String str) throws RemoteException;

    /**
     * This is sent one-way, so it returns before the remote side has handled the entry, and a
     * remote failure is not reported back to the caller.
     */
    void dnsPutCache(DnsInfo dnsInfo) throws RemoteException;

    EnvInfo env() throws RemoteException;

    byte[] getCa(String str) throws RemoteException;

    NetCoreConfig getConfig() throws RemoteException;

    List<String> getDnsServers() throws RemoteException;

    FatalError getLastFatalError() throws RemoteException;

    List<String> getTrustRootCas() throws RemoteException;

    Lookup lookup() throws RemoteException;

    /**
     * The binder of the passed callback goes across as a strong reference, so the serving process
     * can call back into the caller. The int travels next to it unchanged.
     */
    void registCallback(INetCoreCallback iNetCoreCallback, int i) throws RemoteException;

    /**
     * This is one-way and has no reply. The two strings and four ints are marshalled in exactly
     * this parameter order.
     */
    void reportApiCall(String str, int i, int i2, int i3, int i4, String str2) throws RemoteException;

    /**
     * The boolean crosses the process boundary as an int, 1 for true and 0 for false.
     */
    boolean shouldBlockApi(String str) throws RemoteException;

    boolean shouldDelayApi(String str) throws RemoteException;

    TimeSyncInfo syncTime() throws RemoteException;

    Token token() throws RemoteException;

    /**
     * One-way with no arguments: the caller learns nothing about whether the remote side acted on
     * it.
     */
    void tokenInvalid() throws RemoteException;

    UserInfo userInfo() throws RemoteException;

    /**
     * A service implements the abstract methods and hands this Binder to clients. The transaction
     * codes below and the literal codes in Proxy must stay in step, or calls reach the wrong
     * method.
     */
    public static abstract class Stub extends Binder implements INetCoreModule {
        /**
         * The codes do not follow declaration order: env is 1 and getCa is 18. Each value must
         * match the literal that Proxy passes to transact for the same method. Renumbering one
         * side without the other sends the call to a different case in onTransact, which then
         * reads the arguments wrongly.
         */
        static final int TRANSACTION_clientInfo = 3;
        static final int TRANSACTION_dnsLookup = 9;
        static final int TRANSACTION_dnsPutCache = 10;
        static final int TRANSACTION_env = 1;
        static final int TRANSACTION_getCa = 18;
        static final int TRANSACTION_getConfig = 8;
        static final int TRANSACTION_getDnsServers = 7;
        static final int TRANSACTION_getLastFatalError = 15;
        static final int TRANSACTION_getTrustRootCas = 17;
        static final int TRANSACTION_lookup = 2;
        static final int TRANSACTION_registCallback = 11;
        static final int TRANSACTION_reportApiCall = 13;
        static final int TRANSACTION_shouldBlockApi = 14;
        static final int TRANSACTION_shouldDelayApi = 16;
        static final int TRANSACTION_syncTime = 6;
        static final int TRANSACTION_token = 5;
        static final int TRANSACTION_tokenInvalid = 12;
        static final int TRANSACTION_userInfo = 4;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface find it
         * when the caller is in the same process, so no Proxy is needed there.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives a caller the interface for a binder. It returns null for a null binder, the local
         * Stub itself when it lives in this process, and otherwise a Proxy that marshals each
         * call.
         */
        public static INetCoreModule asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // This is non-null only when a local object was attached under this exact descriptor.
            IInterface iInterfaceQueryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A missing local object or one of another type both fall back to a Proxy around the
            // raw binder.
            if (iInterfaceQueryLocalInterface == null || !(iInterfaceQueryLocalInterface instanceof INetCoreModule)) {
                return new Proxy(iBinder);
            }
            // Same-process case: methods are called directly, with no parcel marshalling.
            return (INetCoreModule) iInterfaceQueryLocalInterface;
        }

        /**
         * A Stub is its own binder, so the object that asInterface gets back is this instance.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches on the code in i. For each known code it reads the arguments from parcel in
         * the order Proxy wrote them, calls the method, and writes the reply into parcel1. It
         * returns true for every handled code and leaves unknown codes to Binder. Argument reads
         * such as the six in reportApiCall rely on Java evaluating call arguments left to right.
         */
        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int i3) throws RemoteException {
            // The interface token is checked only for codes from FIRST_CALL_TRANSACTION up to
            // 16777215. Any code in that range that lacks the DESCRIPTOR token at the head of the
            // data parcel fails here, before any case runs.
            if (i >= IBinder.FIRST_CALL_TRANSACTION && i <= 16777215) {
                parcel.enforceInterface(DESCRIPTOR);
            }
            switch (i) {
                // The nullable Parcelable reply pattern, used here and by the other
                // object-returning cases: a success header, then 1 followed by the object or 0
                // alone. The Proxy side decodes this with _Parcel.readTypedObject. For example, a
                // null EnvInfo yields the reply header followed by 0, and the proxy returns null.
                case TRANSACTION_env /* 1 */:
                    EnvInfo envInfoEnv = env();
                    // This header must come first. Proxy calls readException before reading
                    // anything else from the reply.
                    parcel1.writeNoException();
                    if (envInfoEnv != null) {
                        parcel1.writeInt(1);
                        // Flag 1 is the write flag for return values, passed to the object's own
                        // writeToParcel.
                        envInfoEnv.writeToParcel(parcel1, 1);
                    } else {
                        parcel1.writeInt(0);
                    }
                    return true;
                case TRANSACTION_lookup /* 2 */:
                    Lookup lookupLookup = lookup();
                    parcel1.writeNoException();
                    if (lookupLookup != null) {
                        parcel1.writeInt(1);
                        lookupLookup.writeToParcel(parcel1, 1);
                    } else {
                        parcel1.writeInt(0);
                    }
                    return true;
                case TRANSACTION_clientInfo /* 3 */:
                    ClientInfo clientInfoClientInfo = clientInfo();
                    parcel1.writeNoException();
                    if (clientInfoClientInfo != null) {
                        parcel1.writeInt(1);
                        clientInfoClientInfo.writeToParcel(parcel1, 1);
                    } else {
                        parcel1.writeInt(0);
                    }
                    return true;
                case TRANSACTION_userInfo /* 4 */:
                    UserInfo userInfoUserInfo = userInfo();
                    parcel1.writeNoException();
                    if (userInfoUserInfo != null) {
                        parcel1.writeInt(1);
                        userInfoUserInfo.writeToParcel(parcel1, 1);
                    } else {
                        parcel1.writeInt(0);
                    }
                    return true;
                case TRANSACTION_token /* 5 */:
                    Token tokenToken = token();
                    parcel1.writeNoException();
                    if (tokenToken != null) {
                        parcel1.writeInt(1);
                        tokenToken.writeToParcel(parcel1, 1);
                    } else {
                        parcel1.writeInt(0);
                    }
                    return true;
                case TRANSACTION_syncTime /* 6 */:
                    TimeSyncInfo timeSyncInfoSyncTime = syncTime();
                    parcel1.writeNoException();
                    if (timeSyncInfoSyncTime != null) {
                        parcel1.writeInt(1);
                        timeSyncInfoSyncTime.writeToParcel(parcel1, 1);
                    } else {
                        parcel1.writeInt(0);
                    }
                    return true;
                // String lists are written directly with writeStringList and carry no separate 1/0
                // presence flag. Proxy reads them back with createStringArrayList.
                case TRANSACTION_getDnsServers /* 7 */:
                    List<String> dnsServers = getDnsServers();
                    parcel1.writeNoException();
                    parcel1.writeStringList(dnsServers);
                    return true;
                case TRANSACTION_getConfig /* 8 */:
                    NetCoreConfig config = getConfig();
                    parcel1.writeNoException();
                    if (config != null) {
                        parcel1.writeInt(1);
                        config.writeToParcel(parcel1, 1);
                    } else {
                        parcel1.writeInt(0);
                    }
                    return true;
                case TRANSACTION_dnsLookup /* 9 */:
                    // The string argument is read straight from the request, so its position must
                    // match the single writeString in the proxy.
                    DnsInfo dnsInfoDnsLookup = dnsLookup(parcel.readString());
                    parcel1.writeNoException();
                    if (dnsInfoDnsLookup != null) {
                        parcel1.writeInt(1);
                        dnsInfoDnsLookup.writeToParcel(parcel1, 1);
                    } else {
                        parcel1.writeInt(0);
                    }
                    return true;
                // One-way case: nothing is written to parcel1, because the proxy passes a null
                // reply and does not wait.
                case TRANSACTION_dnsPutCache /* 10 */:
                    // The DnsInfo is read with the 1/0 presence flag that _Parcel.writeTypedObject
                    // put in front of it, so a null entry arrives as null.
                    dnsPutCache((DnsInfo) _Parcel.readTypedObject(parcel, DnsInfo.CREATOR));
                    return true;
                // The binder is read back and wrapped by INetCoreCallback.Stub.asInterface, then
                // the int is read. This order mirrors writeStrongInterface followed by writeInt in
                // the proxy.
                case TRANSACTION_registCallback /* 11 */:
                    registCallback(INetCoreCallback.Stub.asInterface(parcel.readStrongBinder()), parcel.readInt());
                    // This call is two-way, unlike the cases on either side of it, so the proxy
                    // waits for this header and calls readException on it.
                    parcel1.writeNoException();
                    return true;
                // One-way, so there is no reply header.
                case TRANSACTION_tokenInvalid /* 12 */:
                    tokenInvalid();
                    return true;
                // One-way as well. The six reads, in order string, int, int, int, int, string,
                // must follow the proxy's write order exactly.
                case TRANSACTION_reportApiCall /* 13 */:
                    reportApiCall(parcel.readString(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readString());
                    return true;
                // The reply is the success header plus one int, which the proxy turns back into a
                // boolean with != 0.
                case TRANSACTION_shouldBlockApi /* 14 */:
                    boolean zShouldBlockApi = shouldBlockApi(parcel.readString());
                    parcel1.writeNoException();
                    parcel1.writeInt(zShouldBlockApi ? 1 : 0);
                    return true;
                case TRANSACTION_getLastFatalError /* 15 */:
                    FatalError lastFatalError = getLastFatalError();
                    parcel1.writeNoException();
                    if (lastFatalError != null) {
                        parcel1.writeInt(1);
                        lastFatalError.writeToParcel(parcel1, 1);
                    } else {
                        parcel1.writeInt(0);
                    }
                    return true;
                case TRANSACTION_shouldDelayApi /* 16 */:
                    boolean zShouldDelayApi = shouldDelayApi(parcel.readString());
                    parcel1.writeNoException();
                    parcel1.writeInt(zShouldDelayApi ? 1 : 0);
                    return true;
                case TRANSACTION_getTrustRootCas /* 17 */:
                    List<String> trustRootCas = getTrustRootCas();
                    parcel1.writeNoException();
                    parcel1.writeStringList(trustRootCas);
                    return true;
                // The byte array is written with its length, so an empty and a null array can be
                // told apart when it is read on the other side.
                case TRANSACTION_getCa /* 18 */:
                    byte[] ca = getCa(parcel.readString());
                    parcel1.writeNoException();
                    parcel1.writeByteArray(ca);
                    return true;
                // This code lies outside the enforced range above, so it is answered without an
                // interface token check. It writes only the descriptor string, with no exception
                // header.
                case 1598968902:
                    parcel1.writeString(DESCRIPTOR);
                    return true;
                // Codes not listed here go to Binder's own handling.
                default:
                    return super.onTransact(i, parcel, parcel1, i3);
            }
        }

        /**
         * The client-side implementation that asInterface returns for a binder from another
         * process. Each method fills a request parcel, calls transact with the code for that
         * method, and decodes the reply.
         */
        private static class Proxy implements INetCoreModule {
            /**
             * The remote binder that every transact call goes through, and that asBinder returns.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // com.dorsazo.module.netcore.INetCoreModule
            public IBinder asBinder() {
                // The remote binder is returned, not this wrapper, so passing it on to another
                // process refers to the service itself.
                return this.mRemote;
            }

            /**
             * Gives the same descriptor the proxy writes as its interface token.
             */
            public String getInterfaceDescriptor() {
                return INetCoreModule.DESCRIPTOR;
            }

            /**
             * The template for every two-way getter: obtain a request and a reply parcel, write
             * the token, transact with flag 0 and wait, check for a remote exception, decode, and
             * recycle both parcels.
             */
            @Override // com.dorsazo.module.netcore.INetCoreModule
            public EnvInfo env() throws RemoteException {
                // The request parcel that carries the interface token and any arguments.
                Parcel parcel = Parcel.obtain();
                // The reply parcel that the Stub fills in.
                Parcel parcelObtain = Parcel.obtain();
                try {
                    // This must be the first write, because enforceInterface on the Stub side
                    // reads the token before any argument.
                    parcel.writeInterfaceToken(INetCoreModule.DESCRIPTOR);
                    // Code 1 must equal TRANSACTION_env. Flag 0 makes the call block until the
                    // remote side has written the reply.
                    this.mRemote.transact(1, parcel, parcelObtain, 0);
                    // This throws if the remote side reported an exception, so a failed call never
                    // gets to the decoding step below.
                    parcelObtain.readException();
                    // Reads the 1/0 presence flag and builds an EnvInfo only when the flag is
                    // non-zero.
                    return (EnvInfo) _Parcel.readTypedObject(parcelObtain, EnvInfo.CREATOR);
                } finally {
                    // The finally block recycles both parcels even when transact or readException
                    // throws, and they must not be used after this.
                    parcelObtain.recycle();
                    parcel.recycle();
                }
            }

            @Override // com.dorsazo.module.netcore.INetCoreModule
            public Lookup lookup() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(INetCoreModule.DESCRIPTOR);
                    this.mRemote.transact(2, parcel, parcelObtain, 0);
                    parcelObtain.readException();
                    return (Lookup) _Parcel.readTypedObject(parcelObtain, Lookup.CREATOR);
                } finally {
                    parcelObtain.recycle();
                    parcel.recycle();
                }
            }

            @Override // com.dorsazo.module.netcore.INetCoreModule
            public ClientInfo clientInfo() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(INetCoreModule.DESCRIPTOR);
                    this.mRemote.transact(3, parcel, parcelObtain, 0);
                    parcelObtain.readException();
                    return (ClientInfo) _Parcel.readTypedObject(parcelObtain, ClientInfo.CREATOR);
                } finally {
                    parcelObtain.recycle();
                    parcel.recycle();
                }
            }

            @Override // com.dorsazo.module.netcore.INetCoreModule
            public UserInfo userInfo() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(INetCoreModule.DESCRIPTOR);
                    this.mRemote.transact(4, parcel, parcelObtain, 0);
                    parcelObtain.readException();
                    return (UserInfo) _Parcel.readTypedObject(parcelObtain, UserInfo.CREATOR);
                } finally {
                    parcelObtain.recycle();
                    parcel.recycle();
                }
            }

            @Override // com.dorsazo.module.netcore.INetCoreModule
            public Token token() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(INetCoreModule.DESCRIPTOR);
                    this.mRemote.transact(5, parcel, parcelObtain, 0);
                    parcelObtain.readException();
                    return (Token) _Parcel.readTypedObject(parcelObtain, Token.CREATOR);
                } finally {
                    parcelObtain.recycle();
                    parcel.recycle();
                }
            }

            @Override // com.dorsazo.module.netcore.INetCoreModule
            public TimeSyncInfo syncTime() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(INetCoreModule.DESCRIPTOR);
                    this.mRemote.transact(6, parcel, parcelObtain, 0);
                    parcelObtain.readException();
                    return (TimeSyncInfo) _Parcel.readTypedObject(parcelObtain, TimeSyncInfo.CREATOR);
                } finally {
                    parcelObtain.recycle();
                    parcel.recycle();
                }
            }

            @Override // com.dorsazo.module.netcore.INetCoreModule
            public List<String> getDnsServers() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(INetCoreModule.DESCRIPTOR);
                    this.mRemote.transact(7, parcel, parcelObtain, 0);
                    parcelObtain.readException();
                    // This mirrors writeStringList on the Stub side. The list comes back as a new
                    // ArrayList built from the reply.
                    return parcelObtain.createStringArrayList();
                } finally {
                    parcelObtain.recycle();
                    parcel.recycle();
                }
            }

            @Override // com.dorsazo.module.netcore.INetCoreModule
            public NetCoreConfig getConfig() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(INetCoreModule.DESCRIPTOR);
                    this.mRemote.transact(8, parcel, parcelObtain, 0);
                    parcelObtain.readException();
                    return (NetCoreConfig) _Parcel.readTypedObject(parcelObtain, NetCoreConfig.CREATOR);
                } finally {
                    parcelObtain.recycle();
                    parcel.recycle();
                }
            }

            @Override // com.dorsazo.module.netcore.INetCoreModule
            public DnsInfo dnsLookup(String str) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(INetCoreModule.DESCRIPTOR);
                    // The string goes right after the token, which is where the Stub's readString
                    // expects it.
                    parcel.writeString(str);
                    this.mRemote.transact(9, parcel, parcelObtain, 0);
                    parcelObtain.readException();
                    return (DnsInfo) _Parcel.readTypedObject(parcelObtain, DnsInfo.CREATOR);
                } finally {
                    parcelObtain.recycle();
                    parcel.recycle();
                }
            }

            @Override // com.dorsazo.module.netcore.INetCoreModule
            public void dnsPutCache(DnsInfo dnsInfo) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(INetCoreModule.DESCRIPTOR);
                    // A null DnsInfo is sent as a lone 0 flag, and the Stub rebuilds it as null.
                    _Parcel.writeTypedObject(parcel, dnsInfo, 0);
                    // Flag 1 makes the call one-way: transact returns without waiting, and the
                    // reply argument is null.
                    this.mRemote.transact(10, parcel, null, 1);
                } finally {
                    parcel.recycle();
                }
            }

            @Override // com.dorsazo.module.netcore.INetCoreModule
            public void registCallback(INetCoreCallback iNetCoreCallback, int i) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(INetCoreModule.DESCRIPTOR);
                    // A null callback is allowed here: writeStrongInterface writes a null binder,
                    // and the Stub receives it unchanged.
                    parcel.writeStrongInterface(iNetCoreCallback);
                    parcel.writeInt(i);
                    this.mRemote.transact(11, parcel, parcelObtain, 0);
                    // Registration is synchronous, so remote exceptions surface here as they would
                    // for any two-way call.
                    parcelObtain.readException();
                } finally {
                    parcelObtain.recycle();
                    parcel.recycle();
                }
            }

            @Override // com.dorsazo.module.netcore.INetCoreModule
            public void tokenInvalid() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(INetCoreModule.DESCRIPTOR);
                    // One-way with flag 1 and no reply parcel, like dnsPutCache.
                    this.mRemote.transact(12, parcel, null, 1);
                } finally {
                    parcel.recycle();
                }
            }

            @Override // com.dorsazo.module.netcore.INetCoreModule
            public void reportApiCall(String str, int i, int i3, int i4, int i5, String str2) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(INetCoreModule.DESCRIPTOR);
                    // The write order, string, four ints, then string, is the protocol; any change
                    // here must be made in the Stub's read order as well.
                    parcel.writeString(str);
                    parcel.writeInt(i);
                    parcel.writeInt(i3);
                    parcel.writeInt(i4);
                    parcel.writeInt(i5);
                    parcel.writeString(str2);
                    // One-way, so a caller can report often without blocking on the service.
                    this.mRemote.transact(13, parcel, null, 1);
                } finally {
                    parcel.recycle();
                }
            }

            @Override // com.dorsazo.module.netcore.INetCoreModule
            public boolean shouldBlockApi(String str) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(INetCoreModule.DESCRIPTOR);
                    parcel.writeString(str);
                    this.mRemote.transact(14, parcel, parcelObtain, 0);
                    parcelObtain.readException();
                    // The Stub writes 1 or 0, so any non-zero value is read as true.
                    return parcelObtain.readInt() != 0;
                } finally {
                    parcelObtain.recycle();
                    parcel.recycle();
                }
            }

            @Override // com.dorsazo.module.netcore.INetCoreModule
            public FatalError getLastFatalError() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(INetCoreModule.DESCRIPTOR);
                    this.mRemote.transact(15, parcel, parcelObtain, 0);
                    parcelObtain.readException();
                    return (FatalError) _Parcel.readTypedObject(parcelObtain, FatalError.CREATOR);
                } finally {
                    parcelObtain.recycle();
                    parcel.recycle();
                }
            }

            @Override // com.dorsazo.module.netcore.INetCoreModule
            public boolean shouldDelayApi(String str) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(INetCoreModule.DESCRIPTOR);
                    parcel.writeString(str);
                    this.mRemote.transact(16, parcel, parcelObtain, 0);
                    parcelObtain.readException();
                    // Decoded the same way as shouldBlockApi: a non-zero int means true.
                    return parcelObtain.readInt() != 0;
                } finally {
                    parcelObtain.recycle();
                    parcel.recycle();
                }
            }

            @Override // com.dorsazo.module.netcore.INetCoreModule
            public List<String> getTrustRootCas() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(INetCoreModule.DESCRIPTOR);
                    this.mRemote.transact(17, parcel, parcelObtain, 0);
                    parcelObtain.readException();
                    // Built the same way as the DNS server list, from the string list the Stub
                    // wrote.
                    return parcelObtain.createStringArrayList();
                } finally {
                    parcelObtain.recycle();
                    parcel.recycle();
                }
            }

            @Override // com.dorsazo.module.netcore.INetCoreModule
            public byte[] getCa(String str) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(INetCoreModule.DESCRIPTOR);
                    parcel.writeString(str);
                    this.mRemote.transact(18, parcel, parcelObtain, 0);
                    parcelObtain.readException();
                    // Reads the length-prefixed array that writeByteArray produced on the Stub
                    // side.
                    return parcelObtain.createByteArray();
                } finally {
                    parcelObtain.recycle();
                    parcel.recycle();
                }
            }
        }
    }

    /**
     * A do-nothing implementation: every getter returns null, the two predicates return false, and
     * the void methods do nothing. asBinder returns null, so it has no binder that could be sent
     * to another process.
     */
    public static class Default implements INetCoreModule {
        @Override // com.dorsazo.module.netcore.INetCoreModule
        public ClientInfo clientInfo() throws RemoteException {
            return null;
        }

        @Override // com.dorsazo.module.netcore.INetCoreModule
        public DnsInfo dnsLookup(String str) throws RemoteException {
            return null;
        }

        @Override // com.dorsazo.module.netcore.INetCoreModule
        public void dnsPutCache(DnsInfo dnsInfo) throws RemoteException {
        }

        @Override // com.dorsazo.module.netcore.INetCoreModule
        public EnvInfo env() throws RemoteException {
            return null;
        }

        @Override // com.dorsazo.module.netcore.INetCoreModule
        public byte[] getCa(String str) throws RemoteException {
            return null;
        }

        @Override // com.dorsazo.module.netcore.INetCoreModule
        public NetCoreConfig getConfig() throws RemoteException {
            return null;
        }

        @Override // com.dorsazo.module.netcore.INetCoreModule
        public List<String> getDnsServers() throws RemoteException {
            return null;
        }

        @Override // com.dorsazo.module.netcore.INetCoreModule
        public FatalError getLastFatalError() throws RemoteException {
            return null;
        }

        @Override // com.dorsazo.module.netcore.INetCoreModule
        public List<String> getTrustRootCas() throws RemoteException {
            return null;
        }

        @Override // com.dorsazo.module.netcore.INetCoreModule
        public Lookup lookup() throws RemoteException {
            return null;
        }

        @Override // com.dorsazo.module.netcore.INetCoreModule
        public void registCallback(INetCoreCallback iNetCoreCallback, int i) throws RemoteException {
        }

        @Override // com.dorsazo.module.netcore.INetCoreModule
        public void reportApiCall(String str, int i, int i3, int i4, int i5, String str2) throws RemoteException {
        }

        @Override // com.dorsazo.module.netcore.INetCoreModule
        public boolean shouldBlockApi(String str) throws RemoteException {
            return false;
        }

        @Override // com.dorsazo.module.netcore.INetCoreModule
        public boolean shouldDelayApi(String str) throws RemoteException {
            return false;
        }

        @Override // com.dorsazo.module.netcore.INetCoreModule
        public TimeSyncInfo syncTime() throws RemoteException {
            return null;
        }

        @Override // com.dorsazo.module.netcore.INetCoreModule
        public Token token() throws RemoteException {
            return null;
        }

        @Override // com.dorsazo.module.netcore.INetCoreModule
        public void tokenInvalid() throws RemoteException {
        }

        @Override // com.dorsazo.module.netcore.INetCoreModule
        public UserInfo userInfo() throws RemoteException {
            return null;
        }

        /**
         * With no binder behind it, this object cannot be sent to another process.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Shared helpers for the nullable Parcelable wire format: an int flag, 1 when an object
     * follows and 0 when the value is null.
     */
    class _Parcel {
        /**
         * Reads the presence flag first. Any non-zero value leads to createFromParcel, and 0 gives
         * null without reading further.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Writes 1 and then the object with the given flags, or just 0 for null. readTypedObject
         * reverses this exactly.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T t, int i) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, i);
                return;
            }
            // Null case: the 0 flag is the only thing written, so the reader consumes one int and
            // returns null.
            parcel.writeInt(0);
        }
    }
}
