/*
 * Compares the SHA-1 of the app's signing certificates with a value from the string resources. It
 * returns true only on a match or when the value is empty, and false on any error.
 */
package com.rentedex.cmp.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.rentedex.cmp.R;

import java.security.MessageDigest;
import java.util.Locale;

/** Whether the app is signed with the certificate named in the build (R.string.app_sign_sha1). */
public class SignCheckUtile {

    /** True when the build names no certificate, or the app's signature has that SHA-1. */
    public static boolean check(Context context) {
        // Turns "AB:CD:..." into "abcd..." so it matches the lowercase hex built below.
        String expected = context.getString(R.string.app_sign_sha1).replace(":", "").toLowerCase(Locale.ROOT);
        // An empty resource turns the check off.
        if (expected.isEmpty()) {
            return true;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return false;
            }
            for (Signature signature : info.signatures) {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-1").digest(signature.toByteArray())) {
                    // Two lowercase hex digits per byte, so a byte of -1 gives "ff".
                    hex.append(String.format("%02x", b));
                }
                // One matching certificate is enough.
                if (expected.equals(hex.toString())) {
                    return true;
                }
            }
        } catch (Exception e) {
            // A lookup or digest failure is logged and falls through to false.
            LogUtils.e("SignCheckUtile", "signature check failed", e);
        }
        return false;
    }
}
