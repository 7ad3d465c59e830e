package com.dorsazo.autodebug.util;

import com.dorsazo.autodebug.ui.MApplication;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * MD5 digests as lower-case hex.
 */
public class MD5Util {

    /** MD5 of everything left in the stream; the stream is not closed. */
    public static String getMD5(InputStream in) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            digest.update(buffer, 0, len);
        }
        return toHex(digest.digest());
    }

    /**
     * Request signature: the parameters sorted by key as "k1=v1&k2=v2", followed by the
     * module's key MApplication.MIMPORT, hashed with MD5.
     */
    public static String MD5sign(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        sb.append(MApplication.MIMPORT);
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
