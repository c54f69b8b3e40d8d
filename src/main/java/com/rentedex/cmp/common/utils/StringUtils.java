/*
 * Text checks that accept null, a null-aware equality test, random letter-and-digit strings, and
 * copying text to the clipboard with an optional toast. All methods are static and share only the
 * random generator.
 */
package com.rentedex.cmp.common.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import java.util.Random;

public class StringUtils {
    /**
     * 62 characters; RandomString picks each one with equal chance.
     */
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random RANDOM = new Random();

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(CharSequence str) {
        // Text of only spaces or control characters, which trim removes, also counts as blank: "
        // " is blank but not empty.
        return str == null || str.toString().trim().length() == 0;
    }

    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** A random string of letters and digits. */
    public static String RandomString(int length) {
        // A length of 0 gives ""; a negative length throws, as the builder cannot take a negative
        // capacity.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** Puts the text on the clipboard and shows the toast text. */
    public static void copyString(Context context, String text, String toast) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
        if (!isEmpty(toast)) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }
    }
}
