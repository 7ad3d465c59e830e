package com.dorsazo.leansettings.ui.dialog.netdev;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ashy.earl.magicshell.clientapi.MagicShellClient;

import com.dorsazo.host.HostGlue;
import com.dorsazo.leansettings.App;
import com.dorsazo.net.NetCore;

import java.util.function.BooleanSupplier;

/**
 * Test helper: the device around the app (HostGlue) with the app's clients connected, and a wait
 * for what other threads (api loop, ping, worker threads) hand back to the main looper.
 */
public final class Device {
    private Device() {
    }

    public static HostGlue start() {
        HostGlue host = HostGlue.install();
        MagicShellClient.get().installMagicShell(host.app);
        // NetCore starts on the main loop; its first get() from a worker thread while the main
        // thread also asks for it deadlocks (NetCore's lazy lock held across blockRun).
        NetCore.get();
        await(() -> App.getScreenInfo() != null && App.getScreenInfo().id > 0);
        return host;
    }

    public static void stop(HostGlue host) throws Exception {
        App.setScreenStateChangeImpl(null);
        MagicShellClient.get().release();
        host.close();
    }

    /** Runs the main looper until done holds; fails after 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
