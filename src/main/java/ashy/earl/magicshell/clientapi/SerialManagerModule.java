/*
 * Client wrapper for the remote serial module: it lists port names and opens ports either as a
 * SerialPort proxy or as a raw ParcelFileDescriptor. SerialPort forwards close, read, write and
 * sendBreak to the remote ISerialPort and turns RemoteException into IOException, except in
 * sendBreak, which ignores it. Opening returns null when the service is not connected or the
 * remote call fails, so callers must handle both null and IOException.
 */
package ashy.earl.magicshell.clientapi;

import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import ashy.earl.magicshell.module.ISerialManagerModule;
import ashy.earl.magicshell.module.ISerialPort;

import java.io.IOException;

public class SerialManagerModule extends ClientModule<ISerialManagerModule> {
    private static final String TAG = "serial";

    private static volatile SerialManagerModule sSelf;

    /**
     * Double-checked lazy singleton; sSelf is volatile so an instance published under the lock is
     * seen fully built by the unlocked read.
     */
    public static SerialManagerModule get() {
        if (sSelf != null) {
            return sSelf;
        }
        synchronized (ServiceMangerModule.class) {
            if (sSelf == null) {
                sSelf = new SerialManagerModule();
            }
            return sSelf;
        }
    }

    private SerialManagerModule() {
        super("serial");
    }

    public static class SerialPort {
        private final ISerialPort mSerialPort;
        private final String mName;

        public SerialPort(ISerialPort serialPort, String name) {
            mSerialPort = serialPort;
            mName = name;
        }

        public void close() throws IOException {
            try {
                mSerialPort.close();
            } catch (RemoteException e) {
                // Wrapping makes a dead or failing service look to callers like an ordinary I/O
                // error.
                throw new IOException(e);
            }
        }

        public String getName() {
            return mName;
        }

        /**
         * Returns whatever count the remote read reports; buffer, offset and length are passed
         * through unchanged.
         */
        public int read(byte[] buffer, int offset, int length) throws IOException {
            try {
                return mSerialPort.read(buffer, offset, length);
            } catch (RemoteException e) {
                throw new IOException(e);
            }
        }

        public void write(byte[] buffer, int offset, int length) throws IOException {
            try {
                mSerialPort.write(buffer, offset, length);
            } catch (RemoteException e) {
                throw new IOException(e);
            }
        }

        public void sendBreak() {
            try {
                mSerialPort.sendBreak();
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    protected ISerialManagerModule asInterfaceLocked(IBinder binder) {
        return ISerialManagerModule.Stub.asInterface(binder);
    }

    /**
     * Null covers both a missing service and a failed remote call.
     */
    public String[] getSerialPorts() {
        ISerialManagerModule module = mModule;
        if (module == null) {
            logError("getSerialPorts", "service not available!", null);
            return null;
        }
        try {
            return module.getSerialPorts();
        } catch (RemoteException e) {
            logError("getSerialPorts", null, e);
        }
        return null;
    }

    public SerialPort openSerialPort(String name, int speed) throws IOException {
        ISerialManagerModule module = mModule;
        if (module == null) {
            logError("openSerialPort", "service not available!", null);
            return null;
        }
        try {
            // A null port from the service throws IOException, whereas a RemoteException is only
            // logged and gives null.
            ISerialPort serialPort = module.openSerialPort2(name, speed);
            if (serialPort == null) {
                throw new IOException("Could not open serial port " + name);
            }
            return new SerialPort(serialPort, name);
        } catch (RemoteException e) {
            Log.e(TAG, "exception in UsbManager.openDevice", e);
        }
        return null;
    }

    /**
     * Returns the descriptor from the service directly; this module keeps no reference to it, so
     * closing it is up to the caller.
     */
    public ParcelFileDescriptor openSerialPort(String name) throws IOException {
        ISerialManagerModule module = mModule;
        if (module == null) {
            logError("openSerialPort", "service not available!", null);
            return null;
        }
        try {
            return module.openSerialPort(name);
        } catch (RemoteException e) {
            Log.e(TAG, "exception in UsbManager.openDevice", e);
        }
        return null;
    }
}
