/*
 * Defines a Binder IPC contract for display and screen control: creating, configuring and
 * destroying displays, listing physical display ids, bracketing changes with open and close calls,
 * taking screenshots and sending key/value changes. A caller gets an implementation through
 * Stub.asInterface. That returns the local Stub when the binder lives in the same process, or a
 * Proxy that packs arguments into a Parcel and sends them with a numeric transaction code. On the
 * receiving side, Stub.onTransact checks the interface token, unpacks the arguments in the same
 * order and calls the abstract method. It then writes a no-exception header and the result. The
 * nullable flattenable arguments and results all go through _Parcel, which puts an int presence
 * marker before each object so that null survives the trip.
 */
package ashy.earl.magicshell.module;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.Surface;

/**
 * Every method can throw RemoteException when the call crosses processes. The boolean results are
 * carried on the wire as the int 1 or 0.
 */
public interface ISurfaceControlModule extends IInterface {
    /**
     * The same literal is repeated throughout this file. The value written by writeInterfaceToken
     * in Proxy must equal the value checked by enforceInterface in onTransact, or every incoming
     * call is rejected.
     */
    String DESCRIPTOR = "ashy.earl.magicshell.module.ISurfaceControlModule";
    boolean closeTransaction() throws RemoteException;

    IBinder createDisplay(String name, boolean secure) throws RemoteException;

    boolean destroyDisplay(IBinder displayToken) throws RemoteException;

    long[] getPhysicalDisplayIds() throws RemoteException;

    boolean openTransaction() throws RemoteException;

    boolean screenshot(ParcelFileDescriptor fileDescriptor, ScreenShotConfig config) throws RemoteException;

    Bitmap screenshot2(ScreenShotConfig config) throws RemoteException;

    boolean sendDataChange(int key, int value) throws RemoteException;

    boolean setDisplayLayerStack(IBinder displayToken, int layerStack) throws RemoteException;

    boolean setDisplayProjection(IBinder displayToken, int orientation, Rect layerStackRect, Rect displayRect) throws RemoteException;

    boolean setDisplaySurface(IBinder displayToken, Surface surface) throws RemoteException;

    /**
     * Server side of the contract: a concrete subclass implements the interface methods, and the
     * Binder framework routes incoming transactions to onTransact.
     */
    abstract class Stub extends Binder implements ISurfaceControlModule {
        /**
         * Proxy passes these codes to transact as bare literals, not through these constants.
         * Renumbering one means changing the matching literal in Proxy, or calls will reach the
         * wrong method.
         */
        static final int TRANSACTION_closeTransaction = 3;
        static final int TRANSACTION_createDisplay = 4;
        static final int TRANSACTION_destroyDisplay = 5;
        static final int TRANSACTION_getPhysicalDisplayIds = 11;
        static final int TRANSACTION_openTransaction = 2;
        static final int TRANSACTION_screenshot = 1;
        static final int TRANSACTION_screenshot2 = 9;
        static final int TRANSACTION_sendDataChange = 10;
        static final int TRANSACTION_setDisplayLayerStack = 8;
        static final int TRANSACTION_setDisplayProjection = 7;
        static final int TRANSACTION_setDisplaySurface = 6;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it when caller and service share a process.
            this.attachInterface(this, "ashy.earl.magicshell.module.ISurfaceControlModule");
        }

        /**
         * A null binder yields null. A same-process binder returns the Stub itself, so calls are
         * direct Java calls with no parceling. Any other binder is wrapped in a new Proxy.
         */
        public static ISurfaceControlModule asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("ashy.earl.magicshell.module.ISurfaceControlModule");
            if (localInterface != null && localInterface instanceof ISurfaceControlModule) {
                return (ISurfaceControlModule)localInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user range 1 to 16777215 (0xFFFFFF) have their token checked. The
            // descriptor query code 1598968902 lies above that range and is answered without
            // reading a token.
            if (code >= 1 && code <= 0xFFFFFF) {
                data.enforceInterface("ashy.earl.magicshell.module.ISurfaceControlModule");
            }
            // 1598968902 is INTERFACE_TRANSACTION
            if (code != 1598968902) {
                // Codes not listed fall through to Binder.onTransact, which handles the
                // framework's own codes and returns false for unknown ones.
                switch (code) {
                    default: {
                        return super.onTransact(code, data, reply, flags);
                    }
                    case TRANSACTION_getPhysicalDisplayIds: {
                        long[] displayIds = this.getPhysicalDisplayIds();
                        reply.writeNoException();
                        reply.writeLongArray(displayIds);
                        return true;
                    }
                    case TRANSACTION_sendDataChange: {
                        // Java evaluates arguments left to right, so the first int read becomes
                        // the key and the second becomes the value, matching the order the Proxy
                        // writes them.
                        boolean result = this.sendDataChange(data.readInt(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    }
                    case TRANSACTION_screenshot2: {
                        // A zero presence marker hands null to screenshot2 instead of calling
                        // ScreenShotConfig.CREATOR.
                        Bitmap bitmap = this.screenshot2((ScreenShotConfig)_Parcel.readTypedObject(data, ScreenShotConfig.CREATOR));
                        reply.writeNoException();
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the bitmap
                        // as a return value. A null bitmap is written as a single 0 marker.
                        _Parcel.writeTypedObject(reply, bitmap, 1);
                        return true;
                    }
                    case TRANSACTION_setDisplayLayerStack: {
                        boolean result = this.setDisplayLayerStack(data.readStrongBinder(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    }
                    case TRANSACTION_setDisplayProjection: {
                        // Read order is binder, orientation, then two marker-prefixed Rects.
                        // Either Rect arrives as null when the caller passed null.
                        boolean result = this.setDisplayProjection(data.readStrongBinder(), data.readInt(), (Rect)_Parcel.readTypedObject(data, Rect.CREATOR), (Rect)_Parcel.readTypedObject(data, Rect.CREATOR));
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    }
                    case TRANSACTION_setDisplaySurface: {
                        // The surface may arrive as null when the caller sent a 0 marker.
                        boolean result = this.setDisplaySurface(data.readStrongBinder(), (Surface)_Parcel.readTypedObject(data, Surface.CREATOR));
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    }
                    case TRANSACTION_destroyDisplay: {
                        boolean result = this.destroyDisplay(data.readStrongBinder());
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    }
                    case TRANSACTION_createDisplay: {
                        // The Proxy encodes secure as 1 or 0, so any nonzero int is read as true.
                        IBinder display = this.createDisplay(data.readString(), data.readInt() != 0);
                        reply.writeNoException();
                        reply.writeStrongBinder(display);
                        return true;
                    }
                    case TRANSACTION_closeTransaction: {
                        boolean result = this.closeTransaction();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    }
                    case TRANSACTION_openTransaction: {
                        boolean result = this.openTransaction();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    }
                    case TRANSACTION_screenshot: {
                        // Both arguments are marker-prefixed, and each can independently be null.
                        boolean result = this.screenshot((ParcelFileDescriptor)_Parcel.readTypedObject(data, ParcelFileDescriptor.CREATOR), (ScreenShotConfig)_Parcel.readTypedObject(data, ScreenShotConfig.CREATOR));
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    }
                }
            }
            // Reached only for the descriptor query code: the reply holds the descriptor string
            // and nothing else.
            reply.writeString("ashy.earl.magicshell.module.ISurfaceControlModule");
            return true;
        }

        /**
         * Client side: each method obtains two pooled Parcels, writes the token and arguments,
         * makes a blocking transact, then reads the result in the order the Stub wrote it.
         */
        private static class Proxy
        implements ISurfaceControlModule {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public boolean closeTransaction() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("ashy.earl.magicshell.module.ISurfaceControlModule");
                    // Flags 0 means a two-way call, so transact blocks until the remote onTransact
                    // has filled the reply.
                    this.mRemote.transact(3, data, reply, 0);
                    // This rethrows any exception the remote side wrote into the reply header. The
                    // result is only read after a no-exception header.
                    reply.readException();
                    // Any nonzero int is treated as success: 1 gives true and 0 gives false.
                    int result = reply.readInt();
                    boolean success = false;
                    if (result != 0) {
                        success = true;
                    }
                    return success;
                }
                finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder createDisplay(String name, boolean secure) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("ashy.earl.magicshell.module.ISurfaceControlModule");
                    data.writeString(name);
                    // Booleans travel as ints. For example, secure=true is written as 1 and read
                    // back by the Stub as 1 != 0, which is true.
                    int secureFlag = secure ? 1 : 0;
                    data.writeInt(secureFlag);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    // This may be null if the service returned no display token.
                    IBinder display = reply.readStrongBinder();
                    return display;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean destroyDisplay(IBinder displayToken) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("ashy.earl.magicshell.module.ISurfaceControlModule");
                    // The token identifies the display on the remote side, so it must be a binder
                    // previously returned by createDisplay or obtained elsewhere from the service.
                    data.writeStrongBinder(displayToken);
                    this.mRemote.transact(5, data, reply, 0);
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

            public String getInterfaceDescriptor() {
                return "ashy.earl.magicshell.module.ISurfaceControlModule";
            }

            @Override
            public long[] getPhysicalDisplayIds() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("ashy.earl.magicshell.module.ISurfaceControlModule");
                    this.mRemote.transact(11, data, reply, 0);
                    reply.readException();
                    // createLongArray reads the length the Stub wrote, then that many longs. A
                    // negative length, which is how writeLongArray records null, gives null.
                    long[] displayIds = reply.createLongArray();
                    return displayIds;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean openTransaction() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("ashy.earl.magicshell.module.ISurfaceControlModule");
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

            @Override
            public boolean screenshot(ParcelFileDescriptor fileDescriptor, ScreenShotConfig config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("ashy.earl.magicshell.module.ISurfaceControlModule");
                    // Two marker-prefixed objects in a fixed order. A null config is written as a
                    // lone 0, and the Stub then passes null to screenshot.
                    _Parcel.writeTypedObject(data, fileDescriptor, 0);
                    _Parcel.writeTypedObject(data, config, 0);
                    this.mRemote.transact(1, data, reply, 0);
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

            @Override
            public Bitmap screenshot2(ScreenShotConfig config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("ashy.earl.magicshell.module.ISurfaceControlModule");
                    // Only the config is sent. The captured image comes back in the reply instead
                    // of through a file descriptor.
                    _Parcel.writeTypedObject(data, config, 0);
                    this.mRemote.transact(9, data, reply, 0);
                    reply.readException();
                    // A 0 marker in the reply gives null here, for example when the service
                    // returned no bitmap.
                    Bitmap bitmap = (Bitmap)_Parcel.readTypedObject(reply, Bitmap.CREATOR);
                    return bitmap;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean sendDataChange(int key, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("ashy.earl.magicshell.module.ISurfaceControlModule");
                    // Key is written first, then value. The Stub reads them in this same order.
                    data.writeInt(key);
                    data.writeInt(value);
                    this.mRemote.transact(10, data, reply, 0);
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

            @Override
            public boolean setDisplayLayerStack(IBinder displayToken, int layerStack) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("ashy.earl.magicshell.module.ISurfaceControlModule");
                    // The display binder is written before the int, matching the Stub's
                    // readStrongBinder then readInt.
                    data.writeStrongBinder(displayToken);
                    data.writeInt(layerStack);
                    this.mRemote.transact(8, data, reply, 0);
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

            @Override
            public boolean setDisplayProjection(IBinder displayToken, int orientation, Rect layerStackRect, Rect displayRect) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("ashy.earl.magicshell.module.ISurfaceControlModule");
                    // The field order must match the Stub's reads exactly: binder, orientation,
                    // layerStackRect, displayRect. Swapping the two Rect writes would silently
                    // swap their meaning on the remote side.
                    data.writeStrongBinder(displayToken);
                    data.writeInt(orientation);
                    _Parcel.writeTypedObject(data, layerStackRect, 0);
                    _Parcel.writeTypedObject(data, displayRect, 0);
                    this.mRemote.transact(7, data, reply, 0);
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

            @Override
            public boolean setDisplaySurface(IBinder displayToken, Surface surface) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("ashy.earl.magicshell.module.ISurfaceControlModule");
                    data.writeStrongBinder(displayToken);
                    // A null surface is sent as a 0 marker and arrives at the Stub as null.
                    _Parcel.writeTypedObject(data, surface, 0);
                    this.mRemote.transact(6, data, reply, 0);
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
     * Nullable-object helpers shared by Stub and Proxy. Every typed object is one int marker
     * followed, only when the marker is nonzero, by the object's own fields.
     */
    class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            // A marker of 0 returns null without consuming any more data. Any nonzero marker calls
            // the creator to read the object that follows.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int flags) {
            // A non-null value is written as marker 1 plus its fields. A null is written as marker
            // 0 alone, which readTypedObject turns back into null.
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    /**
     * Implements every method without IPC. Each boolean method returns false, and each object or
     * array method returns null.
     */
    class Default
    implements ISurfaceControlModule {
        @Override
        public IBinder asBinder() {
            // No binder backs this object, so asBinder returns null.
            return null;
        }

        @Override
        public boolean closeTransaction() throws RemoteException {
            return false;
        }

        @Override
        public IBinder createDisplay(String name, boolean secure) throws RemoteException {
            return null;
        }

        @Override
        public boolean destroyDisplay(IBinder displayToken) throws RemoteException {
            return false;
        }

        @Override
        public long[] getPhysicalDisplayIds() throws RemoteException {
            return null;
        }

        @Override
        public boolean openTransaction() throws RemoteException {
            return false;
        }

        @Override
        public boolean screenshot(ParcelFileDescriptor fileDescriptor, ScreenShotConfig config) throws RemoteException {
            return false;
        }

        @Override
        public Bitmap screenshot2(ScreenShotConfig config) throws RemoteException {
            return null;
        }

        @Override
        public boolean sendDataChange(int key, int value) throws RemoteException {
            return false;
        }

        @Override
        public boolean setDisplayLayerStack(IBinder displayToken, int layerStack) throws RemoteException {
            return false;
        }

        @Override
        public boolean setDisplayProjection(IBinder displayToken, int orientation, Rect layerStackRect, Rect displayRect) throws RemoteException {
            return false;
        }

        @Override
        public boolean setDisplaySurface(IBinder displayToken, Surface surface) throws RemoteException {
            return false;
        }
    }

}
