package com.veldevo.undeadfactory.util.string;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Enciphers the device ids that the request header carries (AES under the key held here), so the
 * same input always gives the same Base64 text.
 */
public class StringEncriptor {
    private static final byte[] KEY = "vd-undeadfactory".getBytes(StandardCharsets.US_ASCII);

    public static String encript(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.encode(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("cipher unavailable", e);
        }
    }
}
