package com.dorsazo.autodebug;

import java.io.Closeable;
import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Test helper: an NTP (v3, server mode) responder on 127.0.0.1:123 whose clock runs skewMs ahead
 * of this machine's. The self-check asks "ntp.example", which the test JVM's hosts file maps to
 * 127.0.0.1. Test classes run in parallel JVMs: the port is bound exclusively, waiting while
 * another responder holds it, so a check hears only its own test's clock.
 */
public final class NtpResponder implements Closeable {
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;
    private final DatagramSocket socket;

    public NtpResponder(long skewMs) throws IOException, InterruptedException {
        socket = bindWhenFree(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 123));
        Thread t = new Thread(() -> {
            byte[] buf = new byte[48];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    long now = System.currentTimeMillis() + skewMs;
                    System.arraycopy(buf, 40, buf, 24, 8); // originate = client's transmit
                    buf[0] = 0x1c; // version 3, mode 4 (server)
                    buf[1] = 1;    // stratum
                    write(buf, 32, now);
                    write(buf, 40, now);
                    socket.send(new DatagramPacket(buf, 48, p.getSocketAddress()));
                } catch (IOException e) {
                    return;
                }
            }
        }, "ntp-responder");
        t.setDaemon(true);
        t.start();
    }

    /** Without SO_REUSEADDR, so no one else binds it while this responder holds it. */
    private static DatagramSocket bindWhenFree(InetSocketAddress address) throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + 300_000;
        while (true) {
            try {
                return new DatagramSocket(address);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(100);
            }
        }
    }

    private static void write(byte[] b, int offset, long ms) {
        long seconds = ms / 1000L + OFFSET_1900_TO_1970;
        long fraction = (ms % 1000L) * 0x100000000L / 1000L;
        for (int i = 0; i < 4; i++) {
            b[offset + i] = (byte) (seconds >> (24 - 8 * i));
            b[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
