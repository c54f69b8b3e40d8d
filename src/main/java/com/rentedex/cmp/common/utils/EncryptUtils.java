package com.rentedex.cmp.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for values the update server sends encrypted: AES/ECB/PKCS5Padding with a 128-bit key made
 * from the key text (the first 16 bytes of its SHA-256), cipher text as hex.
 */
public class EncryptUtils {
    private static final String AES_KEY = "cmp-shell-update";

    /** The key text shared with the update server. */
    public static String getAeskey() {
        return AES_KEY;
    }

    /** The UTF-8 text that the hex cipher text holds. */
    public static String decryptHexStr2Str(String hex, String key) throws Exception {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] keyBytes = new byte[16];
        System.arraycopy(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 0, keyBytes, 0, 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
