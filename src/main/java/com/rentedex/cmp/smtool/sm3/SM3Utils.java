package com.rentedex.cmp.smtool.sm3;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM3 hashes (the Chinese standard hash), through BouncyCastle.
 */
public class SM3Utils {

    /** The SM3 hash of the bytes, in lower-case hex. */
    public static String encrypt(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return Hex.toHexString(hash);
    }
}
