/*
 * String and byte helpers for Base64, DES and AES. The Base64 methods convert UTF-8 text or bytes
 * to encoded text and back, and return null for empty input. encryptDES and decryptDES use DES in
 * CBC mode with PKCS5 padding and the shared class IV, and carry ciphertext as single-line Base64.
 * encryptAES and decryptAES derive a 16-byte key with getRawKey, run the transformation named just
 * AES, and carry ciphertext as upper-case hex through toHex and toByte. Each pair round-trips only
 * when both sides use the same key text.
 */
package com.dorsazo.autodebug.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryUtil {

    private String key = "YOUR_DES_KEY";

    /**
     * Eight bytes, the DES block size that CBC needs for an IV; encryptDES and decryptDES both use
     * it, so their output and input match.
     */
    private static byte[] iv = {97, 98, 99, 100, 101, 1, 2, 42};

    /**
     * Base64 编码
     *
     * @param input 需要编码的字符串
     * @param flags 编码模式
     * @return 返回值为经过Base64编码规则编码之后的字符串
     */
    public static String base64Encode(String input, int flags) {
        // Empty input gives null rather than an empty encoding.
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        byte[] datas = getBytes(input, "UTF-8");
        if (datas == null) {
            return null;
        }
        // flags are android.util.Base64 options: DEFAULT inserts line breaks in long output, and
        // NO_WRAP leaves them out.
        byte[] encode = Base64.encode(datas, flags);
        if (encode == null) {
            return null;
        }
        return getString(encode, "UTF-8");
    }

    /**
     * Base64 编码
     *
     * @param input 需要编码的字节数组
     * @param flags 编码模式
     * @return 返回值为经过Base64编码规则编码之后的字符串
     */
    public static String base64Encode(byte[] input, int flags) {
        if (input == null) {
            return null;
        }
        byte[] encode = Base64.encode(input, flags);
        if (encode == null) {
            return null;
        }
        return getString(encode, "UTF-8");
    }

    /**
     * Base64 解码
     *
     * @param input 需要解码的字符串
     * @param flags 解码模式
     * @return 返回值为经过Base64解密规则解密之后的字符串
     */
    public static String base64Decode(String input, int flags) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        byte[] bytes = getBytes(input, "UTF-8");
        if (bytes == null) {
            return null;
        }
        // Decoded bytes are read back as UTF-8 text below; use base64DecodeB for binary data such
        // as ciphertext.
        byte[] decode = Base64.decode(bytes, flags);
        if (decode == null) {
            return null;
        }
        return getString(decode, "UTF-8");
    }

    /**
     * Base64 解码
     *
     * @param input 需要解码的字符串
     * @param flags 解码模式
     * @return 返回值为经过Base64解密规则解密之后的字节数组
     */
    public static byte[] base64DecodeB(String input, int flags) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        byte[] bytes = getBytes(input, "UTF-8");
        if (bytes == null) {
            return null;
        }
        byte[] decode = Base64.decode(bytes, flags);
        return decode;
    }

    /**
     * 使用CBC模式加密
     *
     * @param input   需要加密的字符串
     * @param key     加密所使用的密钥，不能少于8个字节
     * @return 返回DES加密的字符串
     */
    public static String encryptDES(String input, String key) {
        IvParameterSpec iv = new IvParameterSpec(EncryUtil.iv);
        // An empty or null key makes getBytes return null, so the method returns before any cipher
        // work.
        byte[] bytes = getBytes(key, "UTF-8");
        if (bytes == null) {
            return null;
        }
        SecretKeySpec skeySpec = new SecretKeySpec(bytes, "DES");
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            // Empty input also gives null, checked only after the cipher is set up.
            byte[] source = getBytes(input, "UTF-8");
            if (source == null) {
                return null;
            }
            byte[] encrypted = cipher.doFinal(source);
            // Returned as single-line Base64 so decryptDES can decode it with the same NO_WRAP
            // flag.
            return base64Encode(encrypted,Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException |
                InvalidAlgorithmParameterException | InvalidKeyException |
                BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 使用CBC模式解密
     *
     * @param input 需要解密的字符串
     * @param key   解密所使用的密钥
     * @return 返回DES解密的字符串
     */
    public static String decryptDES(String input, String key) {
        if (TextUtils.isEmpty(input) || TextUtils.isEmpty(key)) {
            return null;
        }
        // base64DecodeB is used rather than base64Decode because ciphertext bytes aren't valid
        // UTF-8 text.
        byte[] bytes = base64DecodeB(input, Base64.NO_WRAP);
        if (bytes == null) {
            return null;
        }
        IvParameterSpec iv = new IvParameterSpec(EncryUtil.iv);
        byte[] keys = getBytes(key, "UTF-8");
        SecretKeySpec skeySpec = new SecretKeySpec(keys, "DES");
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(bytes);
            // new String uses the platform default charset, UTF-8 on Android, which matches the
            // UTF-8 bytes encryptDES encrypted.
            return new String(encrypted);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 字符串 AES 加密
     *
     * @param original, 需要加密的字符串
     * @param key       密钥
     * @return 返回加密之后的十六进制字符串
     * @throws Exception
     */
    public static String encryptAES(String original, String key) throws Exception {
        if (TextUtils.isEmpty(original) || TextUtils.isEmpty(key)) {
            return null;
        }
        // key.getBytes() uses the platform default charset (UTF-8 on Android) and decryptAES uses
        // explicit UTF-8, so both derive the same key there.
        byte[] b = getRawKey(key.getBytes());
        byte[] encrypt = encrypt(b, original.getBytes());
        // Each ciphertext byte becomes two upper-case hex digits, so 16 bytes become 32
        // characters.
        return toHex(encrypt);
    }

    /**
     * 字符串 AES 解密
     *
     * @param original, 需要解密的十六进制字符串
     * @param key       密钥
     * @return 返回解密之后的字符串
     * @throws Exception
     */
    public static String decryptAES(String original, String key) throws Exception {
        if (TextUtils.isEmpty(original) || TextUtils.isEmpty(key)) {
            return null;
        }
        byte[] b = getRawKey(getBytes(key, "UTF-8"));
        // original must be hex of even length; an odd trailing digit is dropped by the integer
        // halving in toByte.
        byte[] output = toByte(original);
        // A wrong key usually fails with BadPaddingException, which propagates through throws
        // Exception, unlike the DES methods that return null.
        byte[] orignal = decrypt(b, output);
        return new String(orignal);
    }

    /**
     * 加密
     *
     * @param key
     * @param clear
     * @return
     * @throws Exception
     */
    private static byte[] encrypt(byte[] key, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        // No IV is passed, and decrypt likewise inits with the key alone, so the round trip
        // depends on both using the same default transformation.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    /**
     * 解密
     *
     * @param key
     * @param encrypted
     * @return
     * @throws Exception
     */
    private static byte[] decrypt(byte[] key, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }


    /**
     * 生成128位密钥
     *
     * @param seed
     * @return
     * @throws Exception
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {
        // The key a seeded SHA1PRNG gives: the first 16 bytes of SHA-1(SHA-1(seed)).
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // Arrays.copyOf keeps the first 16 of SHA-1's 20 bytes, a 128-bit AES key; the same key
        // text always yields the same key, which decryptAES relies on.
        byte[] raw = Arrays.copyOf(md.digest(md.digest(seed)), 16);
        return raw;
    }


    private static String toHex(String txt) {
        return toHex(txt.getBytes());
    }

    private static final String HEX = "0123456789ABCDEF";

    private static String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        }
        // Capacity is sized to the two characters each byte produces.
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // b >> 4 sign-extends a negative byte, and & 0x0f keeps just the nibble, so (byte)0xAB
        // appends 'A' then 'B'.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    private static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            // Radix 16 gives 0 to 255, and byteValue wraps anything above 127: "FF" is 255 and is
            // stored as -1; a non-hex pair throws NumberFormatException.
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }

    /**
     * 将字符串转换成字节数组
     *
     * @param input   字符串
     * @param charset 编码方式
     * @return 返回转码之后的字节数组
     */
    private static byte[] getBytes(String input, String charset) {
        // Empty input yields null, which is how the Base64 and DES callers end up returning null
        // for empty text; an empty charset falls back to UTF-8.
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        if (TextUtils.isEmpty(charset)) {
            charset = "UTF-8";
        }
        try {
            byte[] bytes = input.getBytes(charset);
            return bytes;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将字节数组转化成字符串
     *
     * @param input   字节数组
     * @param charset 编码方式
     * @return 返回解码之后的字符串
     */
    private static String getString(byte[] input, String charset) {
        if (input == null) {
            return null;
        }
        if (TextUtils.isEmpty(charset)) {
            charset = "UTF-8";
        }
        String inputs;
        try {
            // Only a bad charset name raises UnsupportedEncodingException; it is printed and null
            // is returned.
            inputs = new String(input, charset);
            return inputs;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
