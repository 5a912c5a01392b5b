/*
 * Encrypts text with triple DES and hex-encodes the result. It also holds a process-wide transport
 * key that callers set and read. getEncryptString creates a new Cipher on each call, widens the
 * key string to 24 bytes with keyBytes, and encrypts the UTF-8 bytes of the plain text.
 */
package com.zalbera.service.encrypt;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES(DESede/ECB/PKCS5Padding)加密。24字节密钥由密钥字符串的字节重复而成，
 * 密文以十六进制小写输出，可直接放入URL。
 */
public class ThreeDESUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * volatile, so a key set on one thread is seen by the others.
     */
    private static volatile String transportKey;

    public static void setTransportKey(String key) {
        transportKey = key;
    }

    public static String getTransportKey() {
        return transportKey;
    }

    public static String getEncryptString(String key, String plain) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes(key), "DESede"));
            // PKCS5 padding rounds the output up to the next multiple of 8 bytes: 5 input bytes
            // give 8, and 8 input bytes give 16.
            byte[] encrypted = cipher.doFinal(plain.getBytes(UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : encrypted) {
                // The mask gives a value from 0 to 255, so each byte prints as exactly two digits.
                // 16 cipher bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException("3DES encrypt failed", e);
        }
    }

    private static byte[] keyBytes(String key) {
        byte[] source = key.getBytes(UTF_8);
        if (source.length == 0) {
            throw new IllegalArgumentException("empty 3DES key");
        }
        // Repeats the key bytes in a cycle. A 10-byte key fills 0–9, then 10–19, then 20–23 with
        // its first four bytes; a key longer than 24 bytes is cut off.
        byte[] result = new byte[24];
        for (int i = 0; i < result.length; i++) {
            result[i] = source[i % source.length];
        }
        return result;
    }
}
