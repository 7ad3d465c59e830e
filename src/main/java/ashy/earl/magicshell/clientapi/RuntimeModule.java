/*
 * Runs shell commands and programs through the remote runtime module and exposes them through the
 * standard java.lang.Process API. exec sends the command to the service along with a RemoteProcess
 * callback, wraps the file descriptors of the returned ProcessInfo as streams, and records the
 * process in mProcesses, keyed by its token, until an exit value arrives. Exit values come from
 * the service's onProcessExit callback, or are forced to -1 for every tracked process when the
 * service goes away, which releases any thread blocked in waitFor. The static helpers feed a list
 * of commands to a shell, remote or local, and collect its output as one string.
 */
package ashy.earl.magicshell.clientapi;

import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import ashy.earl.magicshell.IMagicShellService;
import ashy.earl.magicshell.module.IProcessCallback;
import ashy.earl.magicshell.module.IRuntimeModule;
import ashy.earl.magicshell.module.ProcessInfo;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

public class RuntimeModule extends ClientModule<IRuntimeModule> {

    private static final String SH_PATH = "/system/bin/sh";
    private static final File EXC_DIR = new File("/system/bin");

    private static volatile RuntimeModule sSelf;

    /**
     * Live processes by ProcessInfo token, guarded by their own monitor; exec adds entries and
     * only remoteProcessExit, called from setExitValue, removes them.
     */
    private final SparseArray<RemoteProcess> mProcesses = new SparseArray<RemoteProcess>();

    private RuntimeModule() {
        super("runtime", false);
        // Registration happens in the constructor, so the first get() also hooks this module into
        // MagicShellClient.
        MagicShellClient.get().registerModule(this);
    }

    public static RuntimeModule get() {
        if (sSelf != null) {
            return sSelf;
        }
        synchronized (RuntimeModule.class) {
            if (sSelf == null) {
                sSelf = new RuntimeModule();
            }
            return sSelf;
        }
    }

    @Override
    protected IRuntimeModule asInterfaceLocked(IBinder binder) {
        return IRuntimeModule.Stub.asInterface(binder);
    }

    @Override
    protected void onServiceChangeLocked(IMagicShellService shellService) {
        // Only a null service is handled; a non-null service leaves the tracked processes
        // untouched.
        if (shellService == null) {
            synchronized (mProcesses) {
                if (mProcesses.size() == 0) {
                    return;
                }
                // setExitValue removes the process from mProcesses
                do {
                    // Index 0 is always taken because each setExitValue removes that entry through
                    // remoteProcessExit, re-entering the mProcesses lock this thread already
                    // holds, so the loop ends once the array is empty.
                    RemoteProcess remoteProcess = mProcesses.valueAt(0);
                    remoteProcess.setExitValue(-1);
                } while (mProcesses.size() > 0);
            }
        }
    }

    @Override
    protected void onServiceDiedBinderThread() {
        // Same drain as above for a service death seen on a binder thread: every tracked process
        // gets exit value -1, which wakes any waiter in waitFor.
        synchronized (mProcesses) {
            if (mProcesses.size() == 0) {
                return;
            }
            do {
                RemoteProcess remoteProcess = mProcesses.valueAt(0);
                remoteProcess.setExitValue(-1);
            } while (mProcesses.size() > 0);
        }
    }

    /**
     * Writes each command and a newline to the shell's stdin, then "exit", and returns its stdout;
     * if stdout is empty it returns stderr instead, and on any exception it returns the stack
     * trace text. A non-null process is destroyed on every path.
     */
    public static String helperSimpleShell(Process process, String... cmds) {
        if (process == null) {
            closeQuitly(null);
            closeQuitly(null);
            closeQuitly(null);
            return null;
        }
        DataOutputStream dos = null;
        InputStream is = null;
        InputStream ie = null;
        try {
            dos = new DataOutputStream(process.getOutputStream());
            is = process.getInputStream();
            ie = process.getErrorStream();

            for (String cmd : cmds) {
                dos.write(cmd.getBytes());
                dos.writeBytes("\n");
            }
            dos.write("exit".getBytes());
            dos.writeBytes("\n");
            dos.flush();
            final InputStream errorStream = ie;
            final String[] errorResult = new String[1];
            // Stderr is drained on its own thread while stdout is read here; reading one after the
            // other could stall if the unread pipe filled up and blocked the shell.
            Thread errorReader = new Thread() {
                @Override
                public void run() {
                    if (errorStream != null) errorResult[0] = getString(errorStream);
                }
            };
            errorReader.start();
            String result = getString(is);
            // join guarantees errorResult is complete and visible before it is used as the
            // fallback.
            errorReader.join();
            if (TextUtils.isEmpty(result)) {
                result = errorResult[0];
            }
            process.waitFor();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return Log.getStackTraceString(e);
        } finally {
            closeQuitly(dos);
            closeQuitly(ie);
            closeQuitly(is);
            process.destroy();
        }
    }

    /**
     * Same helper, but the shell is a local child started by Runtime.exec in /system/bin instead
     * of through the remote module.
     */
    public static String helperLocalSimpleShell(String... cmds) {
        try {
            return helperSimpleShell(Runtime.getRuntime().exec(SH_PATH, null, EXC_DIR), cmds);
        } catch (IOException e) {
            e.printStackTrace();
            return Log.getStackTraceString(e);
        }
    }

    /**
     * Remote variant: exec below starts the shell through the service; a null Process from exec
     * takes the null branch of the helper and yields null.
     */
    public String helperSimpleShell(String... cmds) {
        try {
            return helperSimpleShell(exec(SH_PATH, null, EXC_DIR), cmds);
        } catch (IOException e) {
            e.printStackTrace();
            return Log.getStackTraceString(e);
        }
    }

    public Process exec(String[] cmdarray) throws IOException {
        return exec(cmdarray, null, null, false);
    }

    public Process exec(String[] cmdarray, String[] envp) throws IOException {
        return exec(cmdarray, envp, null, false);
    }

    public Process exec(String[] cmdarray, String[] envp, File dir) throws IOException {
        return exec(cmdarray, envp, dir, false);
    }

    /**
     * Returns null instead of throwing when the service is missing or the call fails with
     * RemoteException, so callers must check the result.
     */
    public Process exec(String[] cmdarray, String[] envp, File dir, boolean createWatchdog) throws IOException {
        String dirPath = dir == null ? null : dir.getAbsolutePath();
        RemoteProcess result = new RemoteProcess();
        IRuntimeModule module = mModule;
        if (module == null) {
            logError("exec", "service not available!", null);
            return null;
        }
        try {
            ProcessInfo pi = module.exec(result.mCallback, cmdarray, envp, dirPath, createWatchdog);
            result.init(pi);
            synchronized (mProcesses) {
                // The locks are taken in this order to decide registration: the exit callback may
                // already have run on a binder thread, and its removal then found nothing, so an
                // exited process is not added and cannot linger in mProcesses.
                synchronized (result.exitValueMutex) {
                    if (result.exitValue == null) {
                        mProcesses.put(pi.token, result);
                    }
                }
            }
        } catch (RemoteException re) {
            re.printStackTrace();
            return null;
        }
        return result;
    }

    private void remoteProcessExit(ProcessInfo pi) {
        synchronized (mProcesses) {
            mProcesses.remove(pi.token);
        }
    }

    public Process exec(String prog) throws IOException {
        return exec(prog, null, null);
    }

    public Process exec(String prog, String[] envp) throws IOException {
        return exec(prog, envp, null);
    }

    /**
     * Splits prog on whitespace with StringTokenizer's default delimiters, e.g. "ls -l /data"
     * becomes {"ls", "-l", "/data"}; quotes are not interpreted, so each whitespace-separated
     * piece is one argument.
     */
    public Process exec(String prog, String[] envp, File directory) throws IOException {
        int iPrg = 0;

        if (prog == null) {
            throw new NullPointerException("prog == null");
        }
        if (prog.isEmpty()) {
            throw new IllegalArgumentException("prog is empty");
        }

        StringTokenizer st = new StringTokenizer(prog);

        String[] cmdArray = new String[st.countTokens()];
        while (st.hasMoreTokens()) {
            cmdArray[iPrg++] = st.nextToken();
        }
        return exec(cmdArray, envp, directory);
    }

    /**
     * Accepts null and swallows every Throwable from close.
     */
    private static void closeQuitly(Closeable io) {
        if (io == null) {
            return;
        }
        try {
            io.close();
        } catch (Throwable e) {
        }
    }

    /**
     * Reads to end of stream in 1024-byte chunks and decodes with the platform default charset; an
     * IOException stops reading and returns what was gathered so far.
     */
    private static String getString(InputStream is) {
        int bytes;
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        try {
            while ((bytes = is.read(buffer)) != -1) {
                sb.write(buffer, 0, bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Process backed by a remote child: the streams wrap the descriptors in ProcessInfo, and the
     * exit value comes from the callback or from a forced -1 when the service goes away.
     */
    public static class RemoteProcess extends Process {
        /**
         * exec passes this to the service, which reports the exit status through it on a binder
         * thread.
         */
        final IProcessCallback.Stub mCallback = new IProcessCallback.Stub() {
            @Override
            public void onProcessExit(int exitValue) throws RemoteException {
                setExitValue(exitValue);
            }
        };
        private ProcessInfo mProcessInfo;
        private InputStream mErrorStream;
        private OutputStream mOutputStream;
        private InputStream mInputStream;

        /**
         * Null while the child runs; guarded by exitValueMutex, which also serves as the
         * wait/notify monitor for waitFor.
         */
        private Integer exitValue = null;
        private final Object exitValueMutex = new Object();

        /**
         * Mind the directions: error and input are read from, and output is written to as the
         * child's stdin; any descriptor missing in pi leaves its getter returning null.
         */
        private void init(ProcessInfo pi) {
            mProcessInfo = pi;
            if (pi.error != null) {
                mErrorStream = new FileInputStream(pi.error.getFileDescriptor());
            }
            if (pi.output != null) {
                mOutputStream = new FileOutputStream(pi.output.getFileDescriptor());
            }
            if (pi.input != null) {
                mInputStream = new FileInputStream(pi.input.getFileDescriptor());
            }
        }

        @Override
        public void destroy() {
            try {
                // Asks the service to stop the child only when it is connected, then closes the
                // local streams and the ParcelFileDescriptors even if the remote call failed.
                IRuntimeModule module = get().mModule;
                if (module != null) {
                    module.destory(mProcessInfo.token);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            closeQuitly(mErrorStream);
            closeQuitly(mInputStream);
            closeQuitly(mOutputStream);
            closeQuitly(mProcessInfo.error);
            closeQuitly(mProcessInfo.output);
            closeQuitly(mProcessInfo.input);
        }

        @Override
        public int exitValue() {
            synchronized (exitValueMutex) {
                if (exitValue == null) {
                    // Matches the java.lang.Process contract: asking before exit throws instead of
                    // blocking.
                    throw new IllegalThreadStateException("Process has not yet terminated: " + mProcessInfo.pid);
                }
                return exitValue;
            }
        }

        @Override
        public InputStream getErrorStream() {
            return mErrorStream;
        }

        @Override
        public InputStream getInputStream() {
            return mInputStream;
        }

        @Override
        public OutputStream getOutputStream() {
            return mOutputStream;
        }

        @Override
        public int waitFor() throws InterruptedException {
            synchronized (exitValueMutex) {
                // The loop guards against spurious wakeups; the notifyAll in setExitValue ends it.
                while (exitValue == null) {
                    exitValueMutex.wait();
                }
                return exitValue;
            }
        }

        /**
         * Removal from mProcesses happens after exitValueMutex is released, which keeps the lock
         * order mProcesses-then-exitValueMutex used by exec and by the service-loss handlers and
         * avoids a deadlock between them.
         */
        private void setExitValue(int exitValue) {
            synchronized (exitValueMutex) {
                this.exitValue = exitValue;
                exitValueMutex.notifyAll();
            }
            get().remoteProcessExit(mProcessInfo);
        }

    }
}
