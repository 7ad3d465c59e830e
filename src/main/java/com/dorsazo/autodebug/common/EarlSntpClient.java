package com.dorsazo.autodebug.common;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * Minimal SNTP client. Each syncTime call sends one request and waits for one reply on a fresh
 * socket.
 */
public class EarlSntpClient {

    public static class SyncResult {
        private long mOffset;
        private long mRoundTrip;
        private String readBuffer;
        private String writeBuffer;
        private InetAddress address;

        private static final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        /**
         * Returns time computed from NTP transaction.
         *
         * @return time value computed from NTP server response, or -1 if the offset is not positive.
         */
        public long getTime() {
            // The offset maps elapsedRealtime to server time in ms since 1970, so a value of zero
            // or less is treated as no result.
            if (mOffset <= 0) {
                return -1;
            }
            return SystemClock.elapsedRealtime() + mOffset;
        }

        /**
         * Returns half of the round trip time computed from NTP transaction.
         *
         * @return half of the round trip time in milliseconds.
         */
        public long getAccuracy() {
            // Half the round trip bounds the error. For example, a round trip of 80 ms gives an
            // accuracy of 40.
            return mRoundTrip / 2;
        }

        /**
         * @return offset
         */
        public long getElapsedRealtimeOffset() {
            return mOffset;
        }

        @Override
        public String toString() {
            return String.format(Locale.CHINA, "time:%s, offset:%d, accuracy:%d,readBuffer:%s,writeBuffer:%s,address:%s",
                    sdfDate.format(getTime()), mOffset, getAccuracy(),readBuffer,writeBuffer,address.toString());
        }
    }

    // number of seconds between Jan 1, 1900 and Jan 1, 1970
    // 70 years plus 17 leap days
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    /**
     * Fixed NTP header size. The request and the reply use the same 48-byte buffer.
     */
    private static final int NTP_PACKET_SIZE = 48;

    private static final int NTP_PORT = 123;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;

    /**
     * Byte offsets of 8-byte timestamps, each 4 bytes of seconds followed by 4 bytes of fraction.
     */
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    private static final int REFERENCE_TIME_OFFSET = 16;

    /**
     * Sends an NTP request to the given host and processes the response.
     *
     * @param ntpHost     host name of the server.
     * @param timeoutInMillis network timeout in milliseconds.
     */
    public SyncResult syncTime(String ntpHost, int timeoutInMillis) throws IOException {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // Bounds only receive(). When the timeout passes, a SocketTimeoutException (an
            // IOException) propagates to the caller.
            socket.setSoTimeout(timeoutInMillis);
            // The host lookup is not limited by the socket timeout and may throw
            // UnknownHostException.
            InetAddress address = InetAddress.getByName(ntpHost);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            DatagramPacket request =
                    new DatagramPacket(buffer, buffer.length, address, NTP_PORT);

            // set mode = 3 (client) and version = 3
            // mode is in low 3 bits of first byte
            // version is in bits 3-5 of first byte
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

            // get current time and write it to the request packet
            long requestTime = SystemClock.elapsedRealtime();
            long requestTicks = SystemClock.elapsedRealtime();
            SyncResult syncResult = new SyncResult();
            // Time since boot, not wall time, is sent as the transmit time. The server echoes it
            // back as the originate time, which puts the offset in elapsedRealtime terms.
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            // Captured before receive(), because the reply overwrites this buffer in place.
            syncResult.writeBuffer = Arrays.toString(buffer);

            socket.send(request);
            // read the response
            DatagramPacket response =
                    new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            // Keeps the response time in the same time-since-boot base as the originate time.
            long responseTime = requestTime + (responseTicks - requestTicks);

            // extract the results
            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // Local elapsed time minus the time the server held the packet. For example, 120 ms
            // elapsed with 20 ms held by the server gives 100.
            long roundTripTime = responseTicks - requestTicks - (transmitTime - receiveTime);
            // receiveTime = originateTime + transit + skew
            // responseTime = transmitTime + transit - skew
            // clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime))/2
            //             = ((originateTime + transit + skew - originateTime) +
            //                (transmitTime - (transmitTime + transit - skew)))/2
            //             = ((transit + skew) + (transmitTime - transmitTime - transit + skew))/2
            //             = (transit + skew - transit + skew)/2
            //             = (2 * skew)/2 = skew
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime))/2;
            {
                // Fields are set only after a full exchange. Any failure propagates as an
                // exception instead of returning a partial result.
                syncResult.mOffset = clockOffset;
                syncResult.mRoundTrip = roundTripTime;
                syncResult.readBuffer = Arrays.toString(buffer);
                syncResult.address = address;
            }
            return syncResult;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }


    /**
     * Returns null, not an empty string, for null or empty input. For example, {0x0A, 0xFF}
     * becomes "0aff".
     */
    public static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Pads single-digit values so every byte takes exactly two characters.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Reads an unsigned 32 bit big endian number from the given offset in the buffer.
     */
    private long read32(byte[] buffer, int offset) {
        byte b0 = buffer[offset];
        byte b1 = buffer[offset+1];
        byte b2 = buffer[offset+2];
        byte b3 = buffer[offset+3];

        // convert signed bytes to unsigned values
        int i0 = ((b0 & 0x80) == 0x80 ? (b0 & 0x7F) + 0x80 : b0);
        int i1 = ((b1 & 0x80) == 0x80 ? (b1 & 0x7F) + 0x80 : b1);
        int i2 = ((b2 & 0x80) == 0x80 ? (b2 & 0x7F) + 0x80 : b2);
        int i3 = ((b3 & 0x80) == 0x80 ? (b3 & 0x7F) + 0x80 : b3);

        // Produces an unsigned value from 0 to 2^32-1 in a long. For example, bytes 00 00 01 00
        // give 256.
        return ((long)i0 << 24) + ((long)i1 << 16) + ((long)i2 << 8) + (long)i3;
    }

    /**
     * Reads the NTP time stamp at the given offset in the buffer and returns
     * it as a system time (milliseconds since January 1, 1970).
     */
    private long readTimeStamp(byte[] buffer, int offset) {
        long seconds40 = read32(buffer, offset);//读取前4个字节的秒值，并转为一个long
        long fraction = read32(buffer, offset + 4);//读取后4个字节的秒的小数部分，并转为一个long

        // the fractional part is in units of 1/2^32 second. For this method we convert it into ms.
        fraction = (fraction * 1000L) / 0x100000000L;

        // For example, a fraction of 0x80000000 becomes 500 ms. Seconds before 1970 give a
        // negative result.
        return ((seconds40 - OFFSET_1900_TO_1970) * 1000) + fraction;
    }

    /**
     * Writes system time (milliseconds since January 1, 1970) as an NTP time stamp
     * at the given offset in the buffer.
     */
    private void writeTimeStamp(byte[] buffer, int offset, long time) {
        // For example, 1500 ms splits into 1 second and 500 ms.
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;
        // write seconds in big endian format
        buffer[offset++] = (byte)(seconds >> 24);
        buffer[offset++] = (byte)(seconds >> 16);
        buffer[offset++] = (byte)(seconds >> 8);
        buffer[offset++] = (byte)(seconds >> 0);

        // For example, 500 ms becomes 500 * 2^32 / 1000 = 0x80000000.
        long fraction = milliseconds * 0x100000000L / 1000L;
        // write fraction in big endian format
        buffer[offset++] = (byte)(fraction >> 24);
        buffer[offset++] = (byte)(fraction >> 16);
        buffer[offset++] = (byte)(fraction >> 8);
        // low order bits should be random data
        buffer[offset++] = (byte)(Math.random() * 255.0);
    }
}
