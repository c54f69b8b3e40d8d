package com.rentedex.cmp.smtool.sm4;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * SM4 (the Chinese standard block cipher) in ECB mode with PKCS7 padding, through BouncyCastle.
 */
public class SM4Utils {
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /** A new 16-byte key of letters and digits, so it survives being kept as text. */
    public static byte[] createSM4Key() {
        SecureRandom random = new SecureRandom();
        byte[] key = new byte[16];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) CHARS.charAt(random.nextInt(CHARS.length()));
        }
        return key;
    }

    /** The text's UTF-8 bytes encrypted with the 16-byte key, as hex. */
    public static String encryptECB(String content, byte[] key) throws Exception {
        return Hex.toHexString(run(true, content.getBytes(StandardCharsets.UTF_8), key));
    }

    /** The text that encryptECB gave this hex for. */
    public static String decryptECB(String hex, byte[] key) throws Exception {
        return new String(run(false, Hex.decode(hex), key), StandardCharsets.UTF_8);
    }

    private static byte[] run(boolean encrypt, byte[] input, byte[] key) throws Exception {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
        cipher.init(encrypt, new KeyParameter(key));
        byte[] output = new byte[cipher.getOutputSize(input.length)];
        int length = cipher.processBytes(input, 0, input.length, output, 0);
        length += cipher.doFinal(output, length);
        byte[] result = new byte[length];
        System.arraycopy(output, 0, result, 0, length);
        return result;
    }
}
