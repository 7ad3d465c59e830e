/*
 * Defines a Binder IPC contract for starting and stopping a tool identified by a path string, plus
 * a call that returns a test string. Stub.asInterface yields the local Stub for a same-process
 * binder, or otherwise a Proxy. Each Proxy method writes the interface token and optional path,
 * then sends a blocking transact using code 1 for start, 2 for stop or 3 for nativeTest.
 * Stub.onTransact checks the token, reads the path, calls the matching abstract method and writes
 * a no-exception header followed by a 1/0 int or a string. Default returns null or false without
 * IPC.
 */
package ashy.earl.magicshell.module;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IToolboxModule extends IInterface {
    String DESCRIPTOR = "ashy.earl.magicshell.module.IToolboxModule";

    String nativeTest() throws RemoteException;

    /**
     * The result is a boolean carried as an int. An implementation reports failure by returning
     * false rather than by throwing.
     */
    boolean start(String toolPath) throws RemoteException;

    boolean stop(String toolPath) throws RemoteException;

    abstract class Stub extends Binder implements IToolboxModule {
        static final int TRANSACTION_nativeTest = 3;
        static final int TRANSACTION_start = 1;
        static final int TRANSACTION_stop = 2;

        public Stub() {
            this.attachInterface(this, "ashy.earl.magicshell.module.IToolboxModule");
        }

        public static IToolboxModule asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("ashy.earl.magicshell.module.IToolboxModule");
            if (localInterface != null && localInterface instanceof IToolboxModule) {
                return (IToolboxModule)localInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in 1 to 16777215 are checked against the token. The descriptor query code
            // 1598968902 is above this range, so it is answered without one.
            if (code >= 1 && code <= 0xFFFFFF) {
                data.enforceInterface("ashy.earl.magicshell.module.IToolboxModule");
            }
            // 1598968902 is INTERFACE_TRANSACTION
            if (code != 1598968902) {
                // The nested checks route code 1 to start, 2 to stop and 3 to nativeTest. Any
                // other code, for example 4, falls to Binder.onTransact.
                if (code != 1) {
                    if (code != 2) {
                        if (code != 3) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        // nativeTest takes no arguments, so nothing is read from data after the
                        // token.
                        String testResult = this.nativeTest();
                        reply.writeNoException();
                        reply.writeString(testResult);
                        return true;
                    }
                    // The path is the only argument, and the result is written as 1 for true or 0
                    // for false.
                    boolean stopped = this.stop(data.readString());
                    reply.writeNoException();
                    reply.writeInt(stopped ? 1 : 0);
                    return true;
                }
                // This mirrors stop with code 1: one string in, and one int out.
                boolean started = this.start(data.readString());
                reply.writeNoException();
                reply.writeInt(started ? 1 : 0);
                return true;
            }
            reply.writeString("ashy.earl.magicshell.module.IToolboxModule");
            return true;
        }

        /**
         * Each method transacts with flags 0, so the caller blocks until the service replies. Both
         * pooled Parcels are recycled in finally even when the call throws.
         */
        private static class Proxy
        implements IToolboxModule {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "ashy.earl.magicshell.module.IToolboxModule";
            }

            @Override
            public String nativeTest() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("ashy.earl.magicshell.module.IToolboxModule");
                    // Code 3 must equal TRANSACTION_nativeTest, because the constant is not
                    // referenced here.
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    String testResult = reply.readString();
                    return testResult;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean start(String toolPath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("ashy.earl.magicshell.module.IToolboxModule");
                    // A null path is encoded by writeString and arrives at the Stub as null.
                    data.writeString(toolPath);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    // readException above has already rethrown any remote failure, so this int is
                    // the boolean result: nonzero gives true.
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

            @Override
            public boolean stop(String toolPath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("ashy.earl.magicshell.module.IToolboxModule");
                    data.writeString(toolPath);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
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
     * Implements the contract without IPC: nativeTest returns null, and start and stop return
     * false for any path.
     */
    class Default
    implements IToolboxModule {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public String nativeTest() throws RemoteException {
            return null;
        }

        @Override
        public boolean start(String toolPath) throws RemoteException {
            return false;
        }

        @Override
        public boolean stop(String toolPath) throws RemoteException {
            return false;
        }
    }

}
