package com.rentedex.cmp.common.utils.safe;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encoding of sign-in names, passwords and tokens, as the app stores them and sends
 * them to the server: DES/CBC/PKCS5Padding over UTF-8, Base64 text. Key (first 8 bytes) and IV (next
 * 8) are the SHA-256 of the phrase "cmp-m3-login", which the server shares to decode what it gets.
 * Text that isn't an encoding fails to decode (an exception).
 */
public class AndroidDesUtil {
    private static final String PHRASE = "cmp-m3-login";

    public static String encode(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        byte[] data = crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decode(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        byte[] data = crypt(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.DEFAULT));
        return new String(data, StandardCharsets.UTF_8);
    }

    /** The MD5 of the UTF-8 text, as 32 lowercase hex digits. */
    public static String md5String(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] crypt(int mode, byte[] data) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(PHRASE.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(hash, 0, 8, "DES"), new IvParameterSpec(hash, 8, 8));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
