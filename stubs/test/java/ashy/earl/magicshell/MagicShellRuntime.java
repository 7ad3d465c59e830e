package ashy.earl.magicshell;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.SparseArray;

import ashy.earl.magicshell.module.IProcessCallback;
import ashy.earl.magicshell.module.IRuntimeModule;
import ashy.earl.magicshell.module.ProcessInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

/**
 * STAND-IN for MagicShell's "runtime" module (see MagicShellStandIn): runs the command with this
 * machine's shell. A device path that this machine lacks (/system/bin/sh) runs the program of that
 * name from the PATH, and a missing working directory (/system/bin) becomes the current one. The
 * process's stdin, stdout and stderr reach the client through named pipes (Robolectric's
 * ParcelFileDescriptor pipes are plain files), each pumped by a thread; the exit value is reported
 * to the callback once the process and its output have ended.
 */
class MagicShellRuntime extends IRuntimeModule.Stub {
    private final SparseArray<Process> mProcesses = new SparseArray<>();
    private int mNextToken = 1;

    @Override
    public ProcessInfo exec(final IProcessCallback callback, String[] cmdarray, String[] envp,
            String dir, boolean createWatchdog) throws RemoteException {
        try {
            String[] cmd = cmdarray.clone();
            if (cmd.length > 0 && cmd[0].startsWith("/system/") && !new File(cmd[0]).exists()) {
                cmd[0] = new File(cmd[0]).getName();
            }
            ProcessBuilder builder = new ProcessBuilder(cmd);
            if (dir != null && new File(dir).isDirectory()) builder.directory(new File(dir));
            if (envp != null) {
                builder.environment().clear();
                for (String e : envp) {
                    int eq = e.indexOf('=');
                    if (eq > 0) builder.environment().put(e.substring(0, eq), e.substring(eq + 1));
                }
            }
            final Process process = builder.start();
            final int token;
            synchronized (this) {
                token = mNextToken++;
                mProcesses.put(token, process);
            }
            File fifos = Files.createTempDirectory("magicshell-exec").toFile();
            File in = fifo(fifos, "in");
            File out = fifo(fifos, "out");
            File err = fifo(fifos, "err");
            // each pump opens its end of a pipe, which waits until the client's end is open below
            CountDownLatch opened = new CountDownLatch(3);
            final Thread outPump = pump(process.getInputStream(), out, true, opened);
            final Thread errPump = pump(process.getErrorStream(), err, true, opened);
            pump(process.getOutputStream(), in, false, opened);
            ProcessInfo info = new ProcessInfo(token, (int) process.pid(),
                    ParcelFileDescriptor.open(err, ParcelFileDescriptor.MODE_READ_ONLY),
                    ParcelFileDescriptor.open(in, ParcelFileDescriptor.MODE_WRITE_ONLY),
                    ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_ONLY));
            // Robolectric opens the client's write end read-write, which doesn't wait for the
            // reader: the names go only once every pump has its end
            opened.await();
            in.delete();
            out.delete();
            err.delete();
            fifos.delete();
            Thread waiter = new Thread(() -> {
                int exit;
                try {
                    exit = process.waitFor();
                    outPump.join();
                    errPump.join();
                } catch (InterruptedException e) {
                    exit = -1;
                }
                synchronized (MagicShellRuntime.this) {
                    mProcesses.remove(token);
                }
                try {
                    if (callback != null) callback.onProcessExit(exit);
                } catch (RemoteException ignore) {
                }
            }, "magicshell-exec-" + token);
            waiter.setDaemon(true);
            waiter.start();
            return info;
        } catch (IOException | InterruptedException e) {
            throw new RemoteException(e.toString());
        }
    }

    @Override
    public void destory(int token) {
        Process process;
        synchronized (this) {
            process = mProcesses.get(token);
        }
        if (process != null) process.destroy();
    }

    private static File fifo(File dir, String name) throws IOException, InterruptedException {
        File f = new File(dir, name);
        if (new ProcessBuilder("mkfifo", f.getPath()).start().waitFor() != 0) {
            throw new IOException("mkfifo failed: " + f);
        }
        return f;
    }

    /** Copies the process's stream to the pipe (toPipe) or the pipe into the process's stream. */
    private static Thread pump(final Object processStream, final File pipe, final boolean toPipe,
            final CountDownLatch opened) {
        Thread t = new Thread(() -> {
            boolean open = false;
            try (InputStream in = toPipe ? (InputStream) processStream : new FileInputStream(pipe);
                 OutputStream out = toPipe ? new FileOutputStream(pipe) : (OutputStream) processStream) {
                open = true;
                opened.countDown();
                MagicShellPackageModules.copy(in, out);
            } catch (IOException ignore) {
                // the other end went away
            } finally {
                if (!open) opened.countDown(); // the pipe couldn't be opened: exec goes on
            }
        }, "magicshell-pipe-" + pipe.getName());
        t.setDaemon(true);
        t.start();
        return t;
    }
}
