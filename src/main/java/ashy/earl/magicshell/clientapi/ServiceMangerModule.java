/*
 * Client for a remote service-manager module that dumps a named system service's state into a file
 * descriptor. The only instance comes from get(). Each method reads the inherited mModule proxy
 * into a local before using it. dumpService(name, args) builds on dumpServiceAsync: it creates a
 * pipe, hands the write end to the remote side and returns the read end. dumpServiceByLines and
 * dumpServiceAsString then consume that stream. Failures come back as false or null, except for
 * the argument checks, which throw.
 */
package ashy.earl.magicshell.clientapi;

import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;

import ashy.earl.common.util.IoUtil;
import ashy.earl.magicshell.module.AutoCloseInputStream;
import ashy.earl.magicshell.module.IServiceManagerModule;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * client service module manager.
 */
public class ServiceMangerModule extends ClientModule<IServiceManagerModule> {
    /**
     * pipe the output of the dump for each line.
     */
    public interface DumpLineHandler {
        void onNewDumpLine(String line);
    }

    private static volatile ServiceMangerModule sSelf;

    /**
     * Double-checked locking: the volatile sSelf lets threads on the fast path see a fully
     * constructed instance without taking the lock.
     */
    public static ServiceMangerModule get() {
        if (sSelf != null) {
            return sSelf;
        }
        synchronized (ServiceMangerModule.class) {
            if (sSelf == null) {
                sSelf = new ServiceMangerModule();
            }
        }
        return sSelf;
    }

    private ServiceMangerModule() {
        super("service");
    }

    @Override
    protected IServiceManagerModule asInterfaceLocked(IBinder binder) {
        return IServiceManagerModule.Stub.asInterface(binder);
    }

    public boolean dumpService(String name, String[] args, ParcelFileDescriptor to) {
        // isEmpty is true for both null and "", so an empty name also raises NullPointerException.
        if (TextUtils.isEmpty(name)) {
            throw new NullPointerException("name is null");
        }
        if (to == null) {
            throw new NullPointerException("to is null");
        }
        // The proxy is read once into a local, so the null check and the binder call use the same
        // reference even if mModule changes concurrently.
        IServiceManagerModule module = mModule;
        if (module == null) {
            logError("dumpService", "service not available!", null);
            return false;
        }
        try {
            return module.dump(name, args, to);
        } catch (RemoteException e) {
            logError("dumpService", null, e);
            return false;
        }
    }

    public boolean dumpServiceAsync(String name, String[] args, ParcelFileDescriptor to) {
        if (TextUtils.isEmpty(name)) {
            throw new NullPointerException("name is null");
        }
        if (to == null) {
            throw new NullPointerException("to is null");
        }
        IServiceManagerModule module = mModule;
        if (module == null) {
            logError("dumpServiceAsync", "service not available!", null);
            return false;
        }
        try {
            return module.dumpAsync(name, args, to);
        } catch (RemoteException e) {
            logError("dumpServiceAsync", null, e);
            return false;
        }
    }

    /**
     * Returns the read end of a pipe that the remote side fills asynchronously, or null if the
     * pipe can't be created or the remote call fails.
     */
    public InputStream dumpService(String name, String[] args) {
        ParcelFileDescriptor[] pfds = null;
        try {
            // createPipe returns the read end at index 0 and the write end at index 1.
            pfds = ParcelFileDescriptor.createPipe();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        InputStream in = null;
        try {
            in = new AutoCloseInputStream(pfds[0]);
            if (dumpServiceAsync(name, args, pfds[1])) {
                return in;
            }
            // On failure the read end is closed here, because the caller receives null and can't
            // close it.
            IoUtil.closeQuitly(in);
            return null;
        } finally {
            // The local write end is closed on every path. The reader only reaches end of stream
            // once every write descriptor is closed, so leaving this one open would make reads
            // block after the remote side finishes.
            IoUtil.closeQuitly(pfds[1]);
        }
    }

    /**
     * Blocks until the remote side closes its end of the pipe. The handler gets one call per line,
     * with terminators stripped. The method returns false if no stream was obtained or a read
     * fails, possibly after some lines were already delivered.
     */
    public boolean dumpServiceByLines(String name, String[] args, DumpLineHandler handler) {
        InputStream in = dumpService(name, args);
        if (in == null) {
            return false;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        try {
            String str;
            while ((str = reader.readLine()) != null) {
                handler.onNewDumpLine(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtil.closeQuitly(reader);
        }
        return true;
    }

    /**
     * Collects the whole dump in memory, reading at most 8192 bytes per read. The bytes are
     * decoded with the platform default charset. It returns null if no stream was obtained or a
     * read fails.
     */
    public String dumpServiceAsString(String name, String[] args) {
        InputStream in = dumpService(name, args);
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int len; (len = in.read(buffer)) != -1; ) {
                bout.write(buffer, 0, len);
            }
            return new String(bout.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtil.closeQuitly(in);
        }
    }

    /**
     * Queries ServiceManager in the calling process directly, without going through the remote
     * module.
     */
    public static IBinder checkServiceLocal(String name) {
        return ServiceManager.checkService(name);
    }
}
